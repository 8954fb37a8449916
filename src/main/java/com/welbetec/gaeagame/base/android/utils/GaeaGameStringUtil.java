package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;

public class GaeaGameStringUtil {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * The text of the app's string resource of that name in the SDK context; callable from any
	 * thread.
	 */
	public static String resIdtoString(String name) {
		return resIdtoString(GaeaConfig.getContext(), name);
	}

	/**
	 * The text of the app's string resource of that name, or "" when there is none.
	 */
	public static String resIdtoString(Context context, String name) {
		int id = GaeaGameRhelperUtil.getStringResIDByName(context, name);
		// Id 0 means there is no resource with that name.
		return id == 0 ? "" : context.getString(id);
	}
}
