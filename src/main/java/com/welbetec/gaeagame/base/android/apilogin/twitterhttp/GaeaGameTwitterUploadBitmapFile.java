/*
 * Builds a multipart POST for a status with an image: the text part and the image part's header
 * are encoded to bytes on the calling thread. A new thread then opens the connection through
 * GaeaGameTwitterUploadStatus.open, streams head, PNG data and tail, and lets
 * GaeaGameTwitterUploadStatus.finish read and report the reply.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import android.graphics.Bitmap;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Posts a Twitter status with a picture on a new thread: a multipart body with the parts "status"
 * and "media[]" (the bitmap as PNG under fileName), and the signed OAuth header. Results as in
 * GaeaGameTwitterUploadStatus.
 */
public class GaeaGameTwitterUploadBitmapFile {
	private static final String TAG = "GaeaGameTwitterUploadBitmapFile";

	/**
	 * UnsupportedEncodingException is thrown here, before any thread starts; later failures reach
	 * listener.onError with -1.
	 */
	public static void asyncRequestUpload(final String url, final String authHeader, String status,
			final Bitmap bitmap, String fileName, final IGaeaCallbackListener listener)
			throws UnsupportedEncodingException {
		// The timestamp makes the boundary unlikely to occur inside the text or image bytes it
		// separates.
		final String boundary = "----GaeaGame" + System.currentTimeMillis();
		final byte[] head = ("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"status\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
				+ status + "\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"media[]\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8");
		final byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = GaeaGameTwitterUploadStatus.open(url, authHeader,
							"multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					out.write(head);
					// The bitmap is compressed straight into the request stream, so no full copy
					// of the PNG is held in memory.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.write(tail);
					out.close();
					GaeaGameTwitterUploadStatus.finish(conn, listener);
				} catch (IOException e) {
					GaeaLog.e(TAG, "media upload failed: " + e.getMessage());
					listener.onError(-1, e.getMessage());
				}
			}
		}.start();
	}
}
