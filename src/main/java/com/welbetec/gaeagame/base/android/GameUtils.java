package com.welbetec.gaeagame.base.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.MD5Util;

public class GameUtils {
	private static final String TAG = "GameUtils";

	/**
	 * Uppercase 32-character hex MD5, as MD5Util.md5_32.
	 */
	public static String md5_32(String str) {
		return MD5Util.md5_32(str);
	}

	/**
	 * A spinner with the message; the caller shows it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Touching outside does not close it; the back key still cancels it, since the dialog
		// stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The application's manifest meta-data value as text, or null when it is absent.
	 */
	public static String getApplicationMetaData(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A key that is present but has a null value also gives null. Non-text values come
			// back as their text, e.g. an integer 5 as "5".
			if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
				return String.valueOf(appInfo.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for the app's own package, so this should not happen; the method then
			// returns null.
			GaeaLog.e(TAG, e.getMessage());
		}
		return null;
	}
}
