/*
 * Implements a Twitter OAuth 1.0 flow and posting with HMAC-SHA1 signed requests.
 * twitterRequestForToken signs a GET for a request token and sends it asynchronously. Its
 * RequestTokenListener parses the reply, stores the token secret in the static
 * oauthSecretForRequestToken, and calls twitterAuthorizeRequest. That method signs the authorize
 * URL and hands it to GaeaGame.gaeaTwitterHandler as a Message whose what is the caller's
 * shareType. updateStatus and updateStatusWithMedia take a token and secret from the caller, build
 * a signed Authorization header, and pass results back through StatusShareListener or
 * MediaShareListener.
 */
package com.welbetec.gaeagame.login.authorization.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.adstrack.GaeaGameUnionConfig;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameHMACSHA1;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterUploadBitmapFile;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterUploadStatus;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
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

public class GaeaGameTwitterHttpRequest 
{
	public static final String TAG = "GaeaGameTwitterHttpRequest";
	/**
	 * Values the callers pass as shareType, which reaches the handler unchanged as Message.what.
	 */
	public static final int TWITTERAUTHORIZE = 1;
	public static final int TWITTERSHAREPIC = 2;
	public static final int TWITTERSHARESTATUS = 3;
	
	/**
	 * Set by RequestTokenListener.onComplete on each parsed request-token reply, replacing any
	 * earlier value, so the secret outlives the async callback.
	 */
	public static String oauthSecretForRequestToken = "";//记录request_token返回的oauth_token_secret信息
	
	/**
	 * Runs only after a request token arrives. It needs the token secret because the signing key
	 * is consumerSecret&tokenSecret.
	 */
	static void twitterAuthorizeRequest(String oauthToken,String oauthTokenSecret,int shareType){
		//准备authroize所需的数据
		try {
			// The nonce is 32 random characters, and the timestamp is Unix seconds. Both are made
			// fresh on every call, so each signed URL differs.
			String oauthNonceAuthorize = GaeaGameUtil.RandomString(32);//16,32,Random?
			String oauthTimestampAuthorize = String.valueOf(System.currentTimeMillis()/1000);
			// OAuth requires the signed parameters sorted by name, and these pairs are written in
			// alphabetical order. Adding a parameter means inserting it in its sorted place, or
			// the signature will not match.
			String baseparamsAuthorize = URLEncoder.encode("oauth_consumer_key")+"="+URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter)+"&"+
															URLEncoder.encode("oauth_nonce")+"="+URLEncoder.encode(oauthNonceAuthorize)+"&"+
															URLEncoder.encode("oauth_signature_method")+"="+URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod)+"&"+
															URLEncoder.encode("oauth_timestamp")+"="+URLEncoder.encode(oauthTimestampAuthorize)+"&"+
															URLEncoder.encode("oauth_token")+"="+URLEncoder.encode(oauthToken)+"&"+//request_token
															URLEncoder.encode("oauth_version")+"="+URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);
			
			// The OAuth base string is METHOD&encodedURL&encodedParams, so the parameter string is
			// percent-encoded a second time as one value.
			String baseStringAuthorize = URLEncoder.encode("GET") + "&" + URLEncoder.encode(GaeaGameHttpConstant.twitterAuthorizeUrl) + "&" + URLEncoder.encode(baseparamsAuthorize);
			String keyAuthorize = GaeaConfig.oauthConsumerSecret_twitter+"&"+oauthTokenSecret;//空格是在access_token之后
	       
			GaeaLog.i(TAG, "authorize baseparamsAuthorize:"+baseparamsAuthorize);
	       	// The same nonce and timestamp must go into both the base string and the query below,
	       	// or the server's recomputed signature differs.
	       	String sign = GaeaGameHMACSHA1.computeHmac(baseStringAuthorize, keyAuthorize);
			GaeaLog.i(TAG, "authorize sign="+sign);
			//HTTPGET请求
			Bundle paramsAuthorize = new Bundle();
			paramsAuthorize.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
			paramsAuthorize.putString("oauth_nonce", oauthNonceAuthorize);
			paramsAuthorize.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
			paramsAuthorize.putString("oauth_timestamp", oauthTimestampAuthorize); 
			paramsAuthorize.putString("oauth_token", oauthToken);
			paramsAuthorize.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
			paramsAuthorize.putString("oauth_signature", sign); 
			// The query carries every signed parameter plus oauth_signature, which is not part of
			// the base string.
			String urlAuthorize = GaeaGameHttpConstant.twitterAuthorizeUrl + "?" + GaeaHttpUtil.encodeUrl(paramsAuthorize);
			// The handler, not this method, decides what to do with the URL. Message.what lets it
			// tell authorize, picture share and status share apart.
			Message msg = new Message();
			msg.what = shareType;
			msg.obj = urlAuthorize;
			GaeaGame.gaeaTwitterHandler.sendMessage(msg);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 1.获取twitter认证需要的request_token
	 * @param context 上下文
	 * @param twitterAuthorize shareType
	 * @param gaeaLoginListener 登录回调，解析request_token失败时通知错误
	 */
	public static void twitterRequestForToken(Context context,final int twitterAuthorize,final IGaeaLoginCenterListener gaeaLoginListener){
		// The progress dialog shown here is dismissed by every RequestTokenListener callback or by
		// the catch below.
		GaeaGameUtil.showProgressDialog(null);
		final String oauthNonce = GaeaGameUtil.RandomString(32);//16,32,Random?
		final String oauthTimestamp = String.valueOf(System.currentTimeMillis()/1000);
		String baseparams = URLEncoder.encode("oauth_consumer_key")+"="+URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter)+"&"+
														URLEncoder.encode("oauth_nonce")+"="+URLEncoder.encode(oauthNonce)+"&"+
														URLEncoder.encode("oauth_signature_method")+"="+URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod)+"&"+
														URLEncoder.encode("oauth_timestamp")+"="+URLEncoder.encode(oauthTimestamp)+"&"+
														URLEncoder.encode("oauth_version")+"="+URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);
		
		String baseString = URLEncoder.encode("GET") + "&" + URLEncoder.encode(GaeaGameHttpConstant.twitterRequestForTokenUrl) + "&" + URLEncoder.encode(baseparams);
		GaeaLog.i(TAG, "twitter request_token baseString = "+baseString);
		// No token exists yet, so the key is the consumer secret followed by an empty token-secret
		// part. For example, consumer secret "cs" gives the key "cs&".
		String key = GaeaConfig.oauthConsumerSecret_twitter+"&";//请求request_token时密钥的组成没有access_token等
		String sign;
		try{
			sign = GaeaGameHMACSHA1.computeHmac(baseString, key);
			GaeaLog.i(TAG, "twitter request_token sign = "+sign);
		
			//HTTPGET请求
			Bundle params = new Bundle();
			// Bundle order does not matter for the request itself. Only the base string above
			// needs sorted parameters.
			params.putString("oauth_consumer_key", GaeaConfig.oauthConsumerKey_twitter);
			params.putString("oauth_nonce", oauthNonce);
			params.putString("oauth_signature", sign);
			params.putString("oauth_signature_method", GaeaGameUnionConfig.oauthSignatureMethod);
			params.putString("oauth_timestamp", oauthTimestamp); 
			params.putString("oauth_version", GaeaGameUnionConfig.oauthVersion);
			
			//发起异步HTTPGET
			GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.twitterRequestForTokenUrl, params, "GET", new RequestTokenListener(twitterAuthorize, gaeaLoginListener));
		}catch (Exception e)
		{
			// A signing failure ends the flow here: the dialog is closed, and the login listener
			// is not told.
			e.printStackTrace();
			GaeaGameUtil.dismissProgressDialog();
		}
	}	
	//2.发布twitter状态
    public static void updateStatus(String paramOauthToken,String paramOauthSecret,String postMessage,final IGaeaCallbackListener iTwitterShareListener){
    	String oauthNonce = GaeaGameUtil.RandomString(32);//16,32,Random?
		String oauthTimestamp = String.valueOf(System.currentTimeMillis()/1000);
		// Unlike the other requests, the status text is signed as a parameter. Since "status"
		// sorts after "oauth_version", it comes last.
		String baseparams = URLEncoder.encode("oauth_consumer_key")+"="+URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter)+"&"+
														URLEncoder.encode("oauth_nonce")+"="+URLEncoder.encode(oauthNonce)+"&"+
														URLEncoder.encode("oauth_signature_method")+"="+URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod)+"&"+
														URLEncoder.encode("oauth_timestamp")+"="+URLEncoder.encode(oauthTimestamp)+"&"+
														URLEncoder.encode("oauth_token")+"="+URLEncoder.encode(paramOauthToken)+"&"+
														URLEncoder.encode("oauth_version")+"="+URLEncoder.encode(GaeaGameUnionConfig.oauthVersion)+"&"+
														URLEncoder.encode("status")+"="+URLEncoder.encode(postMessage).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		
		// Encoding the parameters again turns a literal "~" into "%7E". The replace restores "~",
		// keeping the base string in OAuth encoding.
		String baseString = URLEncoder.encode("POST") + "&" + URLEncoder.encode(GaeaGameHttpConstant.twitterUpdateUrl) + "&" + URLEncoder.encode(baseparams).replace("%7E", "~");
		// Posting uses the access token pair supplied by the caller, so the key is
		// consumerSecret&paramOauthSecret.
		String key = GaeaConfig.oauthConsumerSecret_twitter+"&"+paramOauthSecret;
		String oauth_signature;
		try {
			oauth_signature = GaeaGameHMACSHA1.computeHmac(baseString, key);
			GaeaLog.i(TAG, "statuses/update.json oauth_signature="+oauth_signature);
			// Only the signature and token are percent-encoded in the header. Consumer key,
			// timestamp and nonce go in as generated, and the method and version are written as
			// literals.
			String authorization_header_string = "OAuth oauth_consumer_key" + "=\"" + GaeaConfig.oauthConsumerKey_twitter + "\"" + ","+"oauth_signature_method"+"=\"HMAC-SHA1\"" + "," + "oauth_timestamp" + "=\"" + oauthTimestamp + "\""
					+ ","+"oauth_nonce"+"=\""+ oauthNonce + "\""+ ","+ "oauth_version" + "=\"1.0\""+ ","+"oauth_signature"+"=\""+URLEncoder.encode(oauth_signature)+"\","+"oauth_token"+"=\""+URLEncoder.encode(paramOauthToken)+"\"";
			GaeaLog.i(TAG, "status/update authorization_header_string = "+authorization_header_string);
			
			// The status text is passed separately from the header. The request's outcome reaches
			// the caller through StatusShareListener.
			GaeaGameTwitterUploadStatus.asyncRequestTwitterShare(GaeaGameHttpConstant.twitterUpdateUrl, authorization_header_string,
					postMessage, new StatusShareListener(iTwitterShareListener));

			
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
    }

	public static void updateStatusWithMedia(String paramOauthToken, String paramOauthSecret, String postMessage,
			Bitmap bitmap, final IGaeaCallbackListener iTwitterShareListener) {
		String oauthNonce = GaeaGameUtil.RandomString(32);// 16,32,Random?
		String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String baseparams = URLEncoder.encode("oauth_consumer_key") + "="
				+ URLEncoder.encode(GaeaConfig.oauthConsumerKey_twitter) + "&" + URLEncoder.encode("oauth_nonce")
				+ "=" + URLEncoder.encode(oauthNonce) + "&" + URLEncoder.encode("oauth_signature_method") + "="
				+ URLEncoder.encode(GaeaGameUnionConfig.oauthSignatureMethod) + "&"
				+ URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(oauthTimestamp) + "&"
				+ URLEncoder.encode("oauth_token") + "=" + URLEncoder.encode(paramOauthToken) + "&"
				+ URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(GaeaGameUnionConfig.oauthVersion);

		// Here the status text is not among the signed parameters, so only the oauth_* values go
		// into the base string.
		String baseString = URLEncoder.encode("POST") + "&" + URLEncoder.encode(GaeaGameHttpConstant.twitterUpdateWithMediaUrl) + "&"
				+ URLEncoder.encode(baseparams);
		String key = GaeaConfig.oauthConsumerSecret_twitter + "&" + paramOauthSecret;
		String oauth_signature;
		try {
			oauth_signature = GaeaGameHMACSHA1.computeHmac(baseString, key);
			GaeaLog.i(TAG, "statuses/update.json oauth_signature=" + oauth_signature);
			String authorization_header_string = "OAuth oauth_consumer_key" + "=\""
					+ GaeaConfig.oauthConsumerKey_twitter + "\"" + "," + "oauth_signature_method"
					+ "=\"HMAC-SHA1\"" + "," + "oauth_timestamp" + "=\"" + oauthTimestamp + "\"" + ","
					+ "oauth_nonce" + "=\"" + oauthNonce + "\"" + "," + "oauth_version" + "=\"1.0\""
					+ "," + "oauth_signature" + "=\"" + URLEncoder.encode(oauth_signature) + "\"" + ","
					+ "oauth_token" + "=\"" + URLEncoder.encode(paramOauthToken) + "\"";
			GaeaLog.i(TAG, "status/update authorization_header_string = " + authorization_header_string);

			// The bitmap is sent under the file name "bitmap.png" together with the message.
			GaeaGameTwitterUploadBitmapFile.asyncRequestUpload(GaeaGameHttpConstant.twitterUpdateWithMediaUrl, authorization_header_string,
					postMessage, bitmap, "bitmap.png", new MediaShareListener(iTwitterShareListener));
			
		} catch (GeneralSecurityException e) {
			// Signing or encoding failures reach the caller as error code -1 with the exception
			// message.
			iTwitterShareListener.onError(-1, e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			iTwitterShareListener.onError(-1, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Turns the async request-token reply into the authorize step. Every failure path closes the
	 * dialog and reports "Network error" for "twitter".
	 */
	private static final class RequestTokenListener
		implements IHttpResultListener
	{
		/**
		 * The shareType from twitterRequestForToken, carried through to twitterAuthorizeRequest.
		 */
		final int twitterAuthorize;
		final IGaeaLoginCenterListener gaeaLoginListener;

		RequestTokenListener(int twitterAuthorize, IGaeaLoginCenterListener gaeaLoginListener)
		{
			this.twitterAuthorize = twitterAuthorize;
			this.gaeaLoginListener = gaeaLoginListener;
		}

		public void onFileNotFoundException(FileNotFoundException e)
		{
			GaeaGameUtil.dismissProgressDialog();
			e.printStackTrace();
			this.gaeaLoginListener.onError("twitter", "Network error", "");
		}

		public void onIOException(IOException e)
		{
			GaeaGameUtil.dismissProgressDialog();
			e.printStackTrace();
			this.gaeaLoginListener.onError("twitter", "Network error", "");
		}

		public void onMalformedURLException(MalformedURLException e)
		{
			GaeaGameUtil.dismissProgressDialog();
			e.printStackTrace();
			this.gaeaLoginListener.onError("twitter", "Network error", "");
		}

		public void onComplete(String response) {
			GaeaGameUtil.dismissProgressDialog();
			// Rewrites the form-encoded reply into JSON-like text. For example,
			// "oauth_token=abc&oauth_token_secret=def" becomes
			// {"oauth_token":abc,"oauth_token_secret":def}. This only works while no value
			// contains "=" or "&".
			String postResponse = "{\"" + response + "}";
			postResponse = postResponse.replaceAll("=", "\":");
			postResponse = postResponse.replaceAll("&", ",\"");
			GaeaLog.i("GaeaGameTwitterHttpRequest", "twitterRequestForTokenUrl strResult=" + postResponse);
			try {
				// org.json's lenient tokenizer reads the unquoted values as strings. If a key is
				// missing, getString throws JSONException.
				JSONObject json = new JSONObject(postResponse);
				String oauthToken = json.getString("oauth_token");
				// The secret is stored before the next call, because twitterAuthorizeRequest signs
				// with it.
				GaeaGameTwitterHttpRequest.oauthSecretForRequestToken = json.getString("oauth_token_secret");
				GaeaGameTwitterHttpRequest.twitterAuthorizeRequest(oauthToken, GaeaGameTwitterHttpRequest.oauthSecretForRequestToken, this.twitterAuthorize);
			} catch (JSONException e1) {
				// Also catches a missing oauth_token or oauth_token_secret, which is reported to
				// the login listener as a network error.
				GaeaGameUtil.dismissProgressDialog();
				e1.printStackTrace();
				this.gaeaLoginListener.onError("twitter", "Network error", "");
			}
		}
	}

	/**
	 * Share listener for plain status posts. Success and errors are passed on to the caller; cancel
	 * is ignored.
	 */
	private static final class StatusShareListener
		implements IGaeaCallbackListener
	{
		/**
		 * The caller's listener. Only success and error are forwarded to it.
		 */
		final IGaeaCallbackListener iTwitterShareListener;

		StatusShareListener(IGaeaCallbackListener iTwitterShareListener)
		{
			this.iTwitterShareListener = iTwitterShareListener;
		}

		public void onCancel(String response)
		{
		}

		public void onError(int errorCode, String response)
		{
			this.iTwitterShareListener.onError(errorCode, response);
		}

		public void onSuccess(String response)
		{
			this.iTwitterShareListener.onSuccess(response);
		}
	}

	/**
	 * Share listener for media posts. It passes success and errors on to the caller and logs the
	 * error code and response; cancel is ignored.
	 */
	private static final class MediaShareListener
		implements IGaeaCallbackListener
	{
		final IGaeaCallbackListener iTwitterShareListener;

		MediaShareListener(IGaeaCallbackListener iTwitterShareListener)
		{
			this.iTwitterShareListener = iTwitterShareListener;
		}

		public void onCancel(String response)
		{
		}

		public void onError(int errorCode, String response)
		{
			this.iTwitterShareListener.onError(errorCode, response);
			// Logging happens after the caller's listener has already been called.
			GaeaLog.d("GaeaGameTwitterHttpRequest", "code =" + errorCode + ";response = " + response);
		}

		public void onSuccess(String response)
		{
			this.iTwitterShareListener.onSuccess(response);
		}
	}

}
