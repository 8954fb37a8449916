/*
 * Reads and writes bitmaps as PNG files in the shared cache directory, keyed by file name; a
 * failure gives null on read and only a log line on write.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images as files named by GaeaGameImageUtil.getImageName, in GaeaGameImageUtil.IMAGE_CACHE_DIR.
 */
public class GaeaGameImageLocalCacheUtil {
	private static final String TAG = "GaeaGameImageLocalCacheUtil";

	/**
	 * Null when the file is not there or cannot be decoded.
	 */
	public static Bitmap getBitmapFromLocal(String fileName) {
		File file = new File(GaeaGameImageUtil.IMAGE_CACHE_DIR, fileName);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public static void setBitmapToLocal(String fileName, Bitmap bitmap) {
		File file = new File(GaeaGameImageUtil.IMAGE_CACHE_DIR, fileName);
		// Creates the cache directory on the first save; without it the FileOutputStream would
		// fail.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			GaeaLog.e(TAG, "setBitmapToLocal: " + e.getMessage());
		}
	}
}
