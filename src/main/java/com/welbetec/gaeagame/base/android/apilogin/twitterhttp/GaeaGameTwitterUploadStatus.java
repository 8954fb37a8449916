package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a Twitter status on a new thread: a form body "status=..." with the signed OAuth header.
 * onSuccess gets the reply body on a 2xx status; otherwise onError gets the status code (-1 when
 * the request failed) and the reply or error text.
 */
public class GaeaGameTwitterUploadStatus {
	private static final String TAG = "GaeaGameTwitterUploadStatus";

	public static void asyncRequestTwitterShare(final String url, final String authHeader, String status,
			final IGaeaCallbackListener listener) throws UnsupportedEncodingException {
		// Encoded before the thread starts, so a bad charset throws to the caller rather than
		// reaching the listener.
		final byte[] body = ("status=" + URLEncoder.encode(status, "UTF-8")).getBytes("UTF-8");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url, authHeader, "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					finish(conn, listener);
				} catch (IOException e) {
					GaeaLog.e(TAG, "status update failed: " + e.getMessage());
					listener.onError(-1, e.getMessage());
				}
			}
		}.start();
	}

	static HttpURLConnection open(String url, String authHeader, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 15 s to connect and 30 s for each read; a timeout ends as onError(-1, ...).
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// authHeader must be the complete signed OAuth value; it is sent exactly as given.
		conn.setRequestProperty("Authorization", authHeader);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	/**
	 * Reads the reply of a sent request and reports it.
	 */
	static void finish(HttpURLConnection conn, IGaeaCallbackListener listener) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Replies of 400 and above come on the error stream; getInputStream would throw for
			// them.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// getErrorStream can be null, for instance with no body; the response is then "".
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			}
			String response = bytes.toString("UTF-8");
			GaeaLog.i(TAG, "code=" + code + ", response=" + response);
			// 3xx replies are below 400, so their body is read, but they still count as errors.
			if (code >= 200 && code < 300) {
				listener.onSuccess(response);
			} else {
				listener.onError(code, response);
			}
		} finally {
			// Releases the connection even when reading throws; the exception still reaches the
			// caller's catch.
			conn.disconnect();
		}
	}
}
