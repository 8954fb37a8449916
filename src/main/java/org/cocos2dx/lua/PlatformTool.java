/*
 * Routes JSON command strings to the AppActivity singleton and to GaeaGame and GATAAgent calls.
 * doAction parses the string and picks a handler by its "action" field. Each handler reads its
 * keys on the calling thread, posts the real work to the UI thread with runOnUiThread, and returns
 * "" without waiting. Handlers share state only through AppActivity: the update handler stores
 * server and role fields that the open handler later passes to createUserCenter, and the init,
 * login and relogin handlers read its bInitSuccess flag.
 */
package org.cocos2dx.lua;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.gata.android.gatasdkbase.GATAAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no fields; every handler reaches shared state through AppActivity.getInstance().
 */
public class PlatformTool{

	  
	
	/**
	 * Returns "" on every path. Each handler returns "", an unknown action falls through, and a
	 * JSONException is caught and printed, such as one from a missing key read by a handler.
	 */
	public String doAction(String json){
		try {   
			//解析成json格式的数据   
			
			if(json.indexOf("app_key") == -1)
			{
				Log.d("mstar", "PlatformTool.doAction: \n" +json);
			}else
			{
				// The lazy .*? match blanks only the value of each "app_key" entry, so
				// {"app_key":"abc","action":"X"} is logged as {"app_key":"","action":"X"}; the
				// parsed object below still holds the real value.
				Log.d("mstar", "PlatformTool.doAction: \n" +json.replaceAll("\"app_key\":\".*?\"", "\"app_key\":\"\""));
			}
			
		    // nextValue returns whatever the top-level token is; the cast expects the string to be
		    // a JSON object.
		    JSONObject mJsonObj = (JSONObject)new JSONTokener(json).nextValue(); 
		    String strAct = mJsonObj.getString("action");
		    
		    // Actions are matched by exact, case-sensitive string comparison.
		    if(strAct.equals("PlatformToolInit")){
		    	return platformToolInit(mJsonObj);
		    }else if(strAct.equals("PlatformToolCharge")){
		    	return platformToolCharge(mJsonObj);
		    }else if(strAct.equals("PlatformToolLogin")){
		    	return platformToolLogin(mJsonObj);
		    }else if(strAct.equals("PlatformToolReLogin")){
		    	return platformToolReLogin(mJsonObj);
		    }else if(strAct.equals("PlatformToolUpdate")){
		    	return platformToolUpdate(mJsonObj);
		    }else if(strAct.equals("PlatformToolOpen")){
		    	return platformToolOpen(mJsonObj);
		    }else if(strAct.equals("PlatformToolExit")){
		    	return platformToolExit(mJsonObj);
		    }else if(strAct.equals("PlatformToolFloat")){
		    	return platformToolFloat(mJsonObj);
		    }else if(strAct.equals("PlatformToolJoinGroup")){
		    	return platformToolJoinGroup(mJsonObj);
		    }else if(strAct.equals("PlatformToolShare")){
			    return platformToolShare(mJsonObj);
		    }else if(strAct.equals("PlatformToolEvent")){
                return platformToolEvent(mJsonObj);
            }
		}  
		catch (JSONException ex) { 
			ex.printStackTrace();
		}
		return "";
	}
	
	private String platformToolEvent(JSONObject mJsonObj) throws JSONException
    {
        // All six keys must be present or getString throws before anything is posted; only
        // eventType "event" leads to an SDK call, passing eventName and param1 to param3.
        final String eventName = mJsonObj.getString("eventName");
        final  String eventType = mJsonObj.getString("eventType");
        final String param1 = mJsonObj.getString("param1");
        final String param2 = mJsonObj.getString("param2");
        final String param3 = mJsonObj.getString("param3");
        final String param4 = mJsonObj.getString("param4");

        AppActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if(eventType.equals("event")) {
                    GaeaGame.gaeaAdPlayGame(AppActivity.getInstance(), eventName, param1, param2, param3);
                }else if(eventType.equals("adjust"))
                {

                }else if(eventType.equals("adjustRevenue"))
                {

                }

            }
        });
        return "";
    }

	/**
	 * Reads nothing from the JSON; on the UI thread it starts login if init has already succeeded,
	 * otherwise it starts SDK init instead.
	 */
	private String platformToolLogin(JSONObject mJsonObj) throws JSONException
	{	
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {

				if(AppActivity.getInstance().bInitSuccess)
				{
					AppActivity.getInstance().login();
				}else{
					AppActivity.getInstance().initSdk();
				}
			}
		});

		return "";
	}
	
	
	
	
	
	
	/**
	 * All six keys must be present, even if empty. A non-empty imagePath wins, then a non-empty
	 * videoPath, then url. stype "fb" picks the fb calls and any other value picks the Ins calls,
	 * but a link is shared only for "fb".
	 */
	private String platformToolShare(JSONObject mJsonObj) throws JSONException
	{
		final String url= mJsonObj.getString("url");
		final String title= mJsonObj.getString("title");
		final String  desc= mJsonObj.getString("desc");
		final String imagePath= mJsonObj.getString("imagePath");
		final String videoPath= mJsonObj.getString("videoPath");
		final String stype= mJsonObj.getString("stype");
		
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if(!imagePath.equals("")){
							try {
								File f = new File(imagePath);
								// The source file is opened on the UI thread, so a missing file
								// throws here and is caught below, and nothing is shared.
								final InputStream inputStream = new FileInputStream(f);
								 File sdcardDir =Environment.getExternalStorageDirectory();
								 // Every image share copies to this same fixed file under the
								 // external storage root, so each share overwrites the previous
								 // copy.
								 final String path= sdcardDir+"/test.png";
								 File file = new File(path);
								 
								 // copy the image to external storage off the UI thread, then share the copy
								 new Thread(  
							                new Runnable()  
							                {  
							                    public void run()  
							                    { 
							            			// Shares only after the whole copy succeeds; if
							            			// writeToLocal returns false nothing happens. The
							            			// share call is posted back to the UI thread.
							            			if(writeToLocal(path,inputStream)){
							            				AppActivity.getInstance().runOnUiThread(new Runnable() {
							            					public void run() {
							            						if(stype.equals("fb")){
							            							shareFBPhoto(path);
							            						}else{
							            							shareInsPhoto(path);
							            						}
							            					}
							            				});
							            			}
							                    }  
							                }).start();  	 

					
							} catch (Exception e) {
								e.printStackTrace();
							}
					
				} else if (!videoPath.equals("")) {
					
					if(stype.equals("fb")){
						 shareFBVideo(videoPath);
					 }else{
						 shareInsVideo(videoPath);	
					 }
					
				}else{

					if(stype.equals("fb")){
						shareFBLink(url);					
						 
					 }else{
						 
					 }
				}

			}});
		
		
		return "";
	}
	
	
	
	/**
	 * Copies input to destination and closes both streams; returns false on any exception.
	 */
	private boolean writeToLocal(String destination, InputStream input)
	{	
			try (InputStream in = input; FileOutputStream out = new FileOutputStream(destination)) {
				byte[] buffer = new byte[1024];
				int count;
				// Copies in chunks of up to 1024 bytes until read returns -1. A 2500-byte file is
				// typically written as 1024, 1024 and 452 bytes, and each chunk is flushed before
				// the next read.
				while ((count = in.read(buffer))!=-1) {
					out.write(buffer, 0, count);
					out.flush();
				}
					
				return true;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return false;
	}

	/**
	 * Reports the outcome only through a short toast and a log line; the error case appends the
	 * SDK message.
	 */
	public void shareFBLink(String url){ 
		
		GaeaGame.shareFBLink(AppActivity.getInstance(), url, new IGaeaCallbackListener(){
			@Override
			public void onSuccess(String message) {
				Toast.makeText(AppActivity.getInstance(),"shareLink onSuccess",Toast.LENGTH_SHORT).show();
				Log.d("smjh", "shareLink onSuccess");
			}
			@Override
			public void onCancel(String message) {
				Toast.makeText(AppActivity.getInstance(),"shareLink onCancel",Toast.LENGTH_SHORT).show();
				Log.d("smjh", "shareLink onCancel");
			}
			@Override
			public void onError(int errcode, String message) {
				Toast.makeText(AppActivity.getInstance(),"shareLink onError:"+message,Toast.LENGTH_SHORT).show();
				Log.d("smjh", "shareLink onError:"+message);
			}
		});
     
	}

	public void shareFBPhoto(String path){ 

			try {
				File media = new File(path);
				// Uri.fromFile builds a file-scheme Uri from the path; any exception here or from
				// the SDK call is printed and swallowed.
				Uri mediaUri = Uri.fromFile(media);
				GaeaGame.shareFBPhoto(AppActivity.getInstance(), mediaUri);
			}catch(Exception ex){
				ex.printStackTrace();
			}

	}
	
	public void shareFBVideo(String path){ 
		  
			// Follows the same pattern as shareFBPhoto, but passes the caller's video path
			// directly rather than a copied file.
			try {
				File media = new File(path);
				Uri mediaUri = Uri.fromFile(media);
				GaeaGame.shareFBVideo(AppActivity.getInstance(), mediaUri);
			}catch(Exception ex){
				ex.printStackTrace();
			}

	}
	
	public void shareInsPhoto(String path){ 
		  
			try {
				File media = new File(path);
				Uri mediaUri = Uri.fromFile(media);
				GaeaGame.shareInsPhoto(AppActivity.getInstance(), mediaUri);
			}catch(Exception ex){
				ex.printStackTrace();
			}

	}
	
	public void shareInsVideo(String path){ 
		 
			try {
				File media = new File(path);
				Uri mediaUri = Uri.fromFile(media);
				GaeaGame.shareInsVideo(AppActivity.getInstance(), mediaUri);
			}catch(Exception ex){
				ex.printStackTrace();
			}

	}

	private String platformToolFloat(JSONObject mJsonObj) throws JSONException
	{	
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
			}
		});

		return "";
	}
	
	private String platformToolExit(JSONObject mJsonObj) throws JSONException
	{	
		// Reads nothing from the JSON and asks AppActivity to exit on the UI thread.
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				
				AppActivity.getInstance().exit();
			}
		});
		
		
		return "";
	}
	
	private String platformToolReLogin(JSONObject mJsonObj) throws JSONException
	{
		// Behaves the same as platformToolLogin: login when init has succeeded, otherwise init.
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				
				if(AppActivity.getInstance().bInitSuccess)
				{
					AppActivity.getInstance().login();
				}else{
					AppActivity.getInstance().initSdk();
				}
			}
		});
		
		return "";
	}
	
	
	private String platformToolJoinGroup(JSONObject mJsonObj) throws JSONException
	{
		// Both keys must be present, but only value is passed to joinQQGroup.
		final String event = mJsonObj.getString("event");
		final String value = mJsonObj.getString("value");

		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
					AppActivity.getInstance().joinQQGroup(value);
			}
		});
		
		return "";
	}
	
	private String platformToolInit(JSONObject mJsonObj) throws JSONException
	{	
		// game_id and channel_id must be present and are only logged. Every call sets
		// isWaitingInit. platformInitSuccess runs at once only when bInitSuccess is already true;
		// otherwise the flag is simply left set on AppActivity.
		final String game_id = mJsonObj.getString("game_id");
		final String channel_id = mJsonObj.getString("channel_id");

		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Log.d("mstar", "PlatformToolInit userId="+game_id+", channel_id="+channel_id);
				AppActivity.getInstance().isWaitingInit = true;
				if(AppActivity.getInstance().bInitSuccess)
				{
					AppActivity.getInstance().platformInitSuccess();

				}
			}
		});
		
		return "";
	}
	
	private String platformToolOpen(JSONObject mJsonObj) throws JSONException
	{
		// Both keys must be present. openGmPage and showPersonView make the same createUserCenter
		// call with the server and role values held on AppActivity, so they reflect the last
		// platformToolUpdate that has run. CopyGuid copies value, and other events do nothing.
		final String event = mJsonObj.getString("event");
		final String value = mJsonObj.getString("value");
		
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if(event.equals("openGmPage"))
				{
					GaeaGame.createUserCenter(AppActivity.getInstance(), AppActivity.getInstance().serverId, AppActivity.getInstance().serverName, AppActivity.getInstance().roleId, AppActivity.getInstance().roleName);

				}else if(event.equals("showPersonView"))
				{
					GaeaGame.createUserCenter(AppActivity.getInstance(), AppActivity.getInstance().serverId, AppActivity.getInstance().serverName, AppActivity.getInstance().roleId, AppActivity.getInstance().roleName);

				}else if(event.equals("showBindPhoneView"))
				{


				}else if(event.equals("checkBindPhone"))
				{


				}else if(event.equals("getUserAge"))
				{


				}else if(event.equals("CopyGuid"))
				{
					AppActivity.getInstance().copyClip(value);


				}
			}
		});
		
		return "";
	} 
	
	private String platformToolCharge(JSONObject mJsonObj) throws JSONException
	{
		// All fifteen keys must be present, and price and getCash must convert to ints, or a
		// JSONException ends the call before pay is posted. Only serverId, roleId, orderId,
		// productId and extends_info_data reach pay.
		final int price = mJsonObj.getInt("price");
		String roleLevel = mJsonObj.getString("roleLevel");
		final  String roleId = mJsonObj.getString("roleId");
		String roleName = mJsonObj.getString("roleName");
		final String serverId = mJsonObj.getString("serverId");
		String serverName = mJsonObj.getString("serverName");
		final String orderId = mJsonObj.getString("orderId");
		String subject = mJsonObj.getString("subject");
		final String extends_info_data = mJsonObj.getString("extends_info_data");
		String vipLevel = mJsonObj.getString("vipLevel");
		String cash = mJsonObj.getString("cash");
		String lname = mJsonObj.getString("lname");
		int getCash = mJsonObj.getInt("getCash");
		final String productId = mJsonObj.getString("productId");
		String callbackURL = mJsonObj.getString("callbackURL");
		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {

				AppActivity.getInstance().pay(serverId,roleId,orderId,productId,extends_info_data);
			}
		});
		return "";
	}
	
	private String platformToolUpdate(JSONObject mJsonObj) throws JSONException
	{
		// All fourteen keys must be present or the call ends before anything is posted.
		final String event = mJsonObj.getString("event");
		final String roleId = mJsonObj.getString("roleId");
		final String roleName = mJsonObj.getString("roleName");
		final String roleLevel = mJsonObj.getString("roleLevel");
		final String serverId = mJsonObj.getString("serverId");
		final String serverName = mJsonObj.getString("serverName");
		String cash = mJsonObj.getString("cash");
		String vipLevel = mJsonObj.getString("vipLevel");
		String createTime = mJsonObj.getString("createTime");
		String lid = mJsonObj.getString("lid");
		String lname = mJsonObj.getString("lname");
		String power = mJsonObj.getString("power");
		String partyRoleId = mJsonObj.getString("partyRoleId");
		String first = mJsonObj.getString("first");

		AppActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {

				// Stores server and role on AppActivity before the event branch, for every event
				// value, so later open actions use these values.
				AppActivity.getInstance().serverId = serverId;
				AppActivity.getInstance().serverName = serverName;
				AppActivity.getInstance().roleId = roleId;
				AppActivity.getInstance().roleName = roleName;
				
				// For "enter", roleCreate and then roleLogin are sent. roleLevel must be a decimal
				// integer string such as "12", because parseInt runs inside the posted runnable,
				// outside doAction's catch. "upgrade" sends only the level, and "logout" sends
				// roleLogout.
				if(event.equals("enter"))
				{
					//第一次创建角色 角色首次进入||	 角色名创建 选择进入游戏 换号重新登陆 切换角色||	服务器id
					GATAAgent.roleCreate(roleId,serverId );
					//已经创建过角色 角色名 角色等级 服务器id
					GATAAgent.roleLogin(roleId,serverId,Integer.parseInt(roleLevel));
				}else if(event.equals("upgrade"))
				{
					//角色升级
					GATAAgent.setLevel(Integer.parseInt(roleLevel));
				}else if(event.equals("exit"))
				{
					//角色退出
				}else if(event.equals("logout"))
				{
					//账号登出
					GATAAgent.roleLogout();
				}
			}
		});
		
		return "";
	} 
}
