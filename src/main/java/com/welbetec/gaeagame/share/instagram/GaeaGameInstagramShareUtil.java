package com.welbetec.gaeagame.share.instagram;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * Instagram 分享: sends a photo or video to the Instagram app, to the share activity the server
 * names (GaeaConfig.INS_SHAREACTIVITY_NAME) when it names one. Without the app the user gets the
 * "ins_uninstall" toast. The listener (may be null) hears that the share was handed to Instagram,
 * or the error.
 */
public class GaeaGameInstagramShareUtil {

	public static final String TAG = "GaeaGameInstagramShareUtil";
	static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	/*** Instagram 分享圖片  */
	public static void sharePhoto(Context context, Uri photoUri, IGaeaCallbackListener listener) {
		share(context, photoUri, "image/*", listener);
	}

	/*** Instagram 分享視頻  */
	public static void shareVideo(Context context, Uri videoUri, IGaeaCallbackListener listener) {
		share(context, videoUri, "video/*", listener);
	}

	static void share(Context context, Uri uri, String type, IGaeaCallbackListener listener) {
		// Without Instagram nothing is started: the user sees the toast, and the listener gets -1
		// with the same text.
		if (!GaeaGameUtil.checkApkExist(context, INSTAGRAM_PACKAGE)) {
			String msg = GaeaGameStringUtil.resIdtoString(context, "ins_uninstall");
			GaeaGameToastUtil.ShowLongInfo(context, msg);
			if (listener != null) {
				listener.onError(-1, msg);
			}
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType(type);
			// With no server-named activity, any Instagram activity for the type may take the
			// intent. A named class that Instagram lacks makes startActivity throw into the catch.
			if (GaeaGameStringUtil.isEmpty(GaeaConfig.INS_SHAREACTIVITY_NAME)) {
				intent.setPackage(INSTAGRAM_PACKAGE);
			} else {
				intent.setClassName(INSTAGRAM_PACKAGE, GaeaConfig.INS_SHAREACTIVITY_NAME);
			}
			context.startActivity(Intent.createChooser(intent, "Share to"));
			if (listener != null) {
				// Success means only that the intent was handed over, not that Instagram posted
				// it.
				listener.onSuccess("onSuccess");
			}
		} catch (Exception e) {
			// getMessage() may be null, and that null reaches the listener too.
			GaeaLog.e(TAG, e.getMessage());
			if (listener != null) {
				listener.onError(-1, e.getMessage());
			}
		}
	}
}
