package com.welbetec.gaeagame.base.android.constant;

/**
 * Endpoints of the sign-in providers that the SDK calls itself. GameURL.initGameURLHost sets them
 * at init; until then they are empty.
 */
public class GaeaGameHttpConstant {

	/**
	 * These stay "" until GameURL.initGameURLHost runs, so read them only after init.
	 */
	public static String twitterRequestForTokenUrl = "";
	public static String twitterAuthorizeUrl = "";
	public static String twitterAccessTokenUrl = "";
	public static String twitterUpdateUrl = "";
	public static String twitterUpdateWithMediaUrl = "";

	/** Facebook OAuth dialog; ends in "?" so encoded params can follow. */
	public static String fb_Token = "";
	public static String fb_ACCESS_TOKEN = "";
	public static String fb_USER_INFO = "";

	/** Google user info, answering id and name for an access token. */
	public static String requestForUserInfo = "";
}
