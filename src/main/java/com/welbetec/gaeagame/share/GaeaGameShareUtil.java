/*
 * Keeps share state in static fields and routes share, link, graph and invite requests to the
 * Facebook or Instagram helpers. The static fields are the selected platform code (10001 for
 * Facebook by default), a CallbackManager and a platform action listener; all instances share
 * them, and GaeaGameShare reads the manager when forwarding activity results. Each constructor
 * stores the activity, sets the static manager and builds a GaeaGameFaceBookShareUtil bound to it.
 * Instance methods act only when the platform is Facebook, and the static photo and video methods
 * only when it is Instagram. Call setPlatformActionListener before sharing so the helpers can
 * report results.
 */
package com.welbetec.gaeagame.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.share.facebook.GaeaGameFaceBookInviteUtil;
import com.welbetec.gaeagame.share.facebook.GaeaGameFaceBookShareUtil;
import com.welbetec.gaeagame.share.instagram.GaeaGameInstagramShareUtil;

/**
 * Social share tool class Only for GaeaGame
 */

public class GaeaGameShareUtil {

    /**
     * TAG
     */
    public static final String TAG = "GaeaGameShareUtil";
    /**
     * SHARE_CANCEL
     */
    public static final int SHARE_CANCEL = 1001;
    /**
     * SHARE_APP_UNINSTALL
     */
    public static final int SHARE_APP_UNINSTALL = 1002;
    /**
     * SHARE_ERROR
     */
    public static final int SHARE_ERROR = 1003;
    /**
     * SHARE_SUCCESS
     */
    public static final int SHARE_SUCCESS = 0;
    /**
     * SHARE_FB_ERROR
     */
    public static final int SHARE_FB_ERROR = 1004;
    /**
     * SHARE_LINK
     */
    static final int SHARE_LINK = 20001;
    /**
     * SHARE_PHOTO
     */
    static final int SHARE_PHOTO = 20002;
    /**
     * gaeaGameShareUtil
     */
    static final GaeaGameShareUtil gaeaGameShareUtil = null;
    /**
     * sharePhotoBmp
     */
    static Bitmap sharePhotoBmp;
    /**
     * mGaeaGameShareCallBack
     */
    static IGaeaCallbackListener mGaeaGameShareCallBack;
    /**
     * mPlatformActionListener
     */
    static IGaeaCallbackListener mPlatformActionListener;
    /**
     * mCallbackManager
     */
    public static CallbackManager mCallbackManager;
    /**
     * SHARE_CHNNAL_FACEBOOK
     */
    public final static int SHARE_CHNNAL_FACEBOOK = 10001;
    /**
     * SHARE_CHNNAL_INSTAGRAM
     */
    public final static int SHARE_CHNNAL_INSTAGRAM = 10002;
    /**
     * Shared by every instance and written by both setPlat and setPlatform. With any value other
     * than the two channel codes, no share helper is ever called, although methods that check for
     * Facebook first still report when it is missing.
     */
    static int mPlatform = SHARE_CHNNAL_FACEBOOK;
    /**
     * mShareParams
     */
    public ShareParams mShareParams;
    /**
     * Used for the installed-app checks and the toasts; the instance methods depend on it being
     * non-null.
     */
    Activity mActivity;
    /**
     * Built in the constructor and replaced by sharePhoto(Bitmap). shareLink then uses whichever
     * helper is current.
     */
    GaeaGameFaceBookShareUtil gaeaGameFaceBookShareUtil;

    /**
     * Instantiates a new Gaea game share util.
     *
     * @param activity        the activity
     * @param callbackManager the callback manager
     */
    public GaeaGameShareUtil(Activity activity, CallbackManager callbackManager) {
        mActivity = activity;
        // Assigning the static field means a later instance replaces the manager that
        // GaeaGameShare forwards results to and unregisters.
        mCallbackManager = callbackManager;
        mShareParams = new ShareParams();
        gaeaGameFaceBookShareUtil = new GaeaGameFaceBookShareUtil(mActivity, mCallbackManager);
    }

    /**
     * Instantiates a new Gaea game share util.
     *
     * @param activity the activity
     */
    public GaeaGameShareUtil(Activity activity) {
        mActivity = activity;
        // A fresh manager is created for each instance built this way.
        mCallbackManager = CallbackManager.Factory.create();
        mShareParams = new ShareParams();
        gaeaGameFaceBookShareUtil = new GaeaGameFaceBookShareUtil(mActivity, mCallbackManager);
    }

    /**
     * setPlat
     *
     * @param platform The platform
     */
    public static void setPlat(int platform) {
        // Static twin of setPlatform; both write the same field.
        mPlatform = platform;

    }

    /**
     * sharePhoto
     *
     * @param context The context instance
     * @param uri     The photo uri
     */
    public static void sharePhoto(Context context, Uri uri) {
        if (uri == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        // Only the Instagram channel is served here. With the default Facebook code the call does
        // nothing after the null check; after setPlat(10002) it reaches the Instagram helper or
        // the toast.
        if (mPlatform == SHARE_CHNNAL_INSTAGRAM) {
            if (GaeaGameUtil.checkApkExist(context, "com.instagram.android")) {
                GaeaGameInstagramShareUtil.sharePhoto(context, uri, null);
            } else {
                GaeaGameToastUtil
                        .ShowLongInfo(context, GaeaGameStringUtil.resIdtoString(context, "ins_uninstall"));
            }
        }
    }

    /**
     * shareVideo
     *
     * @param context The context instance
     * @param uri     The video uri
     * @return Nothing
     */
    public static void shareVideo(Context context, Uri uri) {
        if (uri == null) {
            throw new NullPointerException("parameters is null or empty");
        }
        // The same platform gate as sharePhoto(Context, Uri), applied to video.
        if (mPlatform == SHARE_CHNNAL_INSTAGRAM) {
            if (GaeaGameUtil.checkApkExist(context, "com.instagram.android")) {
                GaeaGameInstagramShareUtil.shareVideo(context, uri, null);
            } else {
                GaeaGameToastUtil
                        .ShowLongInfo(context, GaeaGameStringUtil.resIdtoString(context, "ins_uninstall"));
            }
        }
    }

    /**
     * set platform
     *
     * @param platform The platform
     * @return Nothing
     */
    public void setPlatform(int platform) {
        mPlatform = platform;
    }

    /**
     * setPlatformActionListener
     *
     * @param platformActionListener The platform action listener
     * @return Nothing
     */
    public void setPlatformActionListener(IGaeaCallbackListener platformActionListener) {
        // The listener is stored statically for helpers created later and also pushed into the
        // current helper. That helper was built without a listener, so this call is its only way
        // to get one.
        mPlatformActionListener = platformActionListener;
        gaeaGameFaceBookShareUtil.setPlatformActionListener(mPlatformActionListener);
    }

    /**
     * Tells the listener that Facebook is not installed, or the user if no listener was set.
     */
    private void facebookUninstalled() {
        // Reports error code -1, which is not one of the SHARE_* codes. Only when no listener is
        // set does the user see a toast instead.
        if (mPlatformActionListener != null) {
            mPlatformActionListener.onError(-1, "Please Install Facebook");
        } else {
            GaeaGameToastUtil
                    .ShowLongInfo(mActivity, GaeaGameStringUtil.resIdtoString(mActivity, "fb_uninstall"));
        }
    }

    /**
     * shareGraph
     *
     * @return Nothing
     */
    public void shareGraph() {
        // Installation is checked before the platform, so a missing Facebook app is reported even
        // when the platform is Instagram.
        if (GaeaGameUtil.checkApkExist(mActivity, "com.facebook.katana")) {
            if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
                // A new helper is built on each call, using the listener current at call time.
                new GaeaGameFaceBookShareUtil(mActivity, mCallbackManager, mPlatformActionListener)
                        .shareGraph();
            }
        } else {
            facebookUninstalled();
        }
    }

    /**
     * shareLink
     *
     * @param shareUrl The share url
     * @return Nothing
     */
    public void shareLink(String shareUrl) {
        // As in GaeaGameShare.shareFBLink, the install check runs once for logging and again for
        // the branch.
        GaeaLog.i(TAG,
                "GaeaGameUtil.checkApkExist :" + GaeaGameUtil.checkApkExist(mActivity, "com.facebook.katana"));
        if (GaeaGameUtil.checkApkExist(mActivity, "com.facebook.katana")) {
            if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
                // Uses the helper held in the field, which has a listener only if
                // setPlatformActionListener was called or sharePhoto(Bitmap) rebuilt it.
                gaeaGameFaceBookShareUtil.show(shareUrl);
            }
        } else {
            facebookUninstalled();
        }
    }

    /**
     * sharePhoto
     *
     * @param image The share photo
     * @return Nothing
     */
    public void sharePhoto(Bitmap image) {
        if (GaeaGameUtil.checkApkExist(mActivity, "com.facebook.katana")) {
            if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
                // Replacing the field makes later shareLink calls reuse this helper and its
                // listener.
                gaeaGameFaceBookShareUtil = new GaeaGameFaceBookShareUtil(mActivity, mCallbackManager,
                        mPlatformActionListener);
                gaeaGameFaceBookShareUtil.sharePhoto(image);
            }
        } else {
            facebookUninstalled();
        }
    }

    /**
     * shareLink
     *
     * @param shareParams The share param
     * @return Nothing
     */
    public void shareLink(ShareParams shareParams) {
        // Unlike the other Facebook methods, this one runs no installed-app check; the helper is
        // called whenever the platform is Facebook.
        if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
            gaeaGameFaceBookShareUtil.shareLink(shareParams);
        }

    }

    /**
     * invite
     *
     * @param inviteParams The invite param
     * @return Nothing
     */
    public void invite(InviteParams inviteParams) {
        if (GaeaGameUtil.checkApkExist(mActivity, "com.facebook.katana")) {
            if (mPlatform == SHARE_CHNNAL_FACEBOOK) {
                // A new invite helper is built on each call, sharing the static manager and
                // listener.
                new GaeaGameFaceBookInviteUtil(mActivity, mCallbackManager, mPlatformActionListener)
                        .invite(inviteParams);
            }
        } else {
            facebookUninstalled();
        }

    }
}
