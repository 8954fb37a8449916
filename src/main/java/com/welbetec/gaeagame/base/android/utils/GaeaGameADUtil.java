/*
 * Sets up the AppsFlyer, Facebook and Branch SDKs when the application starts, then reports
 * custom, login and registration events to them. init is meant to run first, because the event
 * methods use the SDK singletons it configures. Each event method calls each SDK inside its own
 * try block, so an exception from one is logged and the others still get the event. AppsFlyer and
 * Facebook are only called when their GaeaConfig key is set, while the Branch blocks have no such
 * check. Login and registration events read GaeaGame.LOGIN_AUTH_USERID when they are sent, so it
 * should be filled in before they run.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import java.util.HashMap;
import java.util.Map;

public class GaeaGameADUtil {
    public static final String TAG = "GaeaADUtil";

    /**
     * Starts AppsFlyer, then Facebook, then Branch. The first two catch their own exceptions, so a
     * failure in either still lets the next SDK start. initBranch has no try block, so any
     * exception it throws reaches the caller.
     */
    public static void init(Application application) {
        initAppsFlyer(application);
        initFaceBook(application);
        initBranch(application);
    }

    private static void initAppsFlyer(Application application) {
        try {
            GaeaLog.i(TAG, "取appsflyer数据：" + GaeaConfig.Appflyer_Dev_Key);
            // A null or empty dev key skips AppsFlyer setup entirely, including the listener and
            // the user id below.
            if (TextUtils.isEmpty(GaeaConfig.Appflyer_Dev_Key))
                return;
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            // The listener only logs install conversion and attribution results; nothing is stored
            // or passed on to the game.
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    GaeaLog.i(TAG, "AppsFlyer onInstallConversionDataLoaded : " + conversionData.toString());
                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    GaeaLog.i(TAG, "AppsFlyer onInstallConversionFailure : " + errorMessage.toString());
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    GaeaLog.i(TAG, "AppsFlyer onAppOpenAttribution : " + conversionData.toString());
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    GaeaLog.i(TAG, "AppsFlyer onAttributionFailure : " + errorMessage.toString());
                }
            };
            // The Android ID goes to AppsFlyer only when the shared collection flag in
            // GaeaGameUtil is on.
            if (GaeaGameUtil.isCollectAndroidID) {
                AppsFlyerLib.getInstance().setAndroidIdData(GaeaGameUtil.getLocalAndroidId(application));
            }
            // The user id is set before init and startTracking so it is already in place when
            // tracking begins; an empty value leaves it unset.
            String uuid = GaeaGameGataUtil.getCuid(application);
            if (!TextUtils.isEmpty(uuid)) {
                AppsFlyerLib.getInstance().setCustomerUserId(uuid);
                GaeaLog.i(TAG, "uuid : " + uuid);
            }
            AppsFlyerLib.getInstance().init(GaeaConfig.Appflyer_Dev_Key, conversionListener, application);
            // Tracking starts only after init has received the key and the listener.
            AppsFlyerLib.getInstance().startTracking(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initBranch(Application application) {
        Branch.enableLogging();
        Branch.getAutoInstance(application);
    }

    private static void initFaceBook(Application application) {
        try {
            // Only a null key skips Facebook. The app id is set before sdkInitialize so the SDK
            // starts with the configured id.
            if (GaeaConfig.ADKey_fb != null) {
                FacebookSdk.setApplicationId(GaeaConfig.ADKey_fb);
                FacebookSdk.sdkInitialize(application);
                String applicationId = FacebookSdk.getApplicationId();
                String applicationName = FacebookSdk.getApplicationName();
                GaeaLog.i(TAG, "FacebookSdk applicationId ================>" + applicationId);
                GaeaLog.i(TAG, "FacebookSdk applicationName ================>" + applicationName);
                AppEventsLogger.activateApp(application);
                GaeaLog.i(TAG, "fb广告线程开始  " + System.currentTimeMillis());
                AppEventsLogger logger = AppEventsLogger.newLogger(application);
                if (logger != null) {
                    // fb_mobile_activate_app is logged twice: once with no parameters and once
                    // with the app version name under fb_level.
                    logger.logEvent("fb_mobile_activate_app");
                    Bundle parameters = new Bundle();
                    String versionName = GaeaGameUtil.getVersionName(application);
                    parameters.putString("fb_level", versionName);
                    logger.logEvent("fb_mobile_activate_app", parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏内分析使用
     *
     * @param eventName
     */
    public static void setCustomEvent(Context context, String eventName, String serverId, String roleId, String level) {
        // The same three values go to AppsFlyer under af_-prefixed keys and to Branch without the
        // prefix; Facebook gets no custom events. For example, serverId "s1", roleId "r9" and
        // level "10" become af_ServerID/af_RoleID/af_Level = s1/r9/10 for AppsFlyer and
        // ServerID/RoleID/Level for Branch.
        GaeaLog.i(TAG, "GaeaAdPlayGamer  " + eventName);
        try {
            if (GaeaConfig.Appflyer_Dev_Key != null) {
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_ServerID", serverId);
                eventValue.put("af_RoleID", roleId);
                eventValue.put("af_Level", level);
                // The application context is passed rather than the caller's context.
                AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), eventName, eventValue);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer gaeaAdPlayGame login error");
            e.printStackTrace();
        }

        // Runs whether the AppsFlyer block succeeded, failed or was skipped.
        try {
            BranchEvent branchEvent = new BranchEvent(eventName);
            branchEvent.addCustomDataProperty("ServerID", serverId).addCustomDataProperty("RoleID", roleId).addCustomDataProperty("Level", level);
            branchEvent.logEvent(context);
        } catch (Exception e) {
            GaeaGameLogUtil.i(TAG, "branch gaeaAdPlayGame error");
            e.printStackTrace();
        }
    }

    /**
     * Sends one login event to each SDK, with type as af_content_type for AppsFlyer,
     * fb_registration_method for Facebook and the "type" property for Branch.
     */
    public static void setLoginEvent(Context context, String type) {
        try {
            if (GaeaConfig.Appflyer_Dev_Key != null) {
                GaeaLog.i(TAG, "appsflyer submit login");
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_customer_user_id", GaeaGame.LOGIN_AUTH_USERID);
                eventValue.put("af_content_type", type);
                AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_login", eventValue);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "appsflyer submit login error");
            e.printStackTrace();
        }

        try {
            if (GaeaConfig.ADKey_fb != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                if (logger != null) {
                    GaeaLog.i(TAG, "facebook submit login");
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_registration_method", type);
                    logger.logEvent("fb_mobile_complete_login", parameters);
                }
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "facebook event submit login error");
            e.printStackTrace();
        }

        try {
            GaeaGameLogUtil.i(TAG, "branch submit login");
            // The Branch identity is set to the logged-in user id before the login event is
            // logged, so the event is attached to that user.
            Branch.getInstance().setIdentity(GaeaGame.LOGIN_AUTH_USERID);
            BranchEvent branchEvent = new BranchEvent("COMPLETE_LOGIN");
            branchEvent.addCustomDataProperty("type", type).logEvent(context);
        } catch (Exception e) {
            GaeaGameLogUtil.i(TAG, "branch event submit login error");
            e.printStackTrace();
        }
    }

    /**
     * Same structure as setLoginEvent with registration event names. Branch here uses the standard
     * COMPLETE_REGISTRATION constant, while login passes the plain string "COMPLETE_LOGIN".
     */
    public static void setRegistEvent(Context context, String type) {
        try {
            if (GaeaConfig.Appflyer_Dev_Key != null) {
                GaeaLog.i(TAG, "appsflyer submit regist");
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_customer_user_id", GaeaGame.LOGIN_AUTH_USERID);
                eventValue.put("af_content_type", type);
                AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_complete_registration", eventValue);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "appsflyer submit regist error");
            e.printStackTrace();
        }

        try {
            if (GaeaConfig.ADKey_fb != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                if (logger != null) {
                    GaeaLog.i(TAG, "facebook submit regist");
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_registration_method", type);
                    logger.logEvent("fb_mobile_complete_registration", parameters);
                }
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "facebook event submit regist error");
            e.printStackTrace();

        }

        try {
            GaeaGameLogUtil.i(TAG, "branch submit regist");
            Branch.getInstance().setIdentity(GaeaGame.LOGIN_AUTH_USERID);
            BranchEvent branchEvent = new BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION);
            branchEvent.addCustomDataProperty("type", type).logEvent(context);
        } catch (Exception e) {
            GaeaGameLogUtil.i(TAG, "branch event submit regist error");
            e.printStackTrace();
        }
    }
}
