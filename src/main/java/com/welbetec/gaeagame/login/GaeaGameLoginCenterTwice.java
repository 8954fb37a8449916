/*
 * Runs the quick re-login panel inside a login dialog that the caller supplies: saved accounts are
 * read from the local database into a drop-down list, the most recent one is pre-filled, and the
 * commit button sends a login or fast-register request for the chosen account.
 * gaeaLoginCenterTwice must run first, because it sets loginContext and dialog; it then calls the
 * view lookup, data load, popup build, forgot-password visibility and listener wiring in that
 * order, and each step uses what the earlier ones built. The person_*, account_* and
 * editText_userid fields hold the account currently chosen. Data loading, list selection, deletion
 * and the commit fallback all overwrite them, and the commit handler reads them. The list adapter
 * posts select and delete messages to a Handler, which updates those fields or removes the row
 * from both account tables.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaGamePerson;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GaeaGameLoginCenterTwice{
	
	/**
	 * Holder idiom: the JVM loads HolderClass only when getInstance first reads it, so the single
	 * instance is created lazily, and class initialization makes that creation thread-safe.
	 */
	private static class HolderClass{
		private final static GaeaGameLoginCenterTwice instance=new GaeaGameLoginCenterTwice();
	}

	/**
	 * Because the one instance is shared, every field keeps its value from the previous login
	 * session until it is overwritten or onDestroy clears it.
	 */
	private GaeaGameLoginCenterTwice(){}

	public static GaeaGameLoginCenterTwice getInstance(){
		return HolderClass.instance;
	}
	
	private static final String TAG="GaeaLoginCenterTwice_new"; 
	
	/**
	 * Must be an Activity, because the popup code casts it to inflate the layout and to post to
	 * the UI thread.
	 */
	public Context loginContext;	
	public MainDialog dialog;  //包含登陆界面的dialog

	/**
	 *account type 
	 *
	 *other:游戏自定义登陆后统一为其他
	 *gaea:账号
	 *guest：游客
	 *facebook:facebook账号
	 *twitter:twitter账号
	 *google:google账号
	 */
	
	String person_name;   //账号名字
	/**
	 * person_name, person_pwd, person_nick, person_type and editText_userid are copied into the
	 * request that the commit button sends.
	 */
	String person_pwd;    //账号密码
	String editText_userid;   //editText中的userid条目
	
	/**
	 * Copied from the account row together with the other fields, but the commit request does not
	 * carry it.
	 */
	String account_last_interface; //账号登陆的最后一个接口
	/**
	 * setFgPwdVisibility shows the forgot-password link when this is "4", even if person_type is
	 * not "gaea".
	 */
	String account_type;            //账号登陆的类型
	/**
	 * A null value makes the commit handler fall back to the last row of the twice table.
	 */
	String person_type;    //登陆账号的类型，如果是选择列表中的，有值；反之，将会使用上次的登陆方式登陆
	String person_nick;    //账号名字昵称
	public boolean isTwiceForget=false;  //点击忘记密码的标识位
	/**
	 * Starts true, and setTypeLogo sets it false for every listed type except guest and unknown
	 * types; only onDestroy sets it back to true.
	 */
	public boolean isOnlyGuest = true; //本地数据库中是否只有游客类型的账号
    /**
     * Set true only when the last saved account is deleted, just before the full login center
     * reopens.
     */
    boolean isDeleteAll = false;
    
	//ui相关对象
	Button btn_commit;
	EditText userName;
	ImageView btn_pullDown,im_typelogo;//厂商小logo
	
	RelativeLayout rl_username;
	TextView tv_lg_forgotpsw;//忘记密码
	TextView tv_lg_another;  //其他登陆方式
	public LinearLayout ll_login_twice; 
	
	/***************popuwindow*****************/
	public static final int POPU_SELECT_ITEM=1; 
	/**
	 * Message codes that the adapter sends; the Bundle carries the row index under "selIndex" or
	 * "delIndex".
	 */
	public static final int POPU_DELETE_ITEM=2; 
	/**
	 * Lets the pull-down button toggle the list; the dismiss listener clears it so that outside
	 * taps keep it in step.
	 */
	boolean popuUpShowFlag=false; //标志：弹出框显示true;不显示-false
	/**
	 * The adapter is given this same list object, so clearing, adding or removing rows here
	 * changes what the list shows once notifyDataSetChanged runs.
	 */
	ArrayList<GaeaGamePerson> mOriginalValues=new ArrayList<GaeaGamePerson>();//下拉框中的账号数据
	PopupWindow selectPopupWindow=null;
	GaeaGameLoginListAdapter optionsAdapter=null;
	ListView listView=null;

	Handler handler;
	/***************popuwindow*****************/
	
	IGaeaLoginCenterListener gaealoginTwiceListener;

	
	/**
	 * new Handler() binds to the Looper of the calling thread, so this must run on the UI thread.
	 * The adapter captures both handler and list, so initData may refill the list later without
	 * rebuilding the popup.
	 */
	private void initPopuWindow(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final Bundle data=msg.getData();
				switch (msg.what) {
				// Copies every field of the chosen row into the current-account fields, so commit
				// logs in that account; for example, selIndex 2 picks the third row.
				case POPU_SELECT_ITEM:{
					int selIndex=data.getInt("selIndex");
					GaeaLog.i(TAG, "选中下拉项，selIndex ："+selIndex);
					userName.setText(mOriginalValues.get(selIndex).getNick_name());
					//选中之后，给person用户对象赋值，留着登陆的时候用
					person_type=mOriginalValues.get(selIndex).getType();
					person_nick=mOriginalValues.get(selIndex).getNick_name();
					person_name=mOriginalValues.get(selIndex).getName();
					person_pwd=mOriginalValues.get(selIndex).getPwd();
					editText_userid=mOriginalValues.get(selIndex).getUser_id();
					account_type=mOriginalValues.get(selIndex).getAccount_type();
					account_last_interface=mOriginalValues.get(selIndex).getAccount_last_interface();
					// Dismissing also fires the OnDismissListener, which clears popuUpShowFlag and
					// restores the background.
					selectPopupWindow.dismiss();
					setTypeLogo();
					setFgPwdVisibility();
					break;
				}
				// The row is only removed after the user confirms; delIndex is read inside the
				// positive callback.
				case POPU_DELETE_ITEM:
					GaeaGame.verifyLanguage();
					GaeaGameUtil.getInstance().showTipsDialog(loginContext, 
						GaeaGameStringUtil.resIdtoString("ensure_delete"),
						new IGaeaDialogListener() {
					
						@Override
						public void clickPositiveCallback() {
							int delIndex=data.getInt("delIndex");
							GaeaLog.i(TAG, "移除下拉项数据，delIndex ："+delIndex);
							
							//判断当前要删除的对象的userId和自动登陆的对象的userId相同时，清空文本框。
							if(mOriginalValues.get(delIndex).getUser_id().equals(editText_userid)){
								userName.setText("");
								person_type=null;
								im_typelogo.setBackgroundColor(Color.TRANSPARENT);
							}
							//从list中移除被点击的数据
							if(mOriginalValues.size()>0){
								GaeaLog.i(TAG, "要删除的对应userid："+mOriginalValues.get(delIndex).getUser_id());
								// Deleting by user id from both tables removes the account from
								// the drop-down and from the commit fallback.
								GaeaGameDBDao.getInstance(loginContext).deleteGaeaAccount(mOriginalValues.get(delIndex).getUser_id());
								GaeaGameDBDao.getInstance(loginContext).deleteGaeaAccountTwice(mOriginalValues.get(delIndex).getUser_id());
								mOriginalValues.remove(delIndex);
							}
							((Activity)loginContext).runOnUiThread(new Runnable() {		
								@Override
								public void run() {
									optionsAdapter.notifyDataSetChanged();
								}
							});
	
							popuUpShowFlag=false;
							
							GaeaLog.i(TAG, "列表长度："+mOriginalValues.size());
							// With no accounts left, this dialog closes and the full login center
							// opens with the global GaeaGameLogin listener, not
							// gaealoginTwiceListener.
							if(mOriginalValues.size()==0){
							    /* 当所有账号都被删除了，重新弹出登陆界面 */
								dialog.dismiss();
                                isDeleteAll = true;
								GaeaGameLoginCenter.gaeaLoginCenter(loginContext, GaeaGameLogin.iGaeaLoginCenterListener, false);
							}else {
								// Example: deleting the displayed account from 3 rows leaves 2,
								// the text box is empty, so row 0 becomes current and its nick is
								// shown.
								if(TextUtils.isEmpty(userName.getText())){
									//文本框已清空时，改用列表第一项
									person_nick=mOriginalValues.get(0).getNick_name();
									person_type=mOriginalValues.get(0).getType();
									person_name=mOriginalValues.get(0).getName();
									person_pwd=mOriginalValues.get(0).getPwd();
									account_type=mOriginalValues.get(0).getAccount_type();
									account_last_interface=mOriginalValues.get(0).getAccount_last_interface();
									editText_userid=mOriginalValues.get(0).getUser_id();
									userName.setText(person_nick);
									setTypeLogo();
									setFgPwdVisibility();
								}
							}
						}
						@Override
						public void clickNegativeCallback() {
							
						}
					});
									
					break;
				}
			}
		};

		// Inflated with a null parent, so the PopupWindow's own width and height decide the size.
		View viewSelect=
				((Activity)loginContext).getLayoutInflater().inflate( 
				GaeaGameRhelperUtil.getLayoutResIDByName(loginContext, "com_gaeagame_logintwice_droplist"), 
				null);
		
	    listView=(ListView) viewSelect.findViewById(
	    		GaeaGameRhelperUtil.getIdResIDByName(loginContext, "lv_lg_xl"));
	    listView.setCacheColorHint(Color.TRANSPARENT);
	    GaeaLog.i(TAG, "列表长度："+mOriginalValues.size());

	    optionsAdapter=new GaeaGameLoginListAdapter(loginContext, handler,mOriginalValues);
	    listView.setAdapter(optionsAdapter);

        // The popup is focusable; with outside touch enabled and a background drawable set, a tap
        // outside dismisses it.
        selectPopupWindow=new PopupWindow
        (viewSelect, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}
	
	/**
	 * 填充下拉框中的数据
	 * @param accounts
	 */
	private void initPopuWindowDatas(List<GaeaGameGaeaAccount> accounts) {
		// Rebuilds the drop-down from the accounts table in its row order. As a side effect, the
		// current-account fields are left set to the last row, and initData then overwrites them.
		// A null list leaves the drop-down empty, and an exception keeps the rows added so far.
		mOriginalValues.clear();
		if(accounts !=null){
			try {
				for(int i=0;i< accounts.size();i++){//遍历列表数据
					GaeaGameGaeaAccount account = accounts.get(i);
					person_type=account.getType();
					person_nick=account.getNick();
					person_name=account.getAccount();
					person_pwd=account.getPwd();
					editText_userid=account.getUserId();
					account_type=account.getAccountType();
					account_last_interface=account.getAccountLastInterface();
					GaeaLog.d(TAG, "initData() person_type:"+person_type);
					GaeaLog.d(TAG, "initData() person_nick:"+person_nick);
					GaeaLog.d(TAG, "initData() person_name:"+person_name);
					GaeaLog.d(TAG, "initData() account_type:"+account_type);
					GaeaLog.d(TAG, "initData() account_last_interface:"+account_last_interface);
					GaeaLog.d(TAG, "initData() editText_userid:"+editText_userid);
					
					GaeaGamePerson person=new GaeaGamePerson();
					person.setType(person_type);
					person.setNick_name(person_nick);
					person.setName(person_name);
					person.setPwd(person_pwd);
					person.setUser_id(editText_userid);
					person.setAccount_type(account_type);
					person.setAccount_last_interface(account_last_interface);
					mOriginalValues.add(person);
				}
			} catch (Exception e) {
				GaeaGameExceptionUtil.handle(e);
			} 
		}
	}
	
	//设置忘记密码按钮的可见性   当点击的是gaea账号，就显示忘记密码，否则不显示
	final void setFgPwdVisibility(){
		// Called after init, after a list selection and after the deletion fallback, so the link
		// follows the current account.
		if(person_type.equals("gaea")||account_type.equals("4"))
			tv_lg_forgotpsw.setVisibility(View.VISIBLE);
		else tv_lg_forgotpsw.setVisibility(View.GONE);
	}
	
	/**
	*@category  设置账号类型logo
	*/

	final void setTypeLogo(){
		//根据selectedPerson中的类型设置logo
		if(person_type.equals("gaea")){
			// Picks the logo by person_type; "other" and unknown types reuse the gaea logo, and
			// every branch except guest and unknown types clears isOnlyGuest.
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(loginContext, "com_gaeagame_logintwice_gaea_logo"));
			isOnlyGuest = false;
		}
		else if(person_type.equals("guest")){
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(loginContext, "com_gaeagame_logintwice_guest_logo"));
		}
		else if(person_type.equals("facebook")){
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(loginContext, "com_gaeagame_logintwice_facebook_logo"));
			isOnlyGuest = false;
		}
		else if(person_type.equals("twitter")){
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(loginContext, "com_gaeagame_logintwice_twitter_logo"));
			isOnlyGuest = false;
		}
		else if(person_type.equals("google")){
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(loginContext, "com_gaeagame_logintwice_google_logo"));
			isOnlyGuest = false;
		}
		else if(person_type.equals("other")){
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(loginContext, "com_gaeagame_logintwice_gaea_logo"));
			isOnlyGuest = false;
		}
		else 
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(loginContext, "com_gaeagame_logintwice_gaea_logo"));	
			
	}

	/**
	 *@category 二次登陆框初始化 
	 */
	public void gaeaLoginCenterTwice(Context context,MainDialog gaeaLogindialog,IGaeaLoginCenterListener gaealoginTwiceListener){
		// The context and listener are stored before initView, because every later step resolves
		// resources through loginContext.
		loginContext=context;
		this.gaealoginTwiceListener = gaealoginTwiceListener;
		dialog=gaeaLogindialog;		
		initView();
        initData();
        initPopuWindow();
        setFgPwdVisibility();
        setClickListener();
	}
	
	/**
	 * Loads the drop-down first, then walks the twice table so that its last row, the latest
	 * login, becomes the current account and its nick fills the text box. If the twice table is
	 * null, the fields keep the last accounts row but the text box stays unfilled.
	 */
	public void initData() {
		try {
			GaeaLog.i(TAG, "TABLE_NAME_GAEA_ACCOUNT 表中数据");
			List<GaeaGameGaeaAccount> queryAccount = GaeaGameDBDao.getInstance(loginContext).selectGaeaAccounts();
         	initPopuWindowDatas(queryAccount);
			List<GaeaGameGaeaAccountTwice> selectGaeaAccountTwices = GaeaGameDBDao.getInstance(loginContext).selectGaeaAccountTwices();
			GaeaLog.i(TAG, "TABLE_NAME_GAEA_ACCOUNTTWICE 表中数据");
			if (selectGaeaAccountTwices != null) {
				
				for (int i = 0; i < selectGaeaAccountTwices.size(); i++) {
					GaeaGameGaeaAccountTwice accountTwice = selectGaeaAccountTwices.get(i);
					person_type=accountTwice.getType();
					person_nick=accountTwice.getNick();
					person_name=accountTwice.getAccount();
					person_pwd=accountTwice.getPwd();
					account_type=accountTwice.getAccountType();
					account_last_interface=accountTwice.getAccountLastInterface();
					editText_userid=accountTwice.getUserId();
					GaeaLog.d(TAG, "initData() person_type:"+person_type);
					GaeaLog.d(TAG, "initData() person_nick:"+person_nick);
					GaeaLog.d(TAG, "initData() person_name:"+person_name);
					GaeaLog.d(TAG, "initData() account_type:"+account_type);
					GaeaLog.d(TAG, "initData() account_last_interface:"+account_last_interface);
					GaeaLog.d(TAG, "initData() editText_userid:"+editText_userid);
					
				}
				//数据表中下标最大的账号即登陆最晚的账号
				userName.setText(person_nick);
			}
			
			//设置账号logo    
			setTypeLogo();
		} catch (Exception e) {
			GaeaGameExceptionUtil.handle(e);
		}
	}

	/**
	 * Looks each view up by resource name in the dialog, so the dialog must already hold the
	 * re-login layout.
	 */
	public void initView() {
		ll_login_twice=(LinearLayout) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "ll_login_twice"));
		im_typelogo=(ImageView) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "im_login_typelogo"));
		userName=(EditText) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "et_lg_username"));
		btn_pullDown=(ImageView) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "im_lg_xl"));
		btn_commit=(Button) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "btn_login_commit"));
		rl_username=(RelativeLayout) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "rl_login_username"));
		tv_lg_another=(TextView) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "tv_lg_another"));
		tv_lg_forgotpsw=(TextView) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(loginContext, "tv_lg_forgotpsw"));
	}
	

	/**
	 * Drops the dialog, views, context and listener so the long-lived singleton holds no Activity;
	 * the handler, list data and account fields are kept. gaeaLoginCenterTwice must run again
	 * before the panel is used.
	 */
	public void onDestroy(){
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		
		listView=null;
		optionsAdapter=null;
		
		ll_login_twice=null;
		im_typelogo=null;
		userName=null;
		btn_pullDown=null;
		btn_commit=null;
		rl_username=null;
		tv_lg_another=null;
		tv_lg_forgotpsw=null;
		
		selectPopupWindow=null;
		
		loginContext=null;
		gaealoginTwiceListener=null;
		isOnlyGuest=true;
		
	}
	
	void setClickListener(){
		
		/*************************popuwindow点击*******************************/
		// 点击下拉按钮时popuwindow消失
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// Covers every way of dismissing, including outside taps and list selection, not just
			// the pull-down button.
			@Override
			public void onDismiss() {
				popuUpShowFlag = false;
				ll_login_twice.setBackground(GaeaGameRhelperUtil.getDrawable(loginContext, 
						"com_gaeagame_logintwice_edittext_background"));
			}
		});
	
		btn_pullDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (popuUpShowFlag) {// 显示状态
					popuUpShowFlag = false;
					selectPopupWindow.dismiss();
					ll_login_twice.setBackground(GaeaGameRhelperUtil.getDrawable(loginContext, 
							"com_gaeagame_logintwice_edittext_background"));

				} else {// 弹出状态
					popuUpShowFlag = true;	
					optionsAdapter.notifyDataSetChanged();
					// The width matches the input row, and the height is 65 px per account plus
					// 50, so 3 accounts give 245 px; an empty list uses wrap content.
					selectPopupWindow.setWidth(ll_login_twice.getWidth());// 显示下拉框大小
					selectPopupWindow.setHeight(mOriginalValues.size() > 0 ? 
													mOriginalValues.size()*65+50 : LayoutParams.WRAP_CONTENT);			
					selectPopupWindow.showAsDropDown(ll_login_twice);
					ll_login_twice.setBackground(GaeaGameRhelperUtil.getDrawable(loginContext, 
							"com_gaeagame_logintwice_edittext_background_up"));

				}
			}
		});
		
		
		/*************************进入游戏*******************************/
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is shown before anything else; this handler only closes it
				// when person_type is still null after the fallback.
				GaeaGameUtil.showProgressDialog(null);
				GaeaLog.i(TAG,"person_type1:"+person_type);
				// A null person_type means a deletion cleared the text box and nothing has been
				// picked since. In that case the login falls back to the last row of the twice
				// table. That row has the highest index, so it is the latest login.
				if(person_type==null){//默认登陆表中最后一条数据
						List<GaeaGameGaeaAccountTwice> selectGaeaAccountTwices = GaeaGameDBDao.getInstance(loginContext).selectGaeaAccountTwices();
						if (selectGaeaAccountTwices !=null) {
							person_type=selectGaeaAccountTwices.get(selectGaeaAccountTwices.size()-1).getType();
							person_nick=selectGaeaAccountTwices.get(selectGaeaAccountTwices.size()-1).getNick();
							person_name=selectGaeaAccountTwices.get(selectGaeaAccountTwices.size()-1).getAccount();
							person_pwd=selectGaeaAccountTwices.get(selectGaeaAccountTwices.size()-1).getPwd();
							account_type=selectGaeaAccountTwices.get(selectGaeaAccountTwices.size()-1).getAccountType();
							account_last_interface=selectGaeaAccountTwices.get(selectGaeaAccountTwices.size()-1).getAccountLastInterface();
							editText_userid=selectGaeaAccountTwices.get(selectGaeaAccountTwices.size()-1).getUserId();
							GaeaLog.i(TAG,"默认："+person_type);
							GaeaLog.i(TAG,"默认："+person_nick);
							GaeaLog.i(TAG,"默认："+person_name);
							GaeaLog.i(TAG,"默认："+(TextUtils.isEmpty(person_pwd) ? "" : "******"));
							GaeaLog.i(TAG,"默认account_type："+account_type);
							GaeaLog.i(TAG,"默认account_last_interface："+account_last_interface);
						}
				}
				GaeaLog.i(TAG,"person_type2:"+person_type);

				GaeaUserEntityRq personTwice=new GaeaUserEntityRq();
				personTwice.setName(person_name);
				personTwice.setPwd(person_pwd);
				personTwice.setNick_name(person_nick);
				personTwice.setType(person_type);
				personTwice.setUser_id(editText_userid);
				
				if(TextUtils.isEmpty(GaeaGameUtil.getLocalDeviceId(loginContext))){
					GaeaGameUtil.getLocalMacAddress(loginContext);  
				}
				if(person_type!=null){
					if(userName.getText().toString().trim()==null)
						GaeaGameUtil.dismissProgressDialog();
					// A gaea account with a name other than "guest" goes to gaeaLoginRequest.
					// Other non-guest types go to gaeaFastRegist. A guest type, or gaea with the
					// name "guest", also fast-registers, and on API 23+ the progress dialog is
					// closed and reopened first.
					if(person_type.equals("gaea")&&!person_name.equals("guest")){//登陆接口
						GaeaGameAccountLoginManager.gaeaLoginRequest(loginContext, personTwice, dialog, gaealoginTwiceListener);						
					}else if (!person_type.equals("guest") && (!person_type.equals("gaea") || !person_name.equals("guest"))) {
						GaeaGameAccountLoginManager.gaeaFastRegist(loginContext, personTwice, dialog,gaealoginTwiceListener);
					}else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){          //游客
						GaeaGameUtil.dismissProgressDialog();
						GaeaGameUtil.showProgressDialog(null);
						GaeaGameAccountLoginManager.gaeaFastRegist(loginContext, personTwice, dialog, gaealoginTwiceListener);
					}else{
						GaeaGameAccountLoginManager.gaeaFastRegist(loginContext, personTwice, dialog, gaealoginTwiceListener);
					}
					
				}else{
					GaeaGameUtil.dismissProgressDialog();
				}
				
			
			}
		});
		
		
		/*************************其他登陆方式*******************************/
		tv_lg_another.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this panel and opens the full login center with the listener passed in,
				// passing true.
				dialog.dismiss();
				GaeaGameLoginCenter.gaeaLoginCenter(loginContext, gaealoginTwiceListener,true);
			}
		});
		/*************************忘记密码*******************************/
		tv_lg_forgotpsw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the flag and opens the full login center with true, without dismissing this
				// dialog first.
				isTwiceForget=true;
			    
				GaeaGameLoginCenter.gaeaLoginCenter(loginContext, gaealoginTwiceListener,true);
			}
		});
		
	}

	
	
	
}
