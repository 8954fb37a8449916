/*
 * isToday formats the current day with the same pattern and compares the text, so days follow the
 * device's default time zone.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Days as "yyyy-MM-dd" text; dateToString writes what isToday reads.
 */
public class GaeaGameDateUtil {
	private static final String PATTERN = "yyyy-MM-dd";

	public static String dateToString(Context context, Date date) {
		// Locale.US keeps the digits ASCII, so stored text matches whatever the device language
		// is.
		return new SimpleDateFormat(PATTERN, Locale.US).format(date);
	}

	public static boolean isToday(String date) {
		return dateToString(null, new Date()).equals(date);
	}
}
