/*
 * Builds URL-encoded parameter strings from a Bundle or a Map and sends them over
 * HttpURLConnection. Both public openUrl overloads meet in the private openUrl, which picks GET or
 * POST, applies the timeouts and reads the body as UTF-8. getPersonalInfo chains two GETs and
 * routes each kind of failure to a different listener method.
 */
package com.welbetec.gaeagame.lib.http;

import android.content.Context;
import android.os.Bundle;

import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP calls; callers run them off the main thread.
 */
public class GaeaHttpUtil {
	private static final String TAG = "GaeaHttpUtil";
	/**
	 * In milliseconds. It applies to connecting and to each read separately, so one call may wait
	 * longer than 15 seconds in total.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * "k1=v1&k2=v2" with keys and values URL-encoded, no leading "?". Null values are left out.
	 */
	public static String encodeUrl(Bundle params) {
		// The TreeMap orders keys, so a Bundle holding b=2 and a=1 encodes as "a=1&b=2" whatever
		// order it was filled in. Values go through String.valueOf, so an int 5 becomes "5".
		Map<String, String> map = new TreeMap<String, String>();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				map.put(key, value == null ? null : String.valueOf(value));
			}
		}
		return encodeUrl(map);
	}

	public static String encodeUrl(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values are skipped, and "&" is added only when a pair was already written,
				// so the result never has a leading or doubled "&".
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append("&");
				}
				// URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * Sends the params in the query of a GET, or as a form body of a POST, and returns the reply
	 * body. A 404 throws FileNotFoundException, any other failing status an IOException.
	 *
	 * @param file not used; callers pass ""
	 */
	public static String openUrl(String url, String method, Bundle params, String file) throws IOException {
		return openUrl(url, method, encodeUrl(params));
	}

	public static String openUrl(String url, String method, Map<String, String> params, String file)
			throws IOException {
		return openUrl(url, method, encodeUrl(params));
	}

	private static String openUrl(String url, String method, String query) throws IOException {
		// Any method other than POST, in any letter case, is sent as GET.
		boolean post = "POST".equalsIgnoreCase(method);
		if (!post && query.length() > 0) {
			// An existing query is extended: "/p?x=1" with "a=1" becomes "/p?x=1&a=1". An empty
			// query leaves the URL as it is.
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		GaeaLog.i(TAG, method + " " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				// doOutput must be set before getOutputStream. The body is written and closed
				// before getInputStream sends the request and reads the reply.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			return readBody(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// Decoding happens only after all bytes are read, so a multi-byte character split across
		// two 4096-byte reads still decodes correctly.
		return bytes.toString("UTF-8");
	}

	/**
	 * Facebook web login, last step: swaps the OAuth code for an access token, then reads the
	 * user, whose JSON (id, name) goes to listener.onComplete. Runs on the calling thread.
	 */
	public static void getPersonalInfo(Context context, String code, String appKey, String appSecret,
			String redirectUri, IGaeaLoginCenterListener loginListener, IHttpResultListener listener) {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("client_id", appKey);
			params.put("client_secret", appSecret);
			params.put("redirect_uri", redirectUri);
			params.put("code", code);
			// getString throws JSONException when the reply has no access_token, and that failure
			// goes to loginListener rather than listener.
			String token = new JSONObject(openUrl(GaeaGameHttpConstant.fb_ACCESS_TOKEN, "GET", params, ""))
					.getString("access_token");
			Map<String, String> query = new TreeMap<String, String>();
			query.put("access_token", token);
			query.put("fields", "id,name");
			listener.onComplete(openUrl(GaeaGameHttpConstant.fb_USER_INFO, "GET", query, ""));
		} catch (FileNotFoundException e) {
			listener.onFileNotFoundException(e);
		} catch (MalformedURLException e) {
			listener.onMalformedURLException(e);
		} catch (IOException e) {
			listener.onIOException(e);
		} catch (JSONException e) {
			GaeaLog.e(TAG, "facebook access_token: " + e.getMessage());
			loginListener.onError("facebook", e.getMessage(), "");
		}
	}
}
