package com.welbetec.gaeagame.base.android;

/**
 * Result of an SDK call (init, share, pay, logout...).
 */
public interface IGaeaCallbackListener {

	void onSuccess(String message);

	/**
	 * code is an HTTP status, a WebView error code, or -1 when no reply was read.
	 */
	void onError(int code, String message);

	void onCancel(String message);
}
