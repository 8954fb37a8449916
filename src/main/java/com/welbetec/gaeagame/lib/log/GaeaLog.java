package com.welbetec.gaeagame.lib.log;

import android.content.Context;
import android.util.Log;

import com.welbetec.gaeagame.base.android.utils.GaeaGameLogUtil;

/**
 * The SDK's log entry point. Every call is handed to GaeaGameLogUtil, whose switches decide what
 * is printed.
 */
public class GaeaLog {

	public static void i(String tag, String msg) {
		GaeaGameLogUtil.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		GaeaGameLogUtil.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		GaeaGameLogUtil.e(tag, msg);
	}

	/**
	 * Logs the exception with its stack trace at error level.
	 */
	public static void exception(String tag, Exception e) {
		// The whole trace, causes included, goes out as one error-level message.
		GaeaGameLogUtil.e(tag, Log.getStackTraceString(e));
	}

	/**
	 * The manifest's boolean meta-data "gaea_debuggble".
	 */
	public static boolean getDebugFlag(Context context) {
		// A manifest without meta-data gives false.
		return GaeaGameLogUtil.getDebugFlag(context);
	}

	/**
	 * Turns info and debug output on or off; errors are always printed.
	 */
	public static void setLoggingEnabled(boolean enabled) {
		// This switches the shared GaeaGameLogUtil, so it affects every tag.
		GaeaGameLogUtil.setVerbose(enabled);
	}
}
