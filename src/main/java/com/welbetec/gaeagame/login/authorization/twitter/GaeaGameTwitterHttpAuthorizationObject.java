/*
 * A full-screen dialog runs Twitter's OAuth sign-in in a WebView and turns its result into a
 * game-account login. The WebView loads the authorization URL. When a page starting with the
 * configured callback URL begins to load, the TYWebViewClient takes oauth_token and oauth_verifier
 * from its query. It then signs a GET to the access-token endpoint with HMAC-SHA1 and sends it.
 * The key=value reply is parsed, and the user id and screen name go to gaeaFastRegist. Any failure
 * closes the dialog and reports onError to the listener. onCreate must build mContent before
 * setUpWebView, which adds the WebView to it.
 */
package com.welbetec.gaeagame.login.authorization.twitter;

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
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameHMACSHA1;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class GaeaGameTwitterHttpAuthorizationObject extends Dialog {

	private static final String TAG = "GaeaGameTwitterHttpAuthorizationObject";
	
	/**
	 * Authorization page loaded by setUpWebView; it is set once in the constructor.
	 */
	private String url; 
	private Activity mContext;
	
	private  WebView mWebView; // 用户授权界面
	private  FrameLayout mContent; // 容器
	/**
	 * Fills the parent in both directions; FILL_PARENT has the same value as MATCH_PARENT.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Static, so the callback values are shared by every instance and overwritten by each new
	 * callback.
	 */
	static Uri uri;
	static String oauthToken;
	static String oauthVerifier;
	IGaeaLoginCenterListener iTwitterLoginListener;
	static String nick_name;

	public GaeaGameTwitterHttpAuthorizationObject(Activity context,String url,IGaeaLoginCenterListener iTwitterLoginListener) {
		// The fullscreen no-title theme makes the dialog cover the whole activity.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = context;
		this.url = url;
		this.iTwitterLoginListener = iTwitterLoginListener;
	}


	private void setUpWebView() {
		Context context = getContext();
		LinearLayout webViewContainer = new LinearLayout(context);
		mWebView = new WebView(context);
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.destroyDrawingCache();

		// 实现登录页面无痕化，不遗留任何cookie信息
		CookieSyncManager.createInstance(mContext.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);

		// Cookies, history and cache are cleared before this load, so the sign-in page opens
		// without a stored session.
		mWebView.loadUrl(url);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// Kept hidden until onPageFinished makes it visible, so a half-loaded page is not shown.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	/**
	 * Watches navigation for the callback redirect, and reports load errors through the listener.
	 */
	class TYWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			GaeaLog.i(TAG, "onPageStarted:" + url + "开始加载界面。。。。。");
			// Shown on every page start and dismissed in onPageFinished or on an error path.
			GaeaGameUtil.showProgressDialog(null);
			if (url.startsWith(GaeaConfig.oauthCallback_twitter)) {
				view.cancelLongPress();
				// Stops the WebView from loading the callback URL itself, since only its query
				// parameters are needed.
				view.stopLoading();
				uri = Uri.parse(url);
				if(uri != null){
					//获取授权跳转界面传递回来的参数
					oauthToken = uri.getQueryParameter("oauth_token");
					oauthVerifier = uri.getQueryParameter("oauth_verifier");
					GaeaLog.i(TAG, "oauthVerifier:" + oauthVerifier);

					// Both parameters missing is treated as the user declining. A callback
					// carrying either one continues to the token exchange.
					if (oauthToken == null && oauthVerifier == null) {
						GaeaGameUtil.dismissProgressDialog();
						dismiss();
						iTwitterLoginListener.onError("twitter", "authorization denied", "");
					} else {// 授权成功
						//获取accessToken
						final String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
						final String nonce = GaeaGameUtil.RandomString(32);
						String oauthSignatureMethodTemp = GaeaGameUnionConfig.oauthSignatureMethod;
						String oauthVersionTemp = GaeaGameUnionConfig.oauthVersion;

						// Parameters are joined in name order, as the OAuth signature base string
						// requires; any change in order or value gives a different signature.
						String reqPara = URLEncoder.encode("oauth_consumer_key") + "=" + URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter) +"&"+
									URLEncoder.encode("oauth_nonce") + "=" + URLEncoder.encode(nonce)+"&"+
									URLEncoder.encode("oauth_signature_method") + "=" + URLEncoder.encode(oauthSignatureMethodTemp) + "&" +
									URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(timeStamp)+"&"+
									URLEncoder.encode("oauth_token") + "=" + URLEncoder.encode(oauthToken)+"&"+
									URLEncoder.encode("oauth_verifier") +"="+ URLEncoder.encode(oauthVerifier)+"&"+
									URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(oauthVersionTemp);

						// Base string is the method, the encoded endpoint URL and the encoded
						// parameter string, joined by "&".
						String baseString = URLEncoder.encode("GET") + "&"
									+ URLEncoder.encode(GaeaGameHttpConstant.twitterAccessTokenUrl) + "&"
									+ URLEncoder.encode(reqPara);

						GaeaLog.i(TAG, "twitter access_token baseString = "+baseString);
						
						// Signing key is the consumer secret plus the secret from the
						// request-token step. The signature matches only if that secret belongs to
						// this oauthToken.
						final String signKey = GaeaConfig.oauthConsumerSecret_twitter +"&"
									+ GaeaGameTwitterHttpRequest.oauthSecretForRequestToken;
						
						try {
							String sig = GaeaGameHMACSHA1.computeHmac(baseString, signKey);
							
							GaeaLog.i(TAG, "authorize sign="+sig);
							
							// Carries the same values that went into reqPara, plus the signature;
							// changing one here without changing reqPara breaks verification.
							Bundle bundle = new Bundle();

							bundle.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
							bundle.putString("oauth_nonce", nonce);
							bundle.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
							bundle.putString("oauth_timestamp", timeStamp);
							bundle.putString("oauth_token", oauthToken);
							bundle.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
							bundle.putString("oauth_signature", sig);
							bundle.putString("oauth_verifier", oauthVerifier);
							
							GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.twitterAccessTokenUrl, bundle, "GET",
									new IHttpResultListener() {

										@Override
										public void onMalformedURLException(
												MalformedURLException e) {
											// Routed to onIOException, so URL and not-found
											// failures give the same "Network error." report.
											onIOException(e);
										}

										@Override
										public void onIOException(IOException e) {
											dismiss();
											GaeaGameUtil.dismissProgressDialog();
											iTwitterLoginListener.onError("twitter", "Network error.", "");
										}

										@Override
										public void onFileNotFoundException(
												FileNotFoundException e) {
											onIOException(e);
										}

										@Override
										public void onComplete(String response) {
											GaeaLog.i(TAG, "access_token response received");
											dismiss();
											JSONObject responseObj = null;
											// 将 key=value&key=value 形式的响应转换为 JSON 文本
											String strResult = "{\"" + response + "}";

											strResult = strResult.replaceAll("=", "\":");
											strResult = strResult.replaceAll("&", ",\"");

											// These locals shadow the static fields of the same
											// name; only nick_name writes back to a static field.
											String oauthToken;
											String oauthUserId;
											String oauthTokenSecret;

											try {
												responseObj = new JSONObject(strResult);
												oauthToken = responseObj.getString("oauth_token");
												oauthUserId = responseObj.getString("user_id");
												oauthTokenSecret = responseObj.getString("oauth_token_secret");
												// Any missing key throws JSONException and ends in
												// the catch below.
												nick_name = responseObj.getString("screen_name");

												GaeaLog.i(TAG, "accessTokenUrl oauthToken received");
												GaeaLog.i(TAG, "accessTokenUrl oauthUserId:" + oauthUserId);
												GaeaLog.i(TAG, "accessTokenUrl oauthTokenSecret received");
												
												// Only the type, screen name and user id are passed
												// on; the access token and its secret are logged as
												// received and not used further.
												GaeaUserEntityRq rq = new GaeaUserEntityRq();

												rq.setType("twitter");
												rq.setNick_name(nick_name);
												rq.setName(oauthUserId);
												
												GaeaGameAccountLoginManager.gaeaFastRegist(getContext(), rq, 
														GaeaGameLoginCenter.dialogLoginCenter, iTwitterLoginListener);
											} catch (JSONException e) {
												// The progress dialog is closed here only on the
												// parse-failure path.
												GaeaGameUtil.dismissProgressDialog();
												dismiss();
												e.printStackTrace();
												iTwitterLoginListener.onError("twitter", e.getMessage(), "");
											}
										}
									});

						} catch (InvalidKeyException e) {
							// Signing failures close the dialog without calling the listener.
							dismiss();
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							dismiss();
							e.printStackTrace();
						} catch (IllegalStateException e) {
							dismiss();
							e.printStackTrace();
                        }
					}
				}else{
					GaeaGameUtil.dismissProgressDialog();
					dismiss();
				}
			}
		}
		/**
		 * Private, but the outer class can still create it in setUpWebView.
		 */
		private TYWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow every redirect itself, so the callback URL
			// reaches onPageStarted.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			GaeaLog.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");

			super.onPageFinished(view, url);
			GaeaGameUtil.dismissProgressDialog();
			// Once a page has loaded, the container background is cleared and the WebView hidden
			// in setUpWebView is shown.
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any page load error ends the whole flow with the same "Network error." report.
			dismiss();
			GaeaGameUtil.dismissProgressDialog();
			iTwitterLoginListener.onError("twitter", "Network error.", "");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Reject the page on any SSL error.
			handler.cancel();
		}

	}


	@Override
	public void onBackPressed() {
		// Back press asks for confirmation instead of closing at once. A negative answer leaves
		// the dialog open.
		GaeaGameUtil.getInstance().showTipsDialog(mContext,GaeaGameStringUtil.resIdtoString(getContext(),"dialog_message_2"),new IGaeaDialogListener() {

			@Override
			public void clickPositiveCallback() {
				dismiss();
				// Reports through the static GaeaGameLogin listener, not through
				// iTwitterLoginListener passed to the constructor.
				GaeaGameLogin.iGaeaLoginCenterListener.onError("twitter", "cmd_OnBackPressed", "");
				GaeaGameUtil.dismissProgressDialog();
			}

			@Override
			public void clickNegativeCallback() {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before addContentView below, as Android requires window features to be
		// set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created before setUpWebView, which adds the WebView container into it.
		mContent = new FrameLayout(getContext());
		setUpWebView();
        
        GaeaLog.d(TAG, "LayoutParams.MATCH_PARENT = "+ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        		android.view.ViewGroup.LayoutParams.MATCH_PARENT));
         
	}

}
