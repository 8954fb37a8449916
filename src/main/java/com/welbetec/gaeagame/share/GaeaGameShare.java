/*
 * Static entry points for sharing media and links, and for passing Android lifecycle events to the
 * Facebook callback managers. Each share method first validates its input. Most then check with
 * GaeaGameUtil.checkApkExist whether the target app package is installed, and either hand the work
 * to a Facebook or Instagram helper or show a long toast with a string resource looked up by name.
 * The CallbackManager instances live in static fields on GaeaGameShareUtil and GaeaGameFBShare.
 * The host calls gaeaOnActivityResult from its onActivityResult so those managers see share
 * results, and calls gaeaSDKonDestory at teardown, which unregisters the managers and nulls them.
 */
package com.welbetec.gaeagame.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.facebook.GaeaGameFBShare;
import com.welbetec.gaeagame.share.facebook.GaeaGameFaceBookShareUtil;
import com.welbetec.gaeagame.share.instagram.GaeaGameInstagramShareUtil;

public class GaeaGameShare {
    /**
     * Log tag used when a share method that needs a callback listener receives null.
     */
    final static String TAG = "GaeaGameShare";

    public static Bitmap sharePhotoBmp;
    public static IGaeaCallbackListener mGaeaShareCallBack;

    /**
     * These hold the same values, 20001 and 20002, as the package-private constants of the same
     * names in GaeaGameShareUtil.
     */
    public final static int SHARE_LINK = 20001;
    public final static int SHARE_PHOTO = 20002;
    String shareLinkUrl = "http://passport.example/agreement/facebook";

    /**
     * shareVideo
     * API:shareVideo
     *
     * @param context The context instance
     * @param uri     The video uri
     * @return Nothing
     */
    public static void shareVideo(Context context, Uri uri) {
        // A null uri fails at once with a NullPointerException, before any delegation.
        if (uri == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        // Unlike the Facebook and Instagram variants below, no installed-app check runs here; the
        // call goes straight to GaeaGameShareAll.
        GaeaGameShareAll.shareVideo(context, uri, null);
    }

    /**
     * sharePhoto
     * API:sharePhoto
     *
     * @param context The context instance
     * @param uri     The Photo uri
     * @return Nothing
     */
    public static void sharePhoto(Context context, Uri uri) {
        if (uri == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        GaeaGameShareAll.sharePhoto(context, uri, null);
    }

    /**
     * shareFBPhoto
     * API:shareFBPhoto
     *
     * @param activity The activity instance
     * @param uri      The Photo uri
     * @return Nothing
     */
    public static void shareFBPhoto(Activity activity, Uri uri) {
        if (uri == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        // If the Facebook app package is missing, the user only sees the "fb_uninstall" toast. No
        // exception is thrown and no callback is made.
        if (GaeaGameUtil.checkApkExist(activity, "com.facebook.katana")) {
            GaeaGameFaceBookShareUtil.sharePhoto(activity, uri);
        } else {
            GaeaGameToastUtil
                    .ShowLongInfo(activity, GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
        }
    }

    /**
     * shareFBPhoto
     * API:shareFBPhoto
     *
     * @param context           The context instance
     * @param bitmap            The Photo bitmap
     * @param shareCallbackListener The share callback listener
     * @return Nothing
     */
    public static void shareFBPhoto(Context context, Bitmap bitmap,
                                    IGaeaCallbackListener shareCallbackListener) {

        // The listener is checked before the bitmap. So shareFBPhoto(ctx, null, null) only logs
        // and returns, while shareFBPhoto(ctx, null, listener) throws a NullPointerException.
        if (shareCallbackListener == null) {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        if (bitmap == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        if (GaeaGameUtil.checkApkExist(context, "com.facebook.katana")) {
            // A new GaeaGameFBShare is built on each call, so the listener passed here is the one
            // that receives this share's outcome.
            new GaeaGameFBShare(context, shareCallbackListener)
                    .sharePhoto(bitmap);
        } else {
            GaeaGameToastUtil
                    .ShowLongInfo(context, GaeaGameStringUtil.resIdtoString(context, "fb_uninstall"));
        }
    }

    public static void shareFBVideo(Activity activity, Uri uri) {
        if (uri == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        // Same pattern as the Uri photo variant: the uri is checked first, then the installed
        // package, then the static helper is called.
        if (GaeaGameUtil.checkApkExist(activity, "com.facebook.katana")) {
            GaeaGameFaceBookShareUtil.shareVideo(activity, uri);
        } else {
            GaeaGameToastUtil
                    .ShowLongInfo(activity, GaeaGameStringUtil.resIdtoString(activity, "fb_uninstall"));
        }
    }

    public static void shareInsPhoto(Context context, Uri uri) {
        if (uri == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        // The Instagram paths check the package com.instagram.android and fall back to the
        // "ins_uninstall" toast.
        if (GaeaGameUtil.checkApkExist(context, "com.instagram.android")) {
            GaeaGameInstagramShareUtil.sharePhoto(context, uri, null);
        } else {
            GaeaGameToastUtil
                    .ShowLongInfo(context, GaeaGameStringUtil.resIdtoString(context, "ins_uninstall"));
        }
    }

    public static void shareInsVideo(Context context, Uri uri) {
        if (uri == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        if (GaeaGameUtil.checkApkExist(context, "com.instagram.android")) {
            GaeaGameInstagramShareUtil.shareVideo(context, uri, null);
        } else {
            GaeaGameToastUtil
                    .ShowLongInfo(context, GaeaGameStringUtil.resIdtoString(context, "ins_uninstall"));
        }
    }

    /**
     * shareFBLink
     * API:shareFBLink
     *
     * @param context           The context instance
     * @param shareUrl            The share link
     * @param shareCallbackListener The share callback listener
     * @return Nothing
     */
    public static void shareFBLink(Context context, String shareUrl,
                                   IGaeaCallbackListener shareCallbackListener) {
        if (shareCallbackListener == null) {
            GaeaLog.e(TAG, "gameShareCallBack is null");
            return;
        }
        // checkApkExist is evaluated twice, once for this log line and again for the branch below.
        GaeaLog.i(TAG, "GaeaGameUtil.checkApkExist :" + GaeaGameUtil.checkApkExist(context,
                "com.facebook.katana"));

        if (GaeaGameUtil.checkApkExist(context, "com.facebook.katana")) {
            // shareUrl is not checked for null or empty here.
            new GaeaGameFBShare(context, shareCallbackListener)
                    .shareLink(shareUrl);
        } else {
            GaeaGameToastUtil
                    .ShowLongInfo(context, GaeaGameStringUtil.resIdtoString(context, "fb_uninstall"));
        }
    }

    /**
     * gaeaSDKonDestory
     * API:gaeaSDKonDestory
     *
     * @param context The context instance
     * @return Nothing
     */
    public static void gaeaSDKonDestory(Context context) {
        // The share-util manager is unregistered only when FacebookSdk reports it is initialized;
        // otherwise the field keeps its value. Nulling the field stops gaeaOnActivityResult from
        // forwarding to it.
        if (GaeaGameShareUtil.mCallbackManager != null && FacebookSdk
                .isInitialized()) {
            LoginManager.getInstance().unregisterCallback(GaeaGameShareUtil.mCallbackManager);
            GaeaGameShareUtil.mCallbackManager = null;
        }
        // The GaeaGameFBShare manager is unregistered without the SDK-initialized check.
        if (GaeaGameFBShare.mCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(GaeaGameFBShare.mCallbackManager);
            GaeaGameFBShare.mCallbackManager = null;
        }
    }

    /**
     * gaeaOnActivityResult
     * API:gaeaOnActivityResult
     *
     * @param context     The context instance
     * @param requestCode The requestCode of onActivityResult
     * @param resultCode  The resultCode of onActivityResult
     * @param data        The data of onActivityResult
     * @return Nothing
     */
    public static void gaeaOnActivityResult(Context context, int requestCode,
                                            int resultCode, Intent data) {
        // Each manager is checked on its own, so one result can reach both. After gaeaSDKonDestory
        // has nulled both, this method does nothing.
        if (GaeaGameShareUtil.mCallbackManager != null) {
            GaeaLog.i(TAG, "callbackManager");
            GaeaGameShareUtil.mCallbackManager.onActivityResult(requestCode,
                    resultCode, data);
        }
        if (GaeaGameFBShare.mCallbackManager != null) {
            GaeaLog.i(TAG, "callbackManager");
            GaeaGameFBShare.mCallbackManager.onActivityResult(
                    requestCode, resultCode, data);
        }
    }
}
