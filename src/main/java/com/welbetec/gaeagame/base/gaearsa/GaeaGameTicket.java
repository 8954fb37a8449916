/*
 * Builds a signed JSON ticket from a bundle of request parameters. A cert key is derived by md5
 * from APP_KEY, the app secret and, when present, the uid. The constructor derives it with an
 * empty uid and setUid derives it again, so the uid must be set before toJson for the signature to
 * cover it. toJson wraps the parameters with platform and SDK version, signs md5 of cert plus that
 * wrapped JSON text, and outputs uid, app_key, signature and data.
 */
package com.welbetec.gaeagame.base.gaearsa;

import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GaeaGameTicket {
    private static final String TAG = "GaeaGameTicket";
    private String uid = "";
    private static final String APP_KEY = "YOUR_APP_KEY";
    public String cert;
    private int code;
    private String message;
    private Bundle params;
    private String sign;
    private String sData;

    public GaeaGameTicket() {
        generateCert();
    }

    /**
     * The value is found by plain substring search rather than JSON parsing, so it comes back as
     * the exact serialized text that the ticket_sign md5 in toJson was computed over. In the
     * input, the value must be followed directly by ,"ticket_sign":.
     */
    public static String extractTicketSdata(String s) {
        int begin = s.indexOf("\"ticket_sdata\":");
        int end = s.indexOf(",\"ticket_sign\":");
        String sdata = s.substring(begin + "\"ticket_sdata\":".length(), end);
        GaeaLog.i(TAG, "extractTicketSdata:" + sdata);
        return sdata;
    }

    private void generateCert() {
        // The app secret is the manifest meta-data "gaea_app_secret", as the request sign key is.
        cert = APP_KEY + GameUtils.getApplicationMetaData(GaeaConfig.getContext(), "gaea_app_secret");
        // For example, uid "42" gives md5(APP_KEY + secret + "42"). A null or empty uid leaves the
        // uid out of the hash.
        if (uid != null && !uid.equals("")) {
            cert = cert + uid;
        }
        cert = GaeaGameUtil.md5(cert);
        GaeaLog.i(TAG, "generateCert done");
    }

    private JSONObject paramToJsonData(Bundle bundle) {
        JSONObject dataobj = new JSONObject();
        if (bundle != null) {
            java.util.Set<String> keys = bundle.keySet();
            Iterator<String> keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                try {
                    // A value that JSONObject rejects is skipped with a stack trace, and the
                    // remaining keys are still added. A null bundle yields an empty data object.
                    dataobj.put(key, bundle.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("data", dataobj);
            jsonData.put("plat", "android");
            jsonData.put("sdk_version", "2.1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GaeaLog.i(TAG, "bundleToJson: jsonData=" + jsonData.toString());
        return jsonData;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getSData() {
        return sData;
    }

    public String getSign() {
        return sign;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(Bundle bundle) {
        params = bundle;
    }

    public void setSData(String sData) {
        this.sData = sData;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUid(String uid) {
        this.uid = uid;
        generateCert();
    }

    public String toJson() {
        JSONObject jsonobj = new JSONObject();
        JSONObject jsonData = paramToJsonData(params);
        try {
            jsonobj.put("uid", uid);
            jsonobj.put("app_key", APP_KEY);
            // The signature covers the exact text of jsonData.toString(), so any change to the
            // wrapper fields in paramToJsonData also changes the signature.
            jsonobj.put("ticket_sign", GaeaGameUtil.md5(cert + jsonData.toString()));
            GaeaLog.i(TAG, "md5 sign: " + jsonData.toString());
            jsonobj.put("ticket_sdata", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GaeaLog.i(TAG, "jsonObject.toString=" + jsonobj.toString());

        return jsonobj.toString();
    }

}
