// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.widget.AppInviteDialog): sends an app invite
// through the Facebook app (see FacebookDialogBase).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public static final int REQUEST_CODE = 0xface + 1;

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public static boolean canShow() {
        // Always true here, unlike the SDK's check.
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        new AppInviteDialog(activity).show(content);
    }

    @Override
    Result newResult() {
        return new Result();
    }
}
