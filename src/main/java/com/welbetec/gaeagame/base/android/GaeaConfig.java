/*
 * Holds process-wide SDK configuration in static fields, filled from three sources: the bundled
 * "gaeaconfig.json" asset read by initLocalConfig, the init response parsed by
 * setConfigurationParameters, and an app-config request sent by initOperationConfig whose reply
 * goes to setOperationConfigParam. setInitParameters stores the Context, language and game ID that
 * the later steps use: the request sends getGameID(), and the banner and update paths pass
 * _context on to GaeaGameGaeaLoginNotice and to GaeaGame.GaeaGameHandler. So setInitParameters
 * should run before the network-driven methods. Each JSON section is parsed in its own try block,
 * so one malformed section is logged and skipped while earlier values stay and later sections
 * still parse.
 */
package com.welbetec.gaeagame.base.android;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there is no constructor, so all callers share one set of values for
 * the whole process, and a later parse overwrites what an earlier one stored.
 */
public class GaeaConfig {

    /**
     * Package-visible, non-final tag passed to every GaeaLog call in this class.
     */
    static String TAG = "GaeaCommonConfig";

    private static String _language = "";
    private static String _gameID = "";
    private static String _clientVersion = "";
    /**
     * Null until setInitParameters runs; the banner and update paths hand it to other code as is.
     */
    public static Context _context;
    /**
     * Only setConfigurationParameters sets this, and only to true when gaea_notice.open is 1; no
     * code here sets it back to false.
     */
    private static boolean bannerVisible = false;
    /**
     * A value of 1 makes setConfigurationParameters build the banner from notice_images; a
     * response without gaea_notice.useUnConfig keeps the value from an earlier call.
     */
    private static int useUnConfig_banner = 0;

    /**
     * 公告列表
     */
    private static List<BannerItem> bannerItemList = null;

    /**
     * 平台来源
     */
    public static String platform_source;

    /**
     * 项目id
     */
    public static String game_id;

    /**
     * 服务器产品id
     */
    public static String developer_product_id;

    //************  登录注册  ************
    public static final int GAEA_LOGIN_TYPE_GOOGLE = 1;

    /**
     * The login type values 1, 2, 4, 8 (guest) and 16 are distinct powers of two, so they can be
     * OR-ed into one int without overlap.
     */
    public static final int GAEA_LOGIN_TYPE_FACEBOOK = 2;

    public static final int GAEA_LOGIN_TYPE_TWITTER = 4;

    public static final int GAEA_LOGIN_TYPE_GAEA = 16;

    //************ GUEST 的值 ************
    public static final int GAEA_LOGIN_TYPE_GUEST = 8;

    /**
     * 用户协议url
     */
    private static String userAgreementURL = "";

    /**
     * 隐私政策url
     */
    private static String privacyPolicyURL = "";

    /**
     * 登录按钮选项
     */
    public static int loginTypeOptions = 0x00;

    /**
     * 是否接受隐私政策
     */
    private static int accept_privacy = 0;

    /**
     * 浮动按钮
     */
    private static int assistiveTypeOptions = 0x00;

    /**
     * 论坛地址
     */
    private static String forumURL = "";

    /**
     * 礼包地址
     */
    private static String packageURL = "";


    /**
     * 是否为强制更新
     */
    private static boolean forcedUpdate = false;

    /**
     * 更新渠道
     */
    public static String updateChannel;

    /**
     * 最新版本号
     */
    private static String latestVersion = "";

    /**
     * update url
     */
    public static String down_url;

    /**
     * cs网址
     */
    private static String cs_email = "";

    /**
     * banner关闭按钮 = 0：显示关闭按钮；= 1：不显示
     */
    private static int notice_webclose_disable = 0;

    /**
     * banner外部浏览器打开 = 0：webview展示  = 1：外部浏览器打开
     */
    private static int notice_browser_open = 0;

    /**
     * 浮动按钮webview关闭按钮 = 0：显示关闭按钮；= 1：不显示
     */
    private static int float_webclose_disable = 0;

    /**
     * 浮动按钮webview展示 = 0：webview展示  = 1：外部浏览器打开
     */
    private static int float_browser_open = 0;

    /**
     * 个人中心webview关闭按钮 = 0：显示关闭按钮；= 1：不显示
     */
    private static int uc_webclose_disable = 0;

    /**
     * 个人中心webview展示 = 0：webview展示  = 1：外部浏览器打开
     */
    private static int uc_browser_open = 0;

    /**
     * 分享链接url
     */
    public static String shareLinkUrl = GaeaConfig.GAEA_SHARE_LINK_URL;
    /**
     * A compile-time constant, so the shareLinkUrl initializer above gets this value even though
     * the declaration comes later; initLocalConfig replaces shareLinkUrl when the facebook section
     * has "shareLinkUrl".
     */
    public static final String GAEA_SHARE_LINK_URL = "http://passport.example/agreement/facebook";

    /**
     * facebook Share Activity name
     */
    public static String INS_SHAREACTIVITY_NAME = "";

    /**
     * Written by the matching update_* section in setConfigurationParameters and by gaea_version
     * in setOperationConfigParam, so whichever runs last wins; getLatestVersion returns the
     * private latestVersion field, not this one.
     */
    public static String latest_version;

    /**
     * google key
     */
    public static String google_play_key;

    /**
     * onestore key
     */
    public static String onestore_pay_key;

    /**
     * 支付通道
     */

    public static int pay_channel_id = 0;

    /**
     * twitter consumer key
     */
    public static String oauthConsumerKey_twitter;

    /**
     * twitter oauthConsumerSecret
     */
    public static String oauthConsumerSecret_twitter;

    /**
     * twitter callback url
     */
    public static String oauthCallback_twitter;

    /**
     * facebook app id
     */
    public static String AppId_fb;

    /**
     * facebook app secret
     */
    public static String APPSecret_fb;

    /**
     * facebook app token key
     */
    public static String ADKey_fb;

    /**
     * facebook callback url
     */
    public static String callbackurl_fb;

    /**
     * google client id
     */
    public static String clientId = null;

    /**
     * google URIscheme
     */
    public static String URIScheme = null;

    /**
     * Defaults to 1 and is replaced only by "pay"."pay_channel" in the local asset; pay_channel_id
     * is separate and comes from the top-level "pay_channel_id" key.
     */
    public static int PAY_CHANNEL = 1;

    public static final String PLATFORM_SOURCE_OVEASEAS="overseas";

    public static final String PLATFORM_SOURCE_BURNINGGAME="burninggame";

    /**
     * appflyer key
     */
    public static String Appflyer_Dev_Key = "";

    /**
     * The keys of the last android_product_id parsed.
     */
    public static ArrayList<String> GAEASkuItems = new ArrayList<>();

    /**
     * Replaced as a whole by each android_product_id parse, mapping each product key to its string
     * value; GAEASkuItems holds the same keys.
     */
    public static Map<String, String> payPromptMap = new HashMap<>();

    /**
     * Holds the raw string from an update section, for example "1"; isForcedUpdate reads the
     * boolean forcedUpdate field instead.
     */
    public static String forced_update = "0";

    /**
     * Stays "" unless an update section carries "marketPkg".
     */
    public static String marketPkg = "";


    /**
     * True only after a gaea_notice with open = 1; it does not consider whether any banner items
     * were built.
     */
    public static boolean isBannerVisible() {
        return bannerVisible;
    }

    public static List<BannerItem> getBannerItemList() {
        return bannerItemList;
    }

    public static int getWebCloseDisable() {
        return notice_webclose_disable;
    }

    public static int getBrowserOpen() {
        return notice_browser_open;
    }

    public static int getFloatWebCloseDisable() {
        return float_webclose_disable;
    }

    public static int getFloatBrowserOpen() {
        return float_browser_open;
    }

    public static int getUcWebCloseDisable() {
        return uc_webclose_disable;
    }

    public static int getUcBrowserOpen() {
        return uc_browser_open;
    }


    /**
     * loginTypeOptions is public as well, so code elsewhere can change it without going through
     * this getter.
     */
    public static int getLoginTypeOptions() {
        return loginTypeOptions;
    }

    public static int getAccept_privacy() {
        return accept_privacy;
    }

    public static int getAssistiveTypeOptions() {
        return assistiveTypeOptions;
    }

    public static String getLanguage() {
        return _language;
    }

    public static String getGameID() {
        return _gameID;
    }

    public static String getClientVersion() {
        return _clientVersion;
    }

    /**
     * Returns null if setInitParameters has not run yet.
     */
    public static Context getContext() {
        return _context;
    }

    public static String getUserAgreementURL() {
        return userAgreementURL;
    }

    public static String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public static String getForumURL() {
        return forumURL;
    }

    public static String getPackageURL() {
        return packageURL;
    }

    public static boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    public static String getCs_email() {
        return cs_email;
    }


    /**
     * Reads the asset once and copies values into the static fields; a missing asset or invalid
     * JSON is logged, and every field keeps its default.
     */
    public static void initLocalConfig(Context context) {
        try {
            GaeaLog.i(TAG, "开始解析本地配置项");
            InputStream is = context.getAssets().open("gaeaconfig.json");
            // The buffer is sized from available() and filled by a single read, so the whole asset
            // is expected to arrive in one call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // new String(buffer) decodes with the platform default charset, which on Android is
            // UTF-8.
            String jsonString = new String(buffer);
            JSONObject config = new JSONObject(jsonString);
            try {
                // optString returns "" and optInt returns 0 for an absent key, so a missing
                // game_id gives "" rather than an exception.
                platform_source = config.optString("platform_source");
                game_id = config.optString("game_id");
                developer_product_id = config.optString("developer_product_id");
                pay_channel_id = config.optInt("pay_channel_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isNull is true both for an absent key and for an explicit JSON null, so
            // "googlesignin": null is skipped like a missing section.
            if (!config.isNull("googlesignin")) {
                try {
                    JSONObject googlesignin = config.getJSONObject("googlesignin");
                    GaeaLog.i(TAG, "开始解析googlelogin");
                    // getString throws on a missing key, so a section with "clientid" but no
                    // "reversed_clientid" sets clientId and leaves URIScheme at null.
                    clientId = googlesignin.getString("clientid");
                    GaeaLog.i(TAG, clientId);
                    URIScheme = googlesignin.getString("reversed_clientid");
                    GaeaLog.i(TAG, URIScheme);
                } catch (Exception e) {
                    e.getStackTrace();
                    GaeaLog.e(TAG, e.getMessage());
                }
            }
            if (!config.isNull("facebook")) {
                try {
                    GaeaLog.i(TAG, "FacebookSdk sdkInitialize:");
                    JSONObject facebook = config.getJSONObject("facebook");
                    if (!facebook.isNull("key")) {
                        AppId_fb = facebook.getString("key");
                        GaeaLog.i(TAG, "facebook_appid:"+AppId_fb);
                    }
                    if (!facebook.isNull("secret")) {
                        APPSecret_fb = facebook.getString("secret");
                        GaeaLog.i(TAG, "facebook_APPSecret loaded");
                    }
                    // ADKey_fb is filled from the same "key" entry as AppId_fb, so after this
                    // block the two hold equal values whenever "key" is present.
                    if (!facebook.isNull("key")) {
                        ADKey_fb = facebook.getString("key");
                        GaeaLog.i(TAG, "facebook_ADKey:"+ADKey_fb);
                    }
                    // Uses has() instead of isNull, so a key that is present with a JSON null
                    // value is not skipped here.
                    if (facebook.has("shareLinkUrl")) {
                        shareLinkUrl = facebook.getString("shareLinkUrl");
                    }
                    if (!facebook.isNull("callback")) {
                        callbackurl_fb = facebook.getString("callback");
                        GaeaLog.i(TAG, "facebook_callbackurl:"+callbackurl_fb);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    GaeaLog.e(TAG, e.getMessage());
                }
            }
            if (!config.isNull("twitter")) {
                try {
                JSONObject twitter = config.getJSONObject("twitter");
                // The three getString calls run in order; if "secret" is missing, the key is set
                // but the secret and callback keep their earlier values.
                oauthConsumerKey_twitter = twitter.getString("key");
                oauthConsumerSecret_twitter = twitter.getString("secret");
                oauthCallback_twitter = twitter.getString("callback");
                    GaeaLog.i(TAG, "oauthConsumerKey_twitter:"+oauthConsumerKey_twitter);
                    GaeaLog.i(TAG, "oauthConsumerSecret_twitter loaded");
                    GaeaLog.i(TAG, "oauthCallback_twitter:"+oauthCallback_twitter);
                } catch (Exception e) {
                    e.getStackTrace();
                    GaeaLog.e(TAG, e.getMessage());
                }
            }

            if (!config.isNull("pay")) {
                try {
                    JSONObject payobj = config.getJSONObject("pay");
                    // getInt throws when "pay_channel" is missing or not numeric, which is caught
                    // below and leaves PAY_CHANNEL at 1.
                    PAY_CHANNEL = payobj.getInt("pay_channel");
                    GaeaLog.i(TAG, "pay_channel:"+PAY_CHANNEL);
                } catch (Exception e) {
                    e.getStackTrace();
                    GaeaLog.e(TAG, e.getMessage());
                }
            }

            if (!config.isNull("googleplay")) {
                try {
                    JSONObject googleplay = config.getJSONObject("googleplay");
                    google_play_key = googleplay.getString("key");
                    GaeaLog.i(TAG, "google_play_key:"+google_play_key);
                } catch (Exception e) {
                    e.getStackTrace();
                    GaeaLog.e(TAG, e.getMessage());
                }
            }

            if (!config.isNull("onestore")) {
                try {
                    JSONObject onestore = config.getJSONObject("onestore");
                    onestore_pay_key = onestore.getString("key");
                    GaeaLog.i(TAG, "onestore_key:"+onestore_pay_key);
                } catch (Exception e) {
                    GaeaLog.e(TAG, e.getMessage());
                }
            }

            if (!config.isNull("appsFlyer")) {
                try {
                    JSONObject appsFlyer = config.getJSONObject("appsFlyer");
                    Appflyer_Dev_Key = appsFlyer.getString("DevKey");
                    GaeaLog.i(TAG, "appsflyer_key:"+Appflyer_Dev_Key);
                } catch (Exception e) {
                    e.getStackTrace();
                    GaeaLog.e(TAG, e.getMessage());
                }
            }
        } catch (IOException e) {
            GaeaLog.e(TAG, e.toString());
        } catch (JSONException e) {
            GaeaLog.e(TAG, e.toString());
        }
    }

    public static void setInitParameters(Context context, String language, String gameID) {
        _context = context;
        _language = language;
        _gameID = gameID;
        // String.valueOf turns a null version name into the text "null" instead of failing at
        // trim(), so _clientVersion is never null after this call.
        _clientVersion = String.valueOf(GaeaGameUtil.getVersionName(context)).trim();
    }

    /**
     * 设置配置项参数
     *
     * @param json json
     */
    public static boolean setConfigurationParameters(JSONObject json) {
        // Returns false only for a null argument or an exception that escapes every inner handler;
        // sections that fail on their own are logged and the method still returns true. Fields
        // whose keys are missing keep their earlier values rather than being reset.
        JSONObject obj;
        GaeaLog.d(TAG, "开始解析 init数据");
        GaeaLog.i(TAG, "开始解析 init数据" + json);
        try {
            // A null argument takes the else branch and returns false without touching any field.
            if (json != null && json instanceof JSONObject) {
                if (!json.isNull("gaea_notice")) {
                    try {
                        JSONObject gaea_notice = json.getJSONObject("gaea_notice");
                        if (gaea_notice != null) {
                            if (!gaea_notice.isNull("open")) {
                                int open = gaea_notice.getInt("open");
                                GaeaLog.i(TAG, "gaea_notice ===> " + open);
                                // Any other value of open leaves bannerVisible unchanged, so one
                                // response with open = 1 keeps it true for later calls.
                                if (open == 1) {
                                    bannerVisible = true;
                                }
                            }

                            if (!gaea_notice.isNull("close_disable")) {
                                // Reading with getString and then parseInt accepts both "1" and 1;
                                // a non-numeric value throws NumberFormatException, and the catch
                                // below then skips browser_open and useUnConfig for this response.
                                notice_webclose_disable = Integer.parseInt(gaea_notice.getString("close_disable"));
                                GaeaLog.i(TAG, "close_disable ===> " + notice_webclose_disable);
                            }
                            if (!gaea_notice.isNull("browser_open")) {
                                notice_browser_open = Integer.parseInt(gaea_notice.getString("browser_open"));
                                GaeaLog.i(TAG, "browser_open ===> " + notice_browser_open);
                            }

                            if (!gaea_notice.isNull("useUnConfig")) {
                                useUnConfig_banner = gaea_notice.getInt("useUnConfig");
                                GaeaLog.i(TAG, "useUnConfig_banner ===> " + useUnConfig_banner);
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, e.getMessage());
                    }
                }

                // Checked after the gaea_notice block, so the flag from this response decides, or
                // the one kept from an earlier call if this response had none.
                if (useUnConfig_banner == 1) {
                    JSONObject imageURLJson = null;
                    JSONObject imageLinkJson = null;
                    try {
                        if (!json.isNull("notice_images")) {
                            imageURLJson = json.getJSONObject("notice_images");
                        }
                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    try {
                        if (!json.isNull("notice_image_links")) {
                            imageLinkJson = json.getJSONObject("notice_image_links");
                        }
                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    GaeaLog.i(TAG, "imageURLJson: " + imageURLJson);
                    GaeaLog.i(TAG, "imageLinkJson: " + imageLinkJson);
                    // The own banner is built only when notice_images is a non-empty object;
                    // imageLinkJson may still be null and is passed as is.
                    if (imageURLJson != null && imageURLJson.length() > 0) {
                        GaeaGameGaeaLoginNotice.initOwnBanner(_context, imageURLJson, imageLinkJson);
                    }
                }

                if (!json.isNull("other")) {
                    try {
                        GaeaLog.i(TAG, "other:");
                        obj = json.getJSONObject("other");
                        if (!obj.isNull("cs_email")) {
                            GaeaLog.i(TAG, "cs_email:"+obj.getString("cs_email"));
                            cs_email = obj.getString("cs_email");
                        }
                        if (!obj.isNull("loginbtn_ext")) {
                            loginTypeOptions = obj.getInt("loginbtn_ext");
                        }

                        // The "_txt" key takes priority; the plain key is read only when the
                        // "_txt" key is absent or null, and if both are missing the earlier URL
                        // stays.
                        if (!obj.isNull("user_agreement_txt")) {
                            userAgreementURL = obj.getString("user_agreement_txt");
                        } else if (!obj.isNull("user_agreement")) {
                            userAgreementURL = obj.getString("user_agreement");
                        }
                        if (!obj.isNull("privacy_policy_txt")) {
                            privacyPolicyURL = obj.getString("privacy_policy_txt");
                        } else if (!obj.isNull("privacy_policy")) {
                            privacyPolicyURL = obj.getString("privacy_policy");
                        }

                        // getInt throws on a non-numeric value, which jumps to the catch and
                        // leaves accept_privacy unchanged.
                        if (!obj.isNull("accept_privacy")) {
                            accept_privacy = obj.getInt("accept_privacy");
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, e.getMessage());
                    }
                }
                //浮动按钮内容
                if (!json.isNull("FloatBtnConfig")) {
                    try {
                        JSONObject FloatBtnConfig = json.getJSONObject("FloatBtnConfig");

                        if (FloatBtnConfig != null) {
                            if (!FloatBtnConfig.isNull("floatbtn_ext")) {
                                assistiveTypeOptions = FloatBtnConfig.getInt("floatbtn_ext");
                            }

                            if (!FloatBtnConfig.isNull("package_url")) {
                                packageURL = FloatBtnConfig.getString("package_url");
                            }
                            if (!FloatBtnConfig.isNull("forum_url")) {
                                forumURL = FloatBtnConfig.getString("forum_url");
                            }

                            if (!FloatBtnConfig.isNull("close_disable")) {
                                // Same string-then-parseInt reading as for gaea_notice; a bad
                                // close_disable also skips browser_open in this section.
                                float_webclose_disable = Integer.parseInt(FloatBtnConfig.getString("close_disable"));
                                GaeaLog.i(TAG, "close_disable ===> " + float_webclose_disable);
                            }
                            if (!FloatBtnConfig.isNull("browser_open")) {
                                float_browser_open = Integer.parseInt(FloatBtnConfig.getString("browser_open"));
                                GaeaLog.i(TAG, "browser_open ===> " + float_browser_open);
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, e.getMessage());
                    }
                }
                if (!json.isNull("user_center")) {
                    try {
                        JSONObject user_center = json.getJSONObject("user_center");
                        if (user_center != null) {
                            if (!user_center.isNull("close_disable")) {
                                // A non-numeric close_disable throws here and leaves
                                // uc_browser_open unread for this response.
                                uc_webclose_disable = Integer.parseInt(user_center.getString("close_disable"));
                                GaeaLog.i(TAG, "uc_webclose_disable ===> " + uc_webclose_disable);
                            }
                            if (!user_center.isNull("browser_open")) {
                                uc_browser_open = Integer.parseInt(user_center.getString("browser_open"));
                                GaeaLog.i(TAG, "uc_browser_open ===> " + uc_browser_open);
                            }
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, e.getMessage());
                    }
                }

                //配置项商品信息
                if (!json.isNull("android_product_id")) {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        JSONObject products = json.getJSONObject("android_product_id");
                        // The map is parsed before the key list is cleared, so if Gson throws,
                        // both payPromptMap and GAEASkuItems keep their previous contents.
                        payPromptMap = gson.fromJson(products.toString(), type);
                        GaeaLog.i(TAG, "开始解析android_product_id");
                        Iterator<?> productIds = products.keys();
                        GAEASkuItems.clear();
                        // Adds keys in the JSONObject's iteration order; for example
                        // {"sku_a":"x","sku_b":"y"} yields the list [sku_a, sku_b].
                        while (productIds.hasNext()) {
                            String key = productIds.next().toString();
                            GaeaLog.i(TAG, "商品Item：" + key);
                            GAEASkuItems.add(key);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, e.getMessage());
                    }
                }

                //update
                try {
                    Iterator<?> keys = json.keys();
                    // The section name comes from the manifest meta-data "gata_channel": with
                    // spaces removed and lower-cased, "Play Store" becomes "update_playstore"; an
                    // empty or missing value falls back to "update_gaea".
                    updateChannel = GameUtils.getApplicationMetaData(_context, "gata_channel");
                    if (!TextUtils.isEmpty(updateChannel)) {
                        updateChannel = "update_" + updateChannel.replaceAll(" ", "").toLowerCase();
                    } else {
                        updateChannel = "update_gaea";
                    }

                    // Scans the top-level keys for an exact match with updateChannel; keys in a
                    // JSONObject are unique, so at most one section is handled, and only when its
                    // useUnConfig is 1.
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (key.equals(updateChannel)) {
                            GaeaLog.i(TAG, "upadte_channel："+key);
                            JSONObject jsonObject = json.getJSONObject(key);
                            if (jsonObject.has("useUnConfig") && jsonObject.getInt("useUnConfig") == 1) {
                                if (jsonObject.has("latest_version")) {
                                    latest_version = jsonObject.getString("latest_version");
                                    GaeaLog.i(TAG, "latest_version:"+latest_version);
                                }
                                if (jsonObject.has("down_url")) {
                                    down_url = jsonObject.getString("down_url");
                                    GaeaLog.i(TAG, "down_url:"+down_url);
                                }
                                if (jsonObject.has("marketPkg")) {
                                    marketPkg = jsonObject.getString("marketPkg");
                                    GaeaLog.i(TAG, "marketPkg:"+marketPkg);
                                }
                                if (jsonObject.has("forced_update")) {
                                    forced_update = jsonObject.getString("forced_update");
                                    GaeaLog.i(TAG, "forced_update:"+forced_update);
                                }
                                // Message what = 6 carries _context to GaeaGame.GaeaGameHandler;
                                // it is sent even when none of the four update keys were present.
                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = _context;
                                GaeaGame.GaeaGameHandler.sendMessage(msg);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception here, for example a non-object update section, is logged.
                    // Parsing continues with "ins".
                    e.getStackTrace();
                    GaeaLog.e(TAG, e.getMessage());
                }


                // A missing "ins_share" keeps the earlier INS_SHAREACTIVITY_NAME, which is still
                // logged.
                if (!json.isNull("ins")) {
                    try {
                        JSONObject ins = json.getJSONObject("ins");
                        if (!ins.isNull("ins_share")) {
                            INS_SHAREACTIVITY_NAME = ins.getString("ins_share");
                        }
                        GaeaLog.i(TAG, "INS_SHAREACTIVITY_NAME : " + INS_SHAREACTIVITY_NAME);
                    } catch (Exception e) {
                        e.getStackTrace();
                        GaeaLog.e(TAG, e.getMessage());
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // An exception that escapes every inner handler is logged at info level, and the
            // method returns false. Fields already set in this call stay set.
            GaeaLog.i(TAG, "JSONException :" + e.getMessage());
            return false;
        }
        return true;
    }

    public static void initOperationConfig() {
        // The TreeMap keeps keys in sorted order (configStr before gameId) when they are passed to
        // signParam; the gameId is whatever setInitParameters stored, or "" before that.
        Map<String, String> params = new TreeMap<>();
        params.put("gameId", getGameID());
        params.put("configStr", "banner,update");
        GaeaGameNetUtils.asyncRequest(GameURL.getAppConfigURL(), GaeaGameNetUtils.signParam(params), "POST", new IResultListener() {
            @Override
            public void onComplete(GaeaResponse gaeaResponse) {
                try {
                    GaeaLog.i(TAG, gaeaResponse.toString());
                    Object object = gaeaResponse.getData();
                    // Only a successful response with non-null data is applied; data that is not a
                    // JSONObject fails the cast, and the catch below logs it.
                    if (gaeaResponse.getSuccess() && object != null) {
                        setOperationConfigParam((JSONObject) gaeaResponse.getData());
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    GaeaLog.exception(TAG, e);
                }
            }

            @Override
            public void onIOException(IOException e) {
                e.getStackTrace();
                GaeaLog.exception(TAG, e);
            }
        });
    }

    /**
     * The argument must be non-null, because isNull is called on it before any try block; the
     * request callback only passes non-null data.
     */
    static void setOperationConfigParam(JSONObject json) {
        //banner
        if (!json.isNull("banner")) {
            try {
                String bannerStr = json.getString("banner");
                GaeaLog.i(TAG, "bannerStr = " + bannerStr);
                // An empty banner string is skipped, so no operation banner is built from it.
                if (!TextUtils.isEmpty(bannerStr)) {
                    GaeaGameGaeaLoginNotice.initOperationBanner(_context, bannerStr);
                }
            } catch (Exception e) {
                e.getStackTrace();
                GaeaLog.e(TAG, e.getMessage());
            }
        }

        //update
        if (!json.isNull("gaea_version")) {
            try {
                JSONObject jsonObject = json.getJSONObject("gaea_version");
                // An empty gaea_version object is skipped, so no update fields are written and no
                // handler message is sent.
                if (jsonObject.length() > 0 && !jsonObject.equals("0")) {
                    if (jsonObject.has("latest_version")) {
                        latest_version = jsonObject.getString("latest_version");
                        GaeaLog.i(TAG, "latest_version:"+latest_version);
                    }
                    if (jsonObject.has("down_url")) {
                        down_url = jsonObject.getString("down_url");
                        GaeaLog.i(TAG, "down_url:"+down_url);
                    }
                    if (jsonObject.has("marketPkg")) {
                        marketPkg = jsonObject.getString("marketPkg");
                        GaeaLog.i(TAG, "marketPkg:"+marketPkg);
                    }
                    if (jsonObject.has("forced_update")) {
                        forced_update = jsonObject.getString("forced_update");
                    }
                    // Sends the same what = 6 message as the update path in
                    // setConfigurationParameters, so if both paths run, the handler gets two
                    // messages.
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = _context;
                    GaeaGame.GaeaGameHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.getStackTrace();
                GaeaLog.e(TAG, e.getMessage());
            }
        }
    }
}
