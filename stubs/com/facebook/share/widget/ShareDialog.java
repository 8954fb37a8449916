// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.widget.ShareDialog): shares through the
// Facebook app (see FacebookDialogBase); the native mode needs that app installed.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final int REQUEST_CODE = 0xface;

    public enum Mode {
        AUTOMATIC, NATIVE
    }

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public boolean canShow(ShareContent content, Mode mode) {
        return mode != Mode.NATIVE || facebookAppInstalled();
    }

    public void show(ShareContent content, Mode mode) {
        // Ignores mode; the SDK picks native or web from it.
        show(content);
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    @Override
    Sharer.Result newResult() {
        return new Sharer.Result();
    }
}
