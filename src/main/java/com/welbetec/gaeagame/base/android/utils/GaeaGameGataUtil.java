package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;

public class GaeaGameGataUtil {

	/**
	 * The install's client id: the SDK's own guid, made on first use and kept in preferences.
	 */
	public static String getCuid(Context context) {
		return GaeaGameSharedPreferencesUtil.getGaeaGuid(context);
	}
}
