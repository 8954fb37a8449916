/*
 * Builds OAuth 1.0 HMAC-SHA1 signed requests for Twitter. twitterRequestForToken shows a shared
 * progress dialog and fetches a request token. Its response handler then calls
 * twitterAuthorizeRequest, which signs an authorize URL and posts it to GaeaGame.twitterHandler.
 * updateStatus and updateStatusWithMedia sign a POST with the caller's token and secret and pass
 * the resulting Authorization header to uploader classes, forwarding their callbacks. The static
 * mSpinner is shared between the token request and dismissProgress.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaGameTwitterHttpRequest {
	public static final String TAG = "GaeaGameTwitterHttpRequest";
	public static final int TWITTERAUTHORIZE = 0X00000001;
	public static final int TWITTERSHAREPIC = 0X00000002;
	public static final int TWITTERSHARESTATUS = 0X00000003;
	public static String twitterRequestForTokenUrl = "https://api.twitter.com/oauth/request_token";
	public static String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
	public static String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";
	public static String twitterUpdateUrl = "https://api.twitter.com/1.1/statuses/update.json";
	public static String twitterUpdateWithMediaUrl = "https://api.twitter.com/1.1/statuses/update_with_media.json";
	/**
	 * These three values are read from GaeaConfig once, when this class is initialised.
	 */
	public static String oauthConsumerKey = GaeaConfig.oauthConsumerKey_twitter;
	public static String oauthConsumerSecret = GaeaConfig.oauthConsumerSecret_twitter;
	public static String oauthCallback = GaeaConfig.oauthCallback_twitter;
	public static String oauthSignatureMethod = "HMAC-SHA1";
	public static String oauthVersion = "1.0";
	/**
	 * Set from the request_token response in twitterRequestForToken before the authorize step
	 * runs.
	 */
	public static String oauthSecretForRequestToken = "";
	/**
	 * Created once and reused by later token requests until dismissProgress clears it.
	 */
	private static ProgressDialog mSpinner;

	public static void dismissProgress()
	{
		if (mSpinner != null && mSpinner.isShowing()) {
	         mSpinner.dismiss();
	         // Clearing the field makes the next token request build a new dialog with its own
	         // Context. A dialog that is not showing is left in place.
	         mSpinner = null;
	      }
	}

	/**
	 * Builds the signed authorize URL for the request token and hands it to
	 * the twitter handler.
	 * 
	 * @param oauth_token
	 *            oauth_token from the request_token call
	 * @param oauth_token_secret
	 *            oauth_token_secret from the request_token call
	 * @param what
	 *            message code passed on to the twitter handler
	 */
	static void twitterAuthorizeRequest(String oauth_token,
			String oauth_token_secret, int what) {
		try {
			String baseStringUrlAuthorize = twitterAuthorizeUrl;
			String baseStringMethodAuthorize = "GET";
			// A fresh nonce and a timestamp in whole seconds are needed for every signed request.
			String oauthNonceAuthorize = GaeaGameUtil.RandomString(32);

			Long timestamp = System.currentTimeMillis() / 1000l;
			String oauthTimestampAuthorize = timestamp.toString();
			// Parameters are listed by hand in ascending name order, as the base string requires.
			// The one-argument encode uses the platform default charset.
			String sendingParamsStrAuthorize = URLEncoder
                    .encode("oauth_consumer_key")
                    + "="
                    + URLEncoder.encode(oauthConsumerKey)
                    + "&"
                    + URLEncoder.encode("oauth_nonce")
                    + "="
                    + URLEncoder.encode(oauthNonceAuthorize)
                    + "&"
                    + URLEncoder.encode("oauth_signature_method")
                    + "="
                    + URLEncoder.encode(oauthSignatureMethod)
                    + "&"
                    + URLEncoder.encode("oauth_timestamp")
                    + "="
                    + URLEncoder.encode(oauthTimestampAuthorize)
                    + "&"
                    + URLEncoder.encode("oauth_token")
                    + "="
                    + URLEncoder.encode(oauth_token)
                    + "&"
                    + URLEncoder.encode("oauth_version")
                    + "="
                    + URLEncoder.encode(oauthVersion);
			String baseStringAuthorize = URLEncoder
					.encode(baseStringMethodAuthorize, "UTF-8")
					+ "&"
					+ URLEncoder.encode(baseStringUrlAuthorize, "UTF-8")
					+ "&"
					+ URLEncoder.encode(sendingParamsStrAuthorize, "UTF-8");
			// Signing key is consumer secret, "&", then the request token secret.
			String authorizeSignKey = oauthConsumerSecret + "&"
					+ oauth_token_secret;
			GaeaLog.i(TAG,"authorize baseparamsAuthorize:"
					+ sendingParamsStrAuthorize);
			String sign = GaeaGameHMACSHA1.computeHmac(
                    baseStringAuthorize, authorizeSignKey);
			GaeaLog.i(TAG,"authorize sign=" + sign);
			Bundle doAuthorizeParams = new Bundle();
			doAuthorizeParams.putString("oauth_consumer_key",
					oauthConsumerKey);
			doAuthorizeParams.putString("oauth_nonce",
					oauthNonceAuthorize);
			doAuthorizeParams.putString("oauth_signature_method",
					oauthSignatureMethod);
			doAuthorizeParams.putString("oauth_timestamp",
					oauthTimestampAuthorize);
			doAuthorizeParams.putString("oauth_token", oauth_token);
			doAuthorizeParams.putString("oauth_version", oauthVersion);
			doAuthorizeParams.putString("oauth_signature", sign);
			// The query carries the same values that were signed, plus the signature itself.
			String authorizeUrl = twitterAuthorizeUrl + "?"
					+ GaeaHttpUtil.encodeUrl(doAuthorizeParams);
			Message msg = new Message();
			msg.what = what;
			msg.obj = authorizeUrl;
			// The caller's what code travels with the URL so the handler can tell which request
			// produced it. If an exception is caught, no message is sent.
			GaeaGame.twitterHandler.sendMessage(msg);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	static public void twitterRequestForToken(Context context,
			final int what)  {
		// The dialog is built with the first Context passed in and is reused while mSpinner stays
		// set.
		if (mSpinner == null) {
			mSpinner = new ProgressDialog(context);
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage("Loading...");
			mSpinner.setCancelable(false);
		}
		mSpinner.show();

		String baseStringMethod = "GET";
		String baseStringUrl = twitterRequestForTokenUrl;

		String oauthNonce = GaeaGameUtil.RandomString(32);
		// Seconds since the epoch, e.g. 1700000000123 ms gives "1700000000".
		long timestamp = System.currentTimeMillis() / 1000;
		String oauthTimestamp = String.valueOf(timestamp);
		// No oauth_token exists yet, so only five parameters are signed, in ascending name order.
		String sendingParamsStr = URLEncoder
				.encode("oauth_consumer_key") + "="
				+ URLEncoder.encode(oauthConsumerKey) + "&"
				+ URLEncoder.encode("oauth_nonce")
				+ "=" + URLEncoder.encode(oauthNonce) + "&"
				+ URLEncoder.encode("oauth_signature_method") + "="
				+ URLEncoder.encode(oauthSignatureMethod) + "&"
				+ URLEncoder.encode("oauth_timestamp") + "="
				+ URLEncoder.encode(oauthTimestamp) + "&"
				+ URLEncoder.encode("oauth_version")
				+ "=" + URLEncoder.encode(oauthVersion);
		String baseString = URLEncoder
				.encode(baseStringMethod)
				+ "&"
				+ URLEncoder.encode(baseStringUrl)
				+ "&"
				+ URLEncoder.encode(sendingParamsStr);
		GaeaLog.i(TAG,
				"twitter request_token baseString = " + baseString);
		// With no token secret yet, the key is the consumer secret followed by a lone "&".
		String signKey = oauthConsumerSecret + "&";
		String sign = "";
		try {
			sign = GaeaGameHMACSHA1.computeHmac(baseString, signKey);
			GaeaLog.i(TAG,
					"twitter request_token sign = " + sign);
			Bundle params = new Bundle();
			params.putString("oauth_consumer_key", oauthConsumerKey);
			params.putString("oauth_nonce", oauthNonce);
			params.putString("oauth_signature", sign);
			params.putString("oauth_signature_method",
					oauthSignatureMethod);
			params.putString("oauth_timestamp", oauthTimestamp);
			params.putString("oauth_version", oauthVersion);
			// Each failure callback dismisses the dialog, so it does not stay up after an error.
			GaeaGameNetUtils.asyncRequest(twitterRequestForTokenUrl,
					params, "GET", new IHttpResultListener() {
						
						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
							dismissProgress();
							e.printStackTrace();
						}
						
						@Override
						public void onIOException(IOException e) {
							dismissProgress();
							e.printStackTrace();
						}
						
						@Override
						public void onFileNotFoundException(FileNotFoundException e) {
							dismissProgress();
							e.printStackTrace();
						}
						
						@Override
						public void onComplete(String response) {
							dismissProgress();
							// turn the key=value&key=value reply into a JSON object
							response = "{\"" + response + "}";
							response = response.replaceAll("=", "\":");
							response = response.replaceAll("&", ",\"");
							GaeaLog.i(TAG,
									"twitterRequestForTokenUrl strResult="
											+ response);
							JSONObject responseObject;
							try {
								responseObject = new JSONObject(response);
								// The assignment stores the token secret in the static field and
								// also passes it as the second argument.
								twitterAuthorizeRequest(responseObject
									.getString("oauth_token"),
									GaeaGameTwitterHttpRequest.oauthSecretForRequestToken = responseObject
									.getString("oauth_token_secret"), what);
							} catch (JSONException e) {
								// The dialog was already dismissed above, and dismissProgress does
								// nothing when mSpinner is null or not showing.
								dismissProgress();
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
			dismissProgress();
		}
	}

	/**
	 * Shares a text status.
	 * 
	 * @param oauth_token
	 * @param oauth_token_secret
	 * @param status
	 */
	public static void updateStatus(String oauth_token,
			String oauth_token_secret, String status, final IGaeaCallbackListener gaeaCallback) {
		String baseStringUrlStatus = twitterUpdateUrl;
		String baseStringMethodStatus = "POST";
		String oauthNonceStatus = GaeaGameUtil.RandomString(32);

		Long timestamp = System.currentTimeMillis() / 1000l;
		String oauthTimestampStatus = timestamp.toString();
		// "status" sorts after every oauth_ name, so it comes last. Its value gets the same RFC
		// 3986 replacements as in GaeaGameHMACSHA1.
		String sendingParamsStrStatus = URLEncoder
                .encode("oauth_consumer_key") + "="
				+ URLEncoder.encode(oauthConsumerKey) + "&"
				+ URLEncoder.encode("oauth_nonce")
				+ "=" + URLEncoder.encode(oauthNonceStatus)
				+ "&"
				+ URLEncoder.encode("oauth_signature_method")
				+ "="
				+ URLEncoder.encode(oauthSignatureMethod)
				+ "&"
				+ URLEncoder.encode("oauth_timestamp") + "="
				+ URLEncoder.encode(oauthTimestampStatus)
				+ "&" + URLEncoder.encode("oauth_token")
				+ "=" + URLEncoder.encode(oauth_token) + "&"
				+ URLEncoder.encode("oauth_version")
				+ "=" + URLEncoder.encode(oauthVersion)
				+ "&" + URLEncoder.encode("status") + "="
				+ URLEncoder.encode(status).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		// Restores "~", which this second encoding turns into "%7E".
		String baseStringStatus = URLEncoder
				.encode(baseStringMethodStatus)
				+ "&"
				+ URLEncoder.encode(baseStringUrlStatus)
				+ "&" + URLEncoder.encode(sendingParamsStrStatus).replace("%7E", "~");
		// Signing key is consumer secret, "&", then the user's token secret.
		String SignKeyStatus = oauthConsumerSecret + "&" + oauth_token_secret;

		try {
			String oauth_signature = GaeaGameHMACSHA1.computeHmac(
					baseStringStatus, SignKeyStatus);
			GaeaLog.i(TAG,
					"statuses/update.json oauth_signature=" + oauth_signature);
			// The Base64 signature can contain "+", "/" or "=", so it is URL-encoded inside the
			// header, e.g. "=" becomes "%3D". The status is not in the header and is passed
			// separately below.
			String authHeaderString = "OAuth oauth_consumer_key=\""
					+ oauthConsumerKey + "\",oauth_signature_method="
					+ "\"HMAC-SHA1\",oauth_timestamp=" + "\""
					+ oauthTimestampStatus + "\",oauth_nonce=" + "\""
					+ oauthNonceStatus + "\",oauth_version=\"1.0\""
					+ ",oauth_signature=" + "\""
					+ URLEncoder.encode(oauth_signature) + "\",oauth_token="
					+ "\"" + URLEncoder.encode(oauth_token) + "\"";
			GaeaLog.i(TAG,
					"status/update authorization_header_string = "
							+ authHeaderString);
			
			// The wrapper forwards success, error and cancel unchanged to the caller's listener.
			GaeaGameTwitterUploadStatus.asyncRequestTwitterShare(twitterUpdateUrl,
				authHeaderString,status, new IGaeaCallbackListener() {
							
							@Override
							public void onSuccess(String response) {
								gaeaCallback.onSuccess(response);
							}
							
							@Override
							public void onError(int code, String response) {
								gaeaCallback.onError(code, response);
							}
							
							@Override
							public void onCancel(String response) {
								gaeaCallback.onCancel(response);
							}
						});
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shares a status together with a picture.
	 * 
	 * @param oauth_token
	 * @param oauth_token_secret
	 * @param status
	 * @param pic
	 */
	
	public static void updateStatusWithMedia(String oauth_token,
			String oauth_token_secret, String status,Bitmap pic, final IGaeaCallbackListener gaeaCallback) {
		String baseStringUrlStatus = twitterUpdateWithMediaUrl;
		String baseStringMethodStatus = "POST";
		String oauthNonceStatus = GaeaGameUtil.RandomString(32);

		Long timestamp = System.currentTimeMillis() / 1000l;
		String oauthTimestampStatus = timestamp.toString();
		// Unlike updateStatus, the status is left out of the signed parameters; only the six
		// oauth_ fields are signed, in ascending name order.
		String sendingParamsStrStatus = URLEncoder
                .encode("oauth_consumer_key") + "="
				+ URLEncoder.encode(oauthConsumerKey) + "&"
				+ URLEncoder.encode("oauth_nonce")
				+ "=" + URLEncoder.encode(oauthNonceStatus)
				+ "&"
				+ URLEncoder.encode("oauth_signature_method")
				+ "="
				+ URLEncoder.encode(oauthSignatureMethod)
				+ "&"
				+ URLEncoder.encode("oauth_timestamp") + "="
				+ URLEncoder.encode(oauthTimestampStatus)
				+ "&" + URLEncoder.encode("oauth_token")
				+ "=" + URLEncoder.encode(oauth_token) + "&"
				+ URLEncoder.encode("oauth_version")
				+ "=" + URLEncoder.encode(oauthVersion);
		String baseStringStatus = URLEncoder
				.encode(baseStringMethodStatus)
				+ "&"
				+ URLEncoder.encode(baseStringUrlStatus)
				+ "&" + URLEncoder.encode(sendingParamsStrStatus);
		String SignKeyStatus = oauthConsumerSecret + "&" + oauth_token_secret;

		try {
			String oauth_signature = GaeaGameHMACSHA1.computeHmac(
					baseStringStatus, SignKeyStatus);
			GaeaLog.i(TAG,
					"statuses/update.json oauth_signature=" + oauth_signature);
			String authHeaderString = "OAuth oauth_consumer_key=\""
					+ oauthConsumerKey + "\",oauth_signature_method="
					+ "\"HMAC-SHA1\",oauth_timestamp=" + "\""
					+ oauthTimestampStatus + "\",oauth_nonce=" + "\""
					+ oauthNonceStatus + "\",oauth_version=\"1.0\""
					+ ",oauth_signature=" + "\""
					+ URLEncoder.encode(oauth_signature) + "\",oauth_token="
					+ "\"" + URLEncoder.encode(oauth_token) + "\"";
			GaeaLog.i(TAG,
					"status/update authorization_header_string = "
							+ authHeaderString);
			
			// The bitmap is sent as a file named "bitmap.png" together with the status and the
			// Authorization header.
			GaeaGameTwitterUploadBitmapFile.asyncRequestUpload(twitterUpdateWithMediaUrl, authHeaderString,status,pic,"bitmap.png" ,new IGaeaCallbackListener() {
				
				@Override
				public void onSuccess(String response) {
					gaeaCallback.onSuccess(response);
				}
				
				@Override
				public void onError(int code, String response) {
					gaeaCallback.onError(code, response);

					// Logged after the caller has been told, so the error code and body also reach
					// the log.
					GaeaLog.d(TAG, "code =" + code + ";response = " + response);
				}
				
				@Override
				public void onCancel(String response) {
					gaeaCallback.onCancel(response);
				}
			});

		} catch (GeneralSecurityException e) {
			// Signing failures reach the caller as code -1 with the exception message.
			gaeaCallback.onError(-1, e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			gaeaCallback.onError(-1, e.getMessage());
			e.printStackTrace();
		}
	}

}
