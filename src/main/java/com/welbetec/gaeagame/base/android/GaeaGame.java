/*
 * The SDK's static entry point. init checks its arguments, applies the game language to the
 * context's resources, and stores the listener and context in static fields. It then sets up URLs,
 * signing keys and logging. Last, it starts the passport request, either directly or, when no
 * device ID is stored yet, from a background thread after reading the Google advertising ID.
 * verifyLanguage reads the CONTEXT and INIT_LISTENER fields that init sets. createUserCenter
 * copies server and role values into NetConstant and opens the user-center activity with a URL
 * built from them.
 */
package com.welbetec.gaeagame.base.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.welbetec.gaeagame.base.android.adstrack.PassportRequest;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.constant.NetConstant;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.AdvertisingIdClient;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameHandlerManageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.GaeaGameUserCenterActivity;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.config.GaeaCommonConfig;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class GaeaGame {
	private static final String TAG = "GaeaGame";
	public static String KEY = "";

	public static Handler GaeaGameHandler;
	public static Handler GaeaGameHandlerStart;
	public static Handler GaeaGameHandlerResume;

	/**
	 * Set by init and used by verifyLanguage to report language errors; it stays null until init
	 * has run.
	 */
	protected static IGaeaCallbackListener INIT_LISTENER = null;
	public static Context CONTEXT;
	public static String API_FREGIST_URL="";
	
	public static Handler gaeaTwitterHandler;
	public static Handler twitterHandler;
	public static IGaeaCallbackListener iTwitterShareListener=null;
	
	public static String LOGIN_AUTH_USERID = "";
	public static String LOGIN_AUTH_TOKEN = "";
	public static String LOGIN_AUTH_DATA = "";
	
	/**
	 * Mirrors the logging state last set by init's debug-flag check or by enableDebugLogging.
	 */
	public static boolean isShowLog = false;
	public static int PAYCHANNEL;

	public static ArrayList<Dialog> dialogs=new ArrayList<Dialog>();
	
	/**
	 * 初始化sdk，需要在游戏启动时调用
	 * @param gameContext	游戏上下文
	 * @param gameLanguage	游戏语言 注意格式  例： en 
	 * @param key			游戏ID（若GaeaConfig.game_id已配置则使用该值）
	 * @param listener		初始化回调监听
	 */
	public static void init(Context gameContext,String gameLanguage,String key,final IGaeaCallbackListener listener){
		GaeaCommonConfig.getVersionName();
		// A non-empty GaeaConfig.game_id overrides the key argument, so the key is only used when
		// game_id is empty.
		String defaultKey = key;
		if(!TextUtils.isEmpty(GaeaConfig.game_id)){
			defaultKey = GaeaConfig.game_id;
		}
		
		// These checks run after the override, so an empty key argument passes when game_id is
		// configured. Each failure throws NullPointerException with the same message before the
		// language or any static field is set.
		if(gameContext == null){
			throw new NullPointerException("parameters is null or empty");
		}
		if(GaeaGameStringUtil.isEmpty(gameLanguage)){
			throw new NullPointerException("parameters is null or empty");
		}
		if(GaeaGameStringUtil.isEmpty(defaultKey)){
			throw new NullPointerException("parameters is null or empty");
		}
		
		if(listener == null){
			throw new NullPointerException("parameters is null or empty");
		}
		// This runs before INIT_LISTENER is stored, so its failure goes to the listener argument
		// via onError and does not stop init.
		setLanguage(gameLanguage, gameContext, listener); //设置语言
		
		GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(gameContext);  //程序主线程开启
		
		GaeaLog.i(TAG,  " dialogs = new ArrayList<Dialog>() "+dialogs.size());
		// Stored here so verifyLanguage, which takes no arguments, can reach the context and
		// report errors later.
		INIT_LISTENER = listener;
		CONTEXT = gameContext;
			
		GaeaLog.i(TAG, "Init SDK:2.1.0");
		
		GaeaConfig.setInitParameters(gameContext, gameLanguage, defaultKey);
		// Only for these two keys a progress dialog is shown here; it is raised after the config
		// holds this game's language, which showProgressDialog's verifyLanguage applies again.
		if ("1020006".equals(defaultKey) || "1420006".equals(defaultKey))
            GaeaGameUtil.showProgressDialog(null);
		GameURL.initGameURLHost();
		NetConstant.initSignKeyAndChannel();
		// Logging is switched on only when the debug flag is set. A false flag leaves the logging
		// state unchanged, so an earlier enableDebugLogging(true) stays in effect.
		if(GaeaLog.getDebugFlag(gameContext)){
			isShowLog = GaeaLog.getDebugFlag(gameContext);
			GaeaLog.setLoggingEnabled(isShowLog);
		}
		GaeaConfig.initOperationConfig();
		// The final step: the listener passed to init is handed on to PassportRequest.init from
		// here.
		getGoogleAdid(gameContext, listener);
	}

	/**
	 * 是否开启调试模式
	 * @param enableDebug
	 */
	public static void enableDebugLogging(boolean enableDebug){
		GaeaLog.setLoggingEnabled(enableDebug);
		isShowLog = enableDebug;
	}


	public static boolean isLogin() {
		// An empty token counts the same as a null one, so a token of "" reports not logged in.
		if(GaeaUser.getInstance().loginToken!=null && !GaeaUser.getInstance().loginToken.equals("")){
			return true;
		}else{
			return false;

		}
	}

	/**
	 * gaea 的广告打点
	 * @param gameContext	游戏上下文
	 * @param gaeaEventName 广告事件名称
	 * @param serverId      服务器ID
	 * @param roleId		角色ID
	 * @param level		等级
	 */
	public static void gaeaAdPlayGame(Context gameContext,String gaeaEventName, String serverId, String roleId, String level) {
		GaeaLog.i(TAG, "mobileAppTracker GaeaAdPlayGamer  "+ gaeaEventName);
		GaeaGameADUtil.setCustomEvent(gameContext, gaeaEventName, serverId, roleId, level);
	}

	/**
	 * 用于Facebook回调使用，在facebook界面回调时需要调用此函数
	 * @param requestCode
	 * @param resultCode
	 * @param data
     */
	public static void gaeaOnActivityResult(Context context, int requestCode,
                                            int resultCode, Intent data, final CallbackManager callbackManager) {//传进CallbackManager
        GaeaLog.i(TAG, "OnActivityResult执行");
        // With a null callbackManager the activity result is only logged and then dropped.
        if (callbackManager!= null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
	}

	/**
	 * 获取google的广告id
	 * @param context
	 * @param listener
	 */
	private static void getGoogleAdid(final Context context, final IGaeaCallbackListener listener){
		// A stored device ID skips the advertising-ID lookup, and PassportRequest.init runs on the
		// calling thread.
		if(GaeaGameSharedPreferencesUtil.getDeviceID(context)!=null) {
			PassportRequest.init(listener);
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// prepare gives this worker thread its own message queue. The Looper.loop call
					// at the end then blocks to process that queue, so the thread keeps running
					// after PassportRequest.init returns.
					Looper.prepare();
					try {
						AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

						if(adInfo != null) {
							String advertisingId = adInfo.getId();
							boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();

							GaeaLog.i(TAG, "advertisingId: " + advertisingId);
							GaeaLog.i(TAG, "optOutEnabled: " + optOutEnabled);
							// An empty ID stores nothing. When an ID is stored, the flag saved
							// alongside it is the limit-ad-tracking value.
							if (!advertisingId.isEmpty()) {
								GaeaGameSharedPreferencesUtil.setGoogleAdid(context, advertisingId);
								GaeaGameSharedPreferencesUtil.setAdidIsEnabled(context, optOutEnabled);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					PassportRequest.init(listener);
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * 设置语言
	 * @param language
	 * @param context
	 * @param listener
	 */
	public static void setLanguage(String language,final Context context, IGaeaCallbackListener listener){
		Locale locale;
		try {
			Resources resources = context.getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			GaeaLog.i("setLanguage", language);

			// Tags map to Java locales; for example, "pt-BR" gives pt_BR and "id-ID" gives the
			// legacy code "in". Any other tag, including "en-US", falls through to English. A null
			// language throws inside the try block and is reported through onError.
			if (language.equals("en")) {
				locale = Locale.ENGLISH;
			} else if (language.equals("de-DE")) {
				locale = Locale.GERMAN;
			} else if (language.equals("es-ES")) {
				locale = new Locale("es"); 
			} else if (language.equals("fr-FR")) {
				locale = Locale.FRENCH;
			} else if (language.equals("id-ID")) {
				locale = new Locale("in"); 
			} else if (language.equals("it-IT")) {
				locale = Locale.ITALIAN;
			} else if (language.equals("ja-JP")) {
				locale = Locale.JAPANESE;
			} else if (language.equals("ko-KR")) {
				locale = Locale.KOREAN;
			} else if (language.equals("pt-BR")) {
				locale = new Locale("pt","BR");
			} else if (language.equals("ru-RU")) {
				locale = new Locale("ru"); 
			} else if (language.equals("th-TH")) {
				locale = new Locale("th"); 
			} else if (language.equals("tr-TR")) {
				locale = new Locale("tr"); 
			} else if (language.equals("vi-VN")) {
				locale = new Locale("vi"); 
			} else if (language.equals("zh-CN")) {
				locale = Locale.CHINA;
			} else if (language.equals("zh-Hant-TW")){
				locale = Locale.TRADITIONAL_CHINESE;
			} else {
                            //  其他语言默认使用英文
			    locale = Locale.ENGLISH;
            }

			// Setting the configuration locale, the JVM default and the updated resources together
			// makes later resource lookups and Locale-based formatting use the same language.
			// flushLayoutCache drops layouts cached under the old locale.
			config.locale = locale;
			Locale.setDefault(locale);
			GaeaLog.i("setLanguage", locale.toString());
			resources.updateConfiguration(config, dm);
			resources.flushLayoutCache();
			
		} catch (Exception e) {
			listener.onError(-1, "Set Language fail");
			e.printStackTrace();
		}
	}
	
	public static void verifyLanguage(){
		try {
			Resources resources = CONTEXT.getResources();
			Configuration config = resources.getConfiguration();
			GaeaLog.i("verifyLanguage", GaeaConfig.getLanguage());
			// The comparison uses Locale.toString forms. Locale.ENGLISH prints "en" and matches a
			// stored "en", so nothing happens. Locale.JAPANESE prints "ja", which differs from a
			// stored "ja-JP", so setLanguage runs again.
			if(!config.locale.toString().equals(GaeaConfig.getLanguage())){
				setLanguage(GaeaConfig.getLanguage(), CONTEXT, INIT_LISTENER);
			}
		} catch (Exception e) {
			// Errors, including a null CONTEXT before init, are reported only once init has stored
			// a listener.
			if(INIT_LISTENER!=null)
			INIT_LISTENER.onError(-1, "Set Language fail");
			e.printStackTrace();
		}
	}

	public static void setCollectAndroidID(boolean collectAndroidID) {
		// The setting goes to AppsFlyer and is also kept in GaeaGameUtil.isCollectAndroidID.
		AppsFlyerLib.getInstance().setCollectAndroidID(collectAndroidID);
		GaeaGameUtil.isCollectAndroidID = collectAndroidID;
	}

	/**
	 * 打开用户中心
	 * @param context
	 * @param serverId
	 * @param serverName
	 * @param roleId
	 * @param roleName
     */
	public static void createUserCenter(Context context, String serverId, String serverName, String roleId, String roleName) {
		// All five values must be non-empty before any of them is written into the shared
		// NetConstant fields.
		if(context == null){
			throw new NullPointerException("parameters is null or empty");
		}
		if(GaeaGameStringUtil.isEmpty(serverId)){
			throw new NullPointerException("parameters is null or empty");
		}
		if(GaeaGameStringUtil.isEmpty(serverName)){
			throw new NullPointerException("parameters is null or empty");
		}
		if(GaeaGameStringUtil.isEmpty(roleId)){
			throw new NullPointerException("parameters is null or empty");
		}
		if(GaeaGameStringUtil.isEmpty(roleName)){
			throw new NullPointerException("parameters is null or empty");
		}
		NetConstant.serverId = serverId;
		NetConstant.serverName = serverName;
		NetConstant.roleId = roleId;
		NetConstant.roleName = roleName;

		// The map holds the game ID plus the four values just stored. getUcUrlParams combines them
		// with the user-center base URL, and HashMap gives no fixed key order.
		Map<String,String> mParams = new HashMap<String, String>();
		mParams.put("gameId", GaeaConfig.getGameID());
		if (NetConstant.serverId !=null) mParams.put("serverId", NetConstant.serverId);
		if (NetConstant.serverName !=null) mParams.put("serverName",NetConstant.serverName);
		if (NetConstant.roleId !=null) mParams.put("roleId",NetConstant.roleId);
		if (NetConstant.roleName !=null) mParams.put("roleName",NetConstant.roleName);
		String url = GaeaGameNetUtils.getUcUrlParams(GameURL.getUserCenterURL(), mParams);
		GaeaLog.i(TAG,"createUserCenter url : " + url);
		Intent intent = new Intent(context, GaeaGameUserCenterActivity.class);
		// The activity reads the page address from the "url" extra.
		intent.putExtra("url",url);
		context.startActivity(intent);
	}

	/**
	 * Callback shape for login results: a code, the user ID, the login token and extra data.
	 */
	public interface IGaeaLoginListener{
		void onComplete(int code,String userId,String loginToken, String data);
	}
}
