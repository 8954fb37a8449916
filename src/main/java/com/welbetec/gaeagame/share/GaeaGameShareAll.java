package com.welbetec.gaeagame.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * 系统分享: shares a photo or video through the system chooser, to any app the user picks.
 * The listener (may be null) hears that the chooser was opened, or the error.
 */
public class GaeaGameShareAll {

    public static final String TAG = "GaeaGameShareAll";

    /*** 分享圖片  */
    public static void sharePhoto(Context context, Uri photoUri, IGaeaCallbackListener listener) {
        share(context, photoUri, "image/*", listener);
    }

    /*** 分享視頻  */
    public static void shareVideo(Context context, Uri videoUri, IGaeaCallbackListener listener) {
        share(context, videoUri, "video/*", listener);
    }

    /**
     * A failure to start is caught and goes to the listener as onError(-1, message). Nothing is
     * thrown to the caller.
     */
    static void share(Context context, Uri uri, String type, IGaeaCallbackListener listener) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(type);
            // If no app can take the type, startActivity throws and the catch below runs.
            context.startActivity(Intent.createChooser(intent, "Share to"));
            if (listener != null) {
                // Success means only that the chooser opened, not that anything was shared.
                listener.onSuccess("onSuccess");
            }
        } catch (Exception e) {
            // getMessage() may be null here.
            GaeaLog.e(TAG, e.getMessage());
            if (listener != null) {
                listener.onError(-1, e.getMessage());
            }
        }
    }
}
