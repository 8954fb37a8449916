package com.welbetec.gaeagame.base.android;

/**
 * Result of a login: type is the login kind ("gaea", "guest", "facebook"...), data the login
 * data handed to the game on success.
 */
public interface IGaeaLoginCenterListener {

	void onSuccess(String type, String message, String data);

	/**
	 * type names the login that failed, as in onSuccess.
	 */
	void onError(String type, String message, String data);
}
