package com.welbetec.gaeagame.base.android.GaeaRSA;

/**
 * Standard Base64 with padding and no line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on one line with no trailing newline.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
