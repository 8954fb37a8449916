/*
 * Builds every SDK server address from one host read from the manifest meta-data. initGameURLHost
 * stores the host and also fills the static provider endpoints of GaeaGameHttpConstant, while the
 * getters here join the host with a fixed path at each call. initGameURLHost needs GaeaConfig's
 * context and must run before any of these URLs is used.
 */
package com.welbetec.gaeagame.base.android.constant;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * URLs of the SDK server. The host is the manifest meta-data "gaea_server_url", read at init.
 */
public class GameURL {
	private static final String TAG = "GameURL";
	/**
	 * Stays "" until initGameURLHost runs, so a getter called earlier returns only its path, such
	 * as "/sdk/init".
	 */
	private static String host = "";

	public static void initGameURLHost() {
		String url = GameUtils.getApplicationMetaData(GaeaConfig.getContext(), "gaea_server_url");
		// Trailing slashes are stripped so each join gives one slash: a value ending in "//"
		// followed by "/sdk/init" leaves a single "/". A missing value gives "" and relative
		// paths.
		host = url == null ? "" : url.replaceAll("/+$", "");
		GaeaLog.i(TAG, "host: " + host);
		GaeaGameHttpConstant.twitterRequestForTokenUrl = host + "/twitter/oauth/request_token";
		GaeaGameHttpConstant.twitterAuthorizeUrl = host + "/twitter/oauth/authorize";
		GaeaGameHttpConstant.twitterAccessTokenUrl = host + "/twitter/oauth/access_token";
		GaeaGameHttpConstant.twitterUpdateUrl = host + "/twitter/1.1/statuses/update.json";
		GaeaGameHttpConstant.twitterUpdateWithMediaUrl = host + "/twitter/1.1/statuses/update_with_media.json";
		GaeaGameHttpConstant.fb_Token = host + "/facebook/dialog/oauth?";
		GaeaGameHttpConstant.fb_ACCESS_TOKEN = host + "/facebook/oauth/access_token";
		GaeaGameHttpConstant.fb_USER_INFO = host + "/facebook/me";
		GaeaGameHttpConstant.requestForUserInfo = host + "/google/userinfo";
	}

	public static String getInitURL() {
		return host + "/sdk/init";
	}

	public static String getAppConfigURL() {
		return host + "/sdk/config";
	}

	public static String getUserCenterURL() {
		return host + "/sdk/usercenter";
	}

	public static String getLoginURL() {
		return host + "/account/login";
	}

	public static String getRegisterURL() {
		return host + "/account/register";
	}

	public static String getSocialLoginURL() {
		return host + "/account/sociallogin";
	}

	public static String getResetPasswordURL() {
		return host + "/account/resetpassword";
	}

	public static String getCreateOrderURL() {
		return host + "/pay/createorder";
	}

	public static String geGoodInfoURL() {
		return host + "/pay/goodinfo";
	}

	public static String getGooglePaymentURL() {
		return host + "/pay/googlepayment";
	}
}
