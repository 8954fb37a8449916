/*
 * Holds static channel names, OAuth signing settings and the analytics tracking channel. Every
 * field except the final integer flag is public and non-final, so any caller can reassign it at
 * runtime.
 */
package com.welbetec.gaeagame.base.android.adstrack;

public class GaeaGameUnionConfig {
    public static String segment = "DefaultUnionConfig";
    public final static int RsaORNot = 0;
    public static String googleauth_channel = "googleauth";
    public static String googleplay_channel = "googleplay";
    public static String facebook_channel = "facebook";
    public static String twitter_channel = "twitter";
    public static String oauthSignatureMethod = "HMAC-SHA1";
    public static String oauthVersion = "1.0";
    //应用追踪数据分析渠道
    public static String mat_channel = "appsFlyer";
}
