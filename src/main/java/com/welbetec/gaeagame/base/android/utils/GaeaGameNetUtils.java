/*
 * Sends HTTP requests on a new thread for each call and reports the result through listener
 * callbacks. It also builds signed parameter maps and GET URLs. signParam merges a shared, lazily
 * built map of common client fields with the caller's fields. It joins the non-empty fields in key
 * order and adds an MD5 "sign" over that string plus NetConstant's key. getGetUrl and
 * getUcUrlParams encode the signed map as a query string; getUcUrlParams first adds the user's
 * loginToken.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.constant.NetConstant;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.lib.http.GaeaHttpUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GaeaGameNetUtils {

    private static final String TAG = "NetUtils";
    /**
     * getCommonParametersInstance fills this once and caches it, so language and client version
     * keep the values they had at that moment. Later GaeaConfig changes are seen only if this
     * field is set back to null.
     */
    public static Map<String ,String> commonParametersInstance = null;


    /**
     * Use exception callback interface
     * @param httpUrl
     * @param parameters
     * @param httpMethod
     * @param listener
     */
    public static void asyncRequest(final String httpUrl, Bundle parameters, final String httpMethod,
                                    final IHttpResultListener listener) {

        String handleUrl;

        // For these three URLs the Bundle is sent as given. Any other URL gets gameVersionCode
        // written into the caller's own Bundle. Both branches keep the URL unchanged.
        if (httpUrl.equals(GaeaGameHttpConstant.twitterRequestForTokenUrl) ||
                httpUrl.equals(GaeaGameHttpConstant.twitterAuthorizeUrl) ||
                httpUrl.equals(GaeaGameHttpConstant.twitterAccessTokenUrl)){
            handleUrl = httpUrl;
        }else {
            handleUrl = httpUrl;
            parameters.putString("gameVersionCode",
                    GaeaConfig.getClientVersion());
        }

        // Only the empty string is rejected here; a null httpUrl has already thrown at equals
        // above.
        if (handleUrl.equals("")) {
            GaeaLog.d(TAG, "Async request url is empty.");
            return;
        } else {
            final String url = handleUrl;
            final String method = httpMethod;
            final Bundle params = parameters;

            Thread requestThread = new Thread() {
                @Override
                public void run() {
                    // prepare gives this thread a Looper, so callbacks can create Handlers on it.
                    // loop at the end then blocks, and the thread keeps running after the callback
                    // until its Looper is quit.
                    Looper.prepare();
                    String response = "";
                    try {
                        response = GaeaHttpUtil.openUrl(url, method, params, "");
                        // onComplete runs on this background thread, so a listener must post any
                        // UI work itself.
                        listener.onComplete(response);

                    } catch (FileNotFoundException e) {
                        // Both FileNotFoundException and MalformedURLException extend IOException,
                        // so their catches must come before the IOException catch to reach their
                        // own callbacks. A RuntimeException is not caught and ends the thread
                        // without any callback.
                        GaeaLog.d(TAG, "onFileNotFoundException:" + e.getMessage());

                        listener.onFileNotFoundException(e);
                    } catch (MalformedURLException e) {
                        GaeaLog.d(TAG, "MalformedURLException:" + e.getMessage());
                        listener.onMalformedURLException(e);

                    }
                    // except IOException exception
                    catch (IOException e) {
                        GaeaLog.d(TAG, "IOException:" + e.getMessage());
                        listener.onIOException(e);
                    }

                    Looper.loop();
                }

            };
            requestThread.start();
        }
    }

    /**
     * Use GaeaResponse as the callback interface
     *
     * @param httpUrl
     * @param params
     * @param httpMethod
     * @param listener
     */
    public static void asyncRequest(final String httpUrl, Map<String, String> params, final String httpMethod,
                                    final IResultListener listener) {
        if (httpUrl.equals("")) {
            GaeaLog.d(TAG, "Async request url is empty.");
            return;
        } else {
            final String url = httpUrl;
            final String method = httpMethod;
            final Map<String, String> requestParameters = params;

            Thread requestThread = new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    String response = "";
                    try {
                        response = GaeaHttpUtil.openUrl(url, method, requestParameters, "");
                        GaeaLog.d(TAG, "response: " + response);
                        // Wraps the raw response body in a GaeaResponse before it is handed to the
                        // listener.
                        GaeaResponse gaeaResponse = new GaeaResponse(response);
                        listener.onComplete(gaeaResponse);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        GaeaLog.e(TAG, "onFileNotFoundException:" + e.getMessage());
                        // All three failures end in onIOException. First, a toast with the
                        // "network_error" text plus the exception message is posted through
                        // ShowLongInfo to the UI thread of GaeaConfig's Activity.
                        GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error") + ","
                                + e.getMessage());
                        listener.onIOException(e);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        GaeaLog.e(TAG, "MalformedURLException:" + e.getMessage());
                        GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error") + ","
                                + e.getMessage());
                        listener.onIOException(e);

                    }
                    // except IOException exception
                    catch (IOException e) {
                        e.printStackTrace();
                        GaeaLog.e(TAG, "IOException:" + e.getMessage());
                        GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error") + ","
                                + e.getMessage());
                        listener.onIOException(e);
                    } finally {

                        if (false) {
                            IOException e =null;
                            GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil.resIdtoString("network_error") + "," + e.getMessage());
                            listener.onIOException(e);
                        }
                    }

                    Looper.loop();
                }

            };
            requestThread.start();
        }
    }

    private static Map<String ,String> getCommonParametersInstance() {
        // The check-then-create runs without a lock, so two threads calling at once can each build
        // a map, and the last one assigned wins.
        if (commonParametersInstance == null) {
            commonParametersInstance = new TreeMap<String, String>();
            commonParametersInstance.put("channel", NetConstant.GAEA_CHANNEL);
            commonParametersInstance.put("language", GaeaConfig.getLanguage());
            commonParametersInstance.put("clientOs", "Android");
            commonParametersInstance.put("sdkVersion", "2.1.0");
            commonParametersInstance.put("clientVersion", GaeaConfig.getClientVersion());
        }
        return commonParametersInstance;
    }

    public static String getGetUrl (String baseUrl, Map<String, String> params){
        return baseUrl + "?" +GaeaHttpUtil.encodeUrl(signParam(params));
    }

    /**
     * A null map is replaced with a new TreeMap. A map passed in by the caller is changed in place
     * by the loginToken put.
     */
    public static String getUcUrlParams(String url, Map<String, String> params) {
        if (params == null) {
            params = new TreeMap<String, String>();
        }
        params.put("loginToken", GaeaUser.getInstance().loginToken);
        return url + "?" + GaeaHttpUtil.encodeUrl(signParam(params));
    }

    /*
     * sign
     *
     * @param paramNew
     * @return
     */
    public static Map<String, String> signParam(Map<String, String> paramNew) {
        // For example, the merged map {a=1, b="", c=x, sign=old} gives the string "a=1&c=x&". It
        // is hashed as "a=1&c=x&key=" plus the key, and the lowercase digest replaces "sign". The
        // empty b is left out of the hash but stays in the returned map.
        String multArgs = "";
        // The TreeMap sorts keys in ascending order, which fixes the order fields are joined in. A
        // new map is built so that neither the caller's map nor the cached common map is changed.
        // Caller values overwrite common fields with the same key because they are added second.
        Map<String ,String > param = new TreeMap<String ,String >();
        param.putAll(getCommonParametersInstance());
        if (paramNew != null) {
            param.putAll(paramNew);
        }

        Set<String> surfacesParam = param.keySet();
        Iterator<String> surfacesIterator = surfacesParam.iterator();
        while (surfacesIterator.hasNext()) {
            try {
                String key = surfacesIterator.next();
                if ("sign".equals(key)) {
                    // the sign field itself is not part of the signed string
                    continue;
                }

                String value = param.get(key);
                // TextUtils.isEmpty is true for both null and "", so those fields are left out of
                // the signed string.
                if (!TextUtils.isEmpty(value)) {
                    value.trim();
                    multArgs += key + "=" + value + "&";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        GaeaLog.i(TAG,"signParam " + multArgs);
        String md5crypt32 = GameUtils.md5_32(multArgs + "key=" + NetConstant.GAEA_SIGN_KEY);
        // The digest is stored in lower case, so the sign value does not depend on the case md5_32
        // returns.
        param.put("sign", md5crypt32.toLowerCase());

        return param;
    }

}
