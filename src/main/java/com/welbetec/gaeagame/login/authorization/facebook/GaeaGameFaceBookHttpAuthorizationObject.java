/*
 * Shows a full-screen dialog whose WebView loads the Facebook authorization URL built from the app
 * id, callback URL and scope. The web client watches every page start. When a URL begins with the
 * callback, it stops loading, reads the code parameter, closes the dialog and fetches the profile
 * on a background thread into GaeaGameFaceBookUserInfoListener. Load errors and a confirmed back
 * press end the flow with onError.
 */
package com.welbetec.gaeagame.login.authorization.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameLogin;

/**
 * facebook登录授权流程
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameFaceBookHttpAuthorizationObject extends Dialog {

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private static final String TAG = "GaeaGamefbHttpObject";

	private FrameLayout mContent;
	private  WebView mWebView;
	private Activity mActivity;

	/**
	 * Static, so the most recently parsed profile name outlives the dialog and can be read without
	 * an instance.
	 */
	static String nick_name;

	public GaeaGameFaceBookHttpAuthorizationObject(Activity activity, IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.mActivity = activity;
		IfacebookLoginListener = iGaeaLoginCenterListener;
	}
	IGaeaLoginCenterListener IfacebookLoginListener;
	private void setUpWebView() {

		// The progress dialog stays up while the page loads. It is dismissed when a page finishes,
		// on a load error, or after a confirmed back press.
		GaeaGameUtil.showProgressDialog(null);
		Context context = getContext();
		LinearLayout webViewContainer = new LinearLayout(context);

		mWebView = new WebView(context);
		// Caching is turned off, and cookies, history, form data and cache are cleared, so each
		// login starts without an earlier Facebook session.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.destroyDrawingCache();
		CookieSyncManager.createInstance(mActivity.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie(); // 移除

		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setLayoutParams(FILL);

		// Kept hidden until onPageFinished makes it visible.
		mWebView.setVisibility(View.INVISIBLE);

		mWebView.getSettings().setSavePassword(false);

		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// 为Bundle对象添加取得code需要的3个参数 Begin
		Bundle params = new Bundle();
		// redirect_uri must equal the prefix that onPageStarted checks, otherwise the code is
		// never captured.
		params.putString("client_id", GaeaConfig.AppId_fb); // 填入已申请的Facebook
		// App的id
		params.putString("redirect_uri", GaeaConfig.callbackurl_fb);
		params.putString("scope", "email,read_stream,status_update");

		// 为Bundle对象添加取得code需要的3个参数 End
		String url = GaeaGameHttpConstant.fb_Token + GaeaHttpUtil.encodeUrl(params);

		// 加载WebView内容
		mWebView.loadUrl(url);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		// mContent must already exist, which is why onCreate creates it before calling this
		// method.
		mContent.addView(webViewContainer);

	}

	@Override  
    public void onBackPressed() {  

		// Back asks for confirmation first. Only the positive choice closes the dialog and reports
		// to GaeaGameLogin's shared listener; the negative choice leaves the dialog open.
		GaeaGameUtil.getInstance().showTipsDialog(GaeaConfig.getContext(),
				GaeaGameStringUtil.resIdtoString(getContext(), "dialog_message_2"),
				new IGaeaDialogListener()
		{
			@Override
			public void clickPositiveCallback()
			{
				dismiss();
				GaeaGameLogin.iGaeaLoginCenterListener.onError("facebook", "cmd_OnBackPressed", "");
				GaeaGameUtil.dismissProgressDialog();
			}

			@Override
			public void clickNegativeCallback()
			{
				
			}
		});
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContent = new FrameLayout(getContext());

		setUpWebView();
		GaeaLog.d(TAG, "LayoutParams.MATCH_PARENT = "
				+ ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	class TYWebViewClient extends WebViewClient {

		private TYWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			GaeaGameUtil.dismissProgressDialog();
			GaeaLog.i(TAG, "11111");
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			GaeaLog.i("onPageStarted", url + "开始加载界面。。。。。");
			GaeaLog.i("onPageStarted", GaeaConfig.callbackurl_fb
					+ " : GaeaGameAdstrack.callbackurl_fb");
			
			if (url.startsWith(GaeaConfig.callbackurl_fb)) {
				view.cancelLongPress();
				view.stopLoading();
				Uri uri = Uri.parse(url);
				final String code = uri.getQueryParameter("code");
				GaeaLog.e(TAG, GaeaGameHttpConstant.fb_ACCESS_TOKEN);
				
				dismiss();
				// The profile request runs off the UI thread. Its result reaches the user-info
				// listener, which still uses this dialog's context and listener after dismiss.
				new Thread() {
					public void run() {
						// 获取facebook个人信息
						GaeaHttpUtil.getPersonalInfo(GaeaConfig.getContext(), code,
								GaeaConfig.AppId_fb, GaeaConfig.APPSecret_fb,
								GaeaConfig.callbackurl_fb, IfacebookLoginListener, 
								new GaeaGameFaceBookUserInfoListener(GaeaGameFaceBookHttpAuthorizationObject.this));

					};
				}.start();
			}

		}


		/**
		 * Loading is cancelled on any certificate error; no onError is reported from here.
		 */
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancel loading on SSL certificate errors
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every navigation itself, so redirects still
			// reach onPageStarted.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// A load error closes the dialog and reports a network error to this dialog's
			// listener.
			dismiss();
			GaeaGameUtil.dismissProgressDialog();
			IfacebookLoginListener.onError("facebook", "Network error.", "");
			
		}
	}

}
