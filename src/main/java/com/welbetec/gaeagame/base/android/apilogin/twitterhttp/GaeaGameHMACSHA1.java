/*
 * Computes OAuth 1.0 HMAC-SHA1 signatures for Twitter requests. createTwitterSignature sorts and
 * percent-encodes a parameter map into a signature base string, then passes it with the key to
 * computeHmac, which returns the Base64 form of the digest.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import com.welbetec.gaeagame.base.android.GaeaRSA.Base64;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GaeaGameHMACSHA1 {

	private static final String TAG = "GaeaGameHMACSHA1";

	/**
	 * Uses the platform default charset for both key and text, and lets key and algorithm errors
	 * reach the caller.
	 */
	public static String computeHmac(String baseParamsAuthorize,
			String signKey) throws InvalidKeyException,
			NoSuchAlgorithmException {

		Mac mac = Mac.getInstance("HmacSHA1");
		SecretKeySpec secret = new SecretKeySpec(signKey.getBytes(),
				mac.getAlgorithm());
		mac.init(secret);
		byte[] digest = mac.doFinal(baseParamsAuthorize.getBytes());
		// HmacSHA1 always yields a 20-byte digest.
		return Base64.encode(digest);
	}

	public static String createTwitterSignature(String baseStringMethod,
			String baseStringUrl, HashMap<String, String> paramsMap,
			String signKey) {

		String signResult = "";
		if (paramsMap == null) {

			// A null map yields the empty string, as does any exception caught below.
			return signResult;
		}

		StringBuilder queryStringVar = new StringBuilder();

		Set<String> keys = paramsMap.keySet();
		List<String> keyList = new ArrayList<String>();
		keyList.addAll(keys);
		// OAuth base string needs the parameters sorted by key, joined as key=value with "&"
		Collections.sort(keyList);
		try {
			for (int i = 0; i < keyList.size(); i++) {
				String key = keyList.get(i);
				String value = paramsMap.get(key);
				// The replacements turn URLEncoder's form encoding into RFC 3986 style, so the
				// value "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
				queryStringVar.append(URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
				if (i != keyList.size() - 1) {
					queryStringVar.append("&");
				}
			}
			// The joined parameters are encoded a second time, so "%20" becomes "%2520" and "="
			// and "&" become "%3D" and "%26". That pass turns "~" into "%7E", which the replace
			// restores.
			String baseString = URLEncoder.encode(baseStringMethod, "UTF-8")
					+ "&" + URLEncoder.encode(baseStringUrl, "UTF-8") + "&"
					+ URLEncoder.encode(queryStringVar.toString(), "UTF-8").replace("%7E", "~");
			GaeaLog.i(TAG,"signature baseparams = " + queryStringVar.toString());
			// signKey is used as given, so the caller must already have joined the consumer secret
			// and the token secret with "&".
			signResult = computeHmac(baseString, signKey);
			GaeaLog.i(TAG,"signature result = " + signResult);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return signResult;
	}
}
