package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Bitmap;

/**
 * Gets the image of url once loaded; bmp is null when the download failed.
 */
public interface InterfaceBitmap {

	void getDataOfBitmap(String url, Bitmap bmp);
}
