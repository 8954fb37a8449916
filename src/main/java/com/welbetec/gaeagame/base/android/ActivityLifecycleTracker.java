/*
 * Registers one set of Application activity callbacks and forwards lifecycle events only for the
 * activity that the base GaeaGame stored in CONTEXT. Most events only log. Resume re-checks the
 * language, and destroy tears down the SDK's static state. Teardown dismisses the notice and
 * progress dialogs, clears pending handler work, and nulls cached singletons, context references
 * and the init listener. It then calls a static gaeaSDKonDestory on the login, share and pay
 * modules through reflection.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameHandlerManageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameImageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaZKToast;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameNoticeDialog;
import com.welbetec.gaeagame.base.sqlite.GaeaGameDBHelper;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 跟踪Activity生命周期回调
 */
public class ActivityLifecycleTracker {
    private static final String TAG = ActivityLifecycleTracker.class.getCanonicalName();
    /**
     * Starts false and is set true by the first successful startTracking; nothing in this class
     * sets it back.
     */
    private static AtomicBoolean tracking = new AtomicBoolean(false);

    /**
     * True once the callbacks are registered, whether or not any activity has been forwarded yet.
     */
    public static boolean isTracking() {
        return tracking.get();
    }

    static void onActivityCreated(Context context) {
        GaeaLog.i(TAG, "GaeaSDK onActivityCreate执行");
    }

    /**
     * Teardown runs in a fixed order: shared singletons and dialogs first, then handlers, then
     * context and database references, then the modules found by reflection.
     */
    static void onActivityDestroyed(Context context) {
        GaeaLog.i(TAG, "GaeaSDK onActivityDestory执行");
        try {
            // Cached instances are nulled so that nothing after this point reuses objects tied to
            // the destroyed activity.
            GaeaGameNetUtils.commonParametersInstance = null;
            GaeaUser.getInstance();
            GaeaUser.gaeaUserInstance = null;
            GaeaLog.i(TAG, "GaeaGameNstoreIapPurchaseV2.niapHelper = null");
            // The dialog is dismissed before its static reference is nulled, so no window stays
            // attached once the field is cleared.
            if (GaeaGameNoticeDialog.noticeDialog != null) {
                GaeaLog.i("Dialog diss", "GaeaGameNoticeDialog");
                GaeaGameNoticeDialog.noticeDialog.dismiss();
                GaeaGameNoticeDialog.noticeDialog = null;
            }
            GaeaGameUtil.dismissProgressDialog();
            GaeaZKToast.onDestroy();
            // Each handler is null-checked on its own. Passing null to removeCallbacksAndMessages
            // drops every pending callback and message on that handler.
            if (GaeaGame.GaeaGameHandlerStart != null) {
                GaeaGame.GaeaGameHandlerStart.removeCallbacksAndMessages(null);
            }
            if (GaeaGame.GaeaGameHandlerResume != null) {
                GaeaGame.GaeaGameHandlerResume.removeCallbacksAndMessages(null);
            }
            if (GaeaGame.GaeaGameHandler != null) {
                GaeaGame.GaeaGameHandler.removeCallbacksAndMessages(null);
            }
            GaeaGameGaeaLoginNotice.onDestroy();
            GaeaGameHandlerManageUtil.onDestroy();
            GaeaGameImageUtil.getInstance().onDestroy();
            // Nulling both context fields stops static fields from holding the destroyed activity.
            GaeaConfig._context = null;
            GaeaGame.CONTEXT = null;
            GaeaGame.INIT_LISTENER = null;
            // 将不使用的Dialog移除掉
            GaeaGame.dialogs.clear();
            GaeaGameDBDao.dbDao = null;
            GaeaGameDBHelper.dbHelper = null;
            // Each module is looked up by class name and gets its own try block. A missing class
            // or method throws, the exception is caught, and the next module is still called;
            // invoke receives null because the method is static.
            try {
                Class<?> GaeaGameLoginClass = Class.forName("com.welbetec.gaeagame.login.GaeaGameLogin");
                java.lang.reflect.Method GaeaSDKonDestory = GaeaGameLoginClass.getDeclaredMethod("gaeaSDKonDestory", Context.class);
                GaeaSDKonDestory.invoke(null, context);
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                Class<?> GaeaGameShareClass = Class.forName("com.welbetec.gaeagame.share.GaeaGameShare");
                java.lang.reflect.Method GaeaSDKonDestory = GaeaGameShareClass.getDeclaredMethod("gaeaSDKonDestory", Context.class);
                GaeaSDKonDestory.invoke(null, context);
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                Class<?> GaeaGamePayClass = Class.forName("com.welbetec.gaeagame.gaeapay.GaeaGamePay");
                java.lang.reflect.Method GaeaSDKonDestory = GaeaGamePayClass.getDeclaredMethod("gaeaSDKonDestory", Context.class);
                GaeaSDKonDestory.invoke(null, context);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } catch (Exception e) {
            // An exception in any earlier step lands here and skips everything after it, including
            // the reflective module calls.
            e.printStackTrace();
        }
    }

    static void onActivityPaused(Context context) {
        GaeaLog.i(TAG, "GaeaSDK onActivityPause执行");
    }

    /**
     * Runs on every resume of the tracked activity, not only the first one.
     */
    static void onActivityResumed(Context context) {
        GaeaLog.i(TAG, "GaeaSDK onActivityResume执行");
        GaeaGame.verifyLanguage();
    }

    static void onActivityStarted(Context context) {
        GaeaLog.i(TAG, "GaeaSDK onActivityStart执行");
    }

    static void onActivityStopped(Context context) {
        GaeaLog.i(TAG, "GaeaSDK onActivityStop执行");
    }

    public static void startTracking(Application application) {
        // compareAndSet lets only one caller register the callbacks; repeated or concurrent calls
        // after that do nothing.
        if (tracking.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Matches by class, not by instance, so a new instance of the same activity
                    // class is also forwarded. While CONTEXT is null, before init or after
                    // teardown, no event is forwarded.
                    if(GaeaGame.CONTEXT != null && GaeaGame.CONTEXT.getClass() == activity.getClass()) {
                        ActivityLifecycleTracker.onActivityCreated(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if(GaeaGame.CONTEXT != null && GaeaGame.CONTEXT.getClass() == activity.getClass()) {
                        ActivityLifecycleTracker.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if(GaeaGame.CONTEXT != null && GaeaGame.CONTEXT.getClass() == activity.getClass()) {
                        ActivityLifecycleTracker.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if(GaeaGame.CONTEXT != null && GaeaGame.CONTEXT.getClass() == activity.getClass()) {
                        ActivityLifecycleTracker.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if(GaeaGame.CONTEXT != null && GaeaGame.CONTEXT.getClass() == activity.getClass()) {
                        ActivityLifecycleTracker.onActivityStopped(activity);
                    }
                }

                // Instance-state saves are ignored for every activity.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                // Unlike the other callbacks, this compares by reference. A second instance of the
                // same class being destroyed does not trigger teardown. Once teardown nulls
                // CONTEXT, no further event is forwarded until CONTEXT is set again.
                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Only the instance that init was given tears the SDK down.
                    if(GaeaGame.CONTEXT == activity) {
                        ActivityLifecycleTracker.onActivityDestroyed(activity);
                    }
                }
            });
        }
    }
}
