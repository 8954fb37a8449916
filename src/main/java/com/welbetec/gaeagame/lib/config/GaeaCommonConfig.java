/*
 * Collects per-module version strings as constants and reports a subset of them as one JSON
 * string. A static initializer copies chosen constants into a name-to-version map when the class
 * loads. getVersionName then turns that map into a JSON object, logs it at debug level and returns
 * its text.
 */
package com.welbetec.gaeagame.lib.config;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GaeaCommonConfig {
	private static final String TAG = GaeaCommonConfig.class.getSimpleName();
	
	public static final String GAEASDK_VERSION_NAME = "2.1.0";
	public static final String GAEALIB_VERSION_NAME = "v1.0.0";
	public static final String GAEABASE_VERSION_NAME = "v1.0.0";
	public static final String GAEALOGIN_VERSION_NAME = "v1.0.0";
	public static final String GAEASHARE_VERSION_NAME = "v1.0.0";
	public static final String GAEAPAY_VERSION_NAME = "v1.0.0";
	public static final String DGDPAY_VERSION_NAME = "v1.0.0";
	public static final String GOOGLEPAY_VERSION_NAME = "v1.0.0";
    public static final String ONESTORE_VERSION_NAME = "v1.0.0";
	public static final String GAEABBS_VERSION_NAME = "v1.0.0";

	public static final String MYCARD_VERSION_NAME = "v1.0.0";
	public static final String BLUEPAY_VERSION_NAME = "v1.0.0";
	
	/**
	 * Filled once by the static block below and only read afterwards; getVersionName reports
	 * exactly the keys placed here.
	 */
	private static Map<String, String> versionNameMap = new HashMap<String, String>();

	static {
		versionNameMap.put("GAEASDK", GAEASDK_VERSION_NAME);
		versionNameMap.put("GAEALIB", GAEALIB_VERSION_NAME);
		versionNameMap.put("GAEABASE", GAEABASE_VERSION_NAME);
		versionNameMap.put("GAEALOGIN", GAEALOGIN_VERSION_NAME);
		versionNameMap.put("GAEASHARE", GAEASHARE_VERSION_NAME);
		versionNameMap.put("GAEAPAY", GAEAPAY_VERSION_NAME);
		versionNameMap.put("DGDPAY", DGDPAY_VERSION_NAME);
		versionNameMap.put("GOOGLEPAY", GOOGLEPAY_VERSION_NAME);
		versionNameMap.put("MYCARD", MYCARD_VERSION_NAME);	
	}

	public static String getVersionName() {
		// Starts empty so a failure while building the JSON yields "" instead of null.
		String versionName = "";
		try {
			JSONObject json = new JSONObject();
			// HashMap iteration order is unspecified, so the key order in the returned JSON can
			// differ from the insertion order above.
			for (Map.Entry<String, String> entry : versionNameMap.entrySet()) {
				json.put(entry.getKey(), entry.getValue());
			}
			versionName = json.toString();
			GaeaLog.d(TAG, "versionName=" + versionName);
		} catch (Exception e) {
			GaeaLog.e(TAG, e.toString());
		}
		return versionName;
	}
}
