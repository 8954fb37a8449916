/*
 * Runs a Twitter OAuth share inside a full-screen dialog: onCreate loads url, the authorize page
 * of a request token, in a WebView, and the page client waits for a redirect to the configured
 * callback. That redirect carries the verifier, which requestAccessToken signs into an
 * access-token request; the reply's token and secret go to share, which subclasses override to
 * change what is posted. The request-token secret is read from GaeaGameTwitterHttpRequest, so the
 * request-token step must have run before this dialog is shown. Denial, back press, page errors
 * and failed requests all end at the listener.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Twitter text share: shows the authorize page of a request token; once the user allows it, swaps
 * the token for an access token and posts the text with it. Results go to the listener.
 */
public class GaeaGameTwitterHttpShareStatusObject extends Dialog {
	private static final String TAG = "GaeaGameTwitterHttpShareStatusObject";

	private final String url;
	protected final String shareText;
	protected final IGaeaCallbackListener listener;

	public GaeaGameTwitterHttpShareStatusObject(Activity context, String url, String shareText,
			IGaeaCallbackListener listener) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.url = url;
		this.shareText = shareText;
		this.listener = listener;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				super.onPageStarted(view, pageUrl, favicon);
				// Only the callback redirect is handled; every other page, such as the login form,
				// loads normally.
				if (pageUrl.startsWith(GaeaConfig.oauthCallback_twitter)) {
					// Stopping here keeps the WebView from fetching the callback address, which
					// the dialog needs only for its query.
					view.stopLoading();
					dismiss();
					Uri uri = Uri.parse(pageUrl);
					String oauthToken = uri.getQueryParameter("oauth_token");
					String oauthVerifier = uri.getQueryParameter("oauth_verifier");
					// A user who refuses returns without a verifier, so either value missing
					// counts as a cancel rather than an error.
					if (oauthToken == null || oauthVerifier == null) {
						listener.onCancel("authorization denied");
					} else {
						requestAccessToken(oauthToken, oauthVerifier);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load failure of any page closes the dialog and passes the WebView error code
				// and description on.
				dismiss();
				listener.onError(errorCode, description);
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		dismiss();
		listener.onCancel("cmd_OnBackPressed");
	}

	/**
	 * Posts with the user's access token; the picture share posts its picture too.
	 */
	protected void share(String oauthToken, String oauthTokenSecret) {
		GaeaGameTwitterHttpRequest.updateStatus(oauthToken, oauthTokenSecret, shareText, listener);
	}

	private void requestAccessToken(String oauthToken, String oauthVerifier) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
		params.put("oauth_nonce", GaeaGameUtil.RandomString(32));
		params.put("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
		// OAuth timestamps are in seconds, so the millisecond clock is divided by 1000.
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_token", oauthToken);
		params.put("oauth_verifier", oauthVerifier);
		params.put("oauth_version", GaeaGameUnionConfig.oauthVersion);
		// The signing key joins the consumer secret and the request-token secret with '&', as
		// OAuth 1.0 HMAC signing requires.
		String signKey = GaeaConfig.oauthConsumerSecret_twitter + "&" + GaeaGameTwitterHttpRequest.oauthSecretForRequestToken;
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		// The signature is computed over params before it is added to the bundle, so it covers
		// every other OAuth field but not itself.
		bundle.putString("oauth_signature", GaeaGameHMACSHA1.createTwitterSignature("GET",
				GaeaGameHttpConstant.twitterAccessTokenUrl, params, signKey));
		GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.twitterAccessTokenUrl, bundle, "GET",
				new IHttpResultListener() {
					@Override
					public void onComplete(String response) {
						// The reply is form-encoded text like oauth_token=a&oauth_token_secret=b;
						// prefixing '?' lets Uri parse it as a query string.
						Uri reply = Uri.parse("?" + response);
						String token = reply.getQueryParameter("oauth_token");
						String tokenSecret = reply.getQueryParameter("oauth_token_secret");
						if (token == null || tokenSecret == null) {
							GaeaLog.e(TAG, "access_token reply: " + response);
							// -1 marks failures that have no HTTP status; the raw reply is passed
							// as the message.
							listener.onError(-1, response);
						} else {
							share(token, tokenSecret);
						}
					}

					@Override
					public void onIOException(IOException e) {
						listener.onError(-1, e.getMessage());
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						listener.onError(-1, e.getMessage());
					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {
						listener.onError(-1, e.getMessage());
					}
				});
	}
}
