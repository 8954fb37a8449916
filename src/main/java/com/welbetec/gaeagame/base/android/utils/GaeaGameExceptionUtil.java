package com.welbetec.gaeagame.base.android.utils;

import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameExceptionUtil {
	private static final String TAG = "GaeaGameExceptionUtil";

	/**
	 * Logs an exception that the caller recovers from.
	 */
	public static void handle(Exception e) {
		// Only logs; the exception is never rethrown.
		GaeaLog.exception(TAG, e);
	}
}
