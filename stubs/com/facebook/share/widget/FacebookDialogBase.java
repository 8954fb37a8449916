// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.widget): what ShareDialog and AppInviteDialog
// share. show records the content and starts the Facebook app for a result; the CallbackManager hands that
// result to the registered callback: RESULT_OK -> onSuccess, an "error" extra -> onError, else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FacebookDialogBase<CONTENT extends ShareContent, RESULT> {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /** Every content shown by any dialog, in order, for a test to read. */
    public static final List<ShareContent> shown = Collections.synchronizedList(new ArrayList<ShareContent>());

    final Activity activity;
    private final int requestCode;

    FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    abstract RESULT newResult();

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(newResult());
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(CONTENT content) {
        shown.add(content);
        // Throws ActivityNotFoundException when the Facebook app is missing, where the SDK would
        // fall back to a web dialog.
        activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE)
                .setType("text/plain"), requestCode);
    }

    boolean facebookAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
