/*
 * Static entry point for the login UI. init must run first: it creates the main-looper handler
 * that showGaeaLoginCenter posts to. showGaeaLoginCenter also stores the caller's listener in a
 * static field that the login center, its icon clicks and the Twitter authorization dialog later
 * read. gaeaSDKonDestory tears down the static dialogs, views and listener held across the login
 * classes, and gaeaHandleTwitterHandler installs the shared handler that turns Twitter
 * authorization and share URLs into dialogs.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpSharePicObject;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpShareStatusObject;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpAuthorizationObject;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpRequest;

/**
 * 游戏平台入口类 游戏接口入口类
 */
public class GaeaGameLogin {

	static final String TAG = GaeaGameLogin.class.getSimpleName();

	/** 游戏登陆入口类 */
	private static GaeaGameLoginHandler loginHandler;
	public static IGaeaLoginCenterListener iGaeaLoginCenterListener = null;

	/**
	 * 初始化加载界面
	 * <p>
	 * 此方法必须第一个执行
	 * </p>
	 */
	public static void init() { // 初始化函数
		// Only the first call builds the handler; later calls keep it. Calling showGaeaLoginCenter
		// before this fails on a null handler.
		if (loginHandler == null) {
			loginHandler = new GaeaGameLoginHandler(Looper.getMainLooper());
		}
	}

	public static void showGaeaLoginCenter(final Context context,
			IGaeaLoginCenterListener listener) {
		GaeaGameLogin.iGaeaLoginCenterListener = listener;
		// The context travels in msg.obj to the main-looper handler, so its handling runs on the
		// main thread even when the caller is on another thread.
		Message message = new Message();
		message.what = GaeaGameLoginHandler.LoginHandler;
		message.obj = context;
		loginHandler.sendMessage(message);
	}

	/**
	 * 注销
	 */

	public static void gaeaLoginCenterLogout(Context context,
			IGaeaCallbackListener listener) {
		GaeaGameLogout.logout(context, listener);
	}

	/**
	 * 销毁登录dialog
	 */
	public static void gaeaSDKonDestory(Context context) {
		// Each dialog is dismissed before its static reference is cleared, so the next
		// gaeaLoginCenter call builds a new one instead of reusing the old window.
		if (GaeaGameLoginCenter.dialogLoginCenter != null) {
			GaeaLog.i("Dialog diss", "GaeaGameGaeaLoginCenter");
			GaeaGameLoginCenter.dialogLoginCenter.dismiss();
			GaeaGameLoginCenter.dialogLoginCenter = null;
		}

		if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
			GaeaLog.i("Dialog diss", "GaeaGameLoginRegist");
			GaeaGameLoginRegist.getInstance().dialogLoginCenter.dismiss();
			GaeaGameLoginRegist.getInstance().dialogLoginCenter = null;
		}
		// Its views belong to the dismissed dialog, so the next showing starts a new one.
		GaeaGameLoginRegist.gaeaGameLoginRegist = null;

		if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
			GaeaLog.i("Dialog diss", "GaeaGameLoginRegist");
			GaeaGameLoginRegist.getInstance().dialogLoginCenter.dismiss();
			GaeaGameLoginRegist.getInstance().dialogLoginCenter = null;
		}
		if (GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog != null) {
			GaeaLog.i("Dialog diss", "GaeaGameUserAgreementPolicyDialog");
			GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog
					.dismiss();
			GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog = null;
		}
		if (GaeaGameLoginCenter.btnBack != null) {
			GaeaGameLoginCenter.btnBack = null;
		}
		// The grid's children are removed before the reference is dropped; the dialog, back
		// button, grid and adapter are all cleared together, which keeps initGaeaLoginCenter's
		// rebuild check consistent.
		if (GaeaGameLoginCenter.gv_logincenter != null) {
			GaeaGameLoginCenter.gv_logincenter.removeAllViewsInLayout();
			GaeaGameLoginCenter.gv_logincenter = null;
		}
		if (GaeaGameLoginCenter.loginIconGvAdapter != null) {
			GaeaGameLoginCenter.loginIconGvAdapter = null;
		}
		// The listener is cleared last, so a new one has to be passed through showGaeaLoginCenter
		// before the login center or Twitter authorization can report to it.
		GaeaGameLoginCenterTwice.getInstance().onDestroy();
		if (iGaeaLoginCenterListener != null) {
			iGaeaLoginCenterListener = null;
		}

	}

	/**
	 * Installs the shared Twitter handler with this call's context, text and bitmap.
	 */
	public static void gaeaHandleTwitterHandler(final Context context,
			String shareText, Bitmap bitmap) {

			// The no-argument Handler binds to the calling thread's Looper, so this must run on a
			// thread that has one. Each call replaces the previous handler, and the new one
			// captures this call's context, text and bitmap.
			GaeaGame.gaeaTwitterHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					String url = null;
					super.handleMessage(msg);
					switch (msg.what) {
					// Each case takes its URL from msg.obj. The context must be an Activity or the cast
					// fails.
					case GaeaGameTwitterHttpRequest.TWITTERAUTHORIZE:
						url = (String) msg.obj;
						GaeaLog.i(TAG, "进入twitter授权");
						GaeaLog.i(TAG, "进入授权url:" + url);
						// Authorization reports to the login listener stored by
						// showGaeaLoginCenter, while both share dialogs report to
						// GaeaGame.iTwitterShareListener.
						GaeaGameTwitterHttpAuthorizationObject dialog = new GaeaGameTwitterHttpAuthorizationObject(
								(Activity) context, url,
								iGaeaLoginCenterListener);
						dialog.show();
						break;
					case GaeaGameTwitterHttpRequest.TWITTERSHAREPIC:
						url = (String) msg.obj;
						GaeaGameTwitterHttpSharePicObject gaeaGameTwitterHttpSharePicObject = new GaeaGameTwitterHttpSharePicObject(
								(Activity) context, url, shareText, bitmap,
								GaeaGame.iTwitterShareListener);
						gaeaGameTwitterHttpSharePicObject.show();
						break;
					case GaeaGameTwitterHttpRequest.TWITTERSHARESTATUS:
						url = (String) msg.obj;
						GaeaGameTwitterHttpShareStatusObject gaeaGameTwitterHttpShareStatusObject = new GaeaGameTwitterHttpShareStatusObject(
								(Activity) context, url, shareText,
								GaeaGame.iTwitterShareListener);
						gaeaGameTwitterHttpShareStatusObject.show();
					}
				}
			};
	}

}
