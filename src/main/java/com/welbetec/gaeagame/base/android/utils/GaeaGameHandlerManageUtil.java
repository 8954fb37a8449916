/*
 * Runs SDK user-interface work on the main thread through one shared Handler kept in
 * GaeaGame.GaeaGameHandler, selecting the work by msg.what and reading its argument from msg.obj.
 * The work covers dismissing popups and dialogs, showing a loading dialog that closes itself,
 * toasts, a tips dialog, an update prompt, a login notice, image prefetch and AppsFlyer setup.
 * GaeaGame_HandlerManage must run before any message is sent, because it creates the handler and
 * sets the weak context that most cases read. Several cases cast that context to Activity, so it
 * is expected to be one. The static loadingDialog is shared by the show, dismiss and onDestroy
 * paths.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.update.GaeaGameUpdateAPK;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.gaeagameaccount.util.GaeaGameGaeaLanguageManage;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GaeaGameHandlerManageUtil {
    static String TAG = "GaeaGameHandlerManageUtil";
    /**
     * The one loading dialog currently referenced; case 3 replaces it, case 4 and onDestroy close
     * it.
     */
    static Dialog loadingDialog;
    static WeakReference<Context> contextRef;

    /**
     * Installs the shared main-thread handler only once. Each call gives it the latest context,
     * held weakly so the handler does not keep an Activity alive.
     */
    public static void GaeaGame_HandlerManage(Context context) {
        contextRef = new WeakReference<Context>(context);
        if (GaeaGame.GaeaGameHandler == null)
            GaeaGame.GaeaGameHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String result;
                    Dialog dialog;
                    switch (msg.what) {
                        // msg.obj must be a non-null PopupWindow; it is dismissed without a
                        // showing check.
                        case 1:
                            PopupWindow popupWindow = (PopupWindow) msg.obj;
                            popupWindow.dismiss();
                            break;

                        // A null or already hidden dialog is ignored.
                        case 2:
                            dialog = (Dialog) msg.obj;
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            break;

                        // Each show queues its own what=4 message for 2000 ms later, and case 4
                        // closes whatever dialog is current then, so a dialog shown soon after
                        // another can close sooner than two seconds.
                        case 3:
                            Message dismissMessage = new Message();
                            dismissMessage.what = 4;
                            GaeaGame.GaeaGameHandler.sendMessageDelayed(
                                    dismissMessage, 2000);
                            GaeaLog.i(TAG, "ProgressDialogShow");
                            try {
                                // The localized "loading" text is the default; a non-null msg.obj
                                // replaces it and must be a String.
                                result = GaeaGameGaeaLanguageManage.getInstance()
                                        .getString("loading");
                                if (msg.obj != null)
                                    result = (String) msg.obj;

                                // The earlier dialog is closed and dropped first, so at most one
                                // loading dialog is referenced here.
                                if (loadingDialog != null
                                        && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                loadingDialog = null;
                                // A cleared weak reference makes this line throw; the exception
                                // lands in the catch below and nothing is shown.
                                if (!((Activity) contextRef.get()).isFinishing()) {
                                    loadingDialog = GameUtils
                                            .createLoadingDialog(contextRef.get(),
                                                    result);
                                    // The dialog is also recorded in the shared GaeaGame.dialogs
                                    // collection.
                                    GaeaGame.dialogs.add(loadingDialog);
                                    loadingDialog.show();
                                } else {
                                    GaeaLog.i(TAG, "((Activity)context).isFinishing()");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 4:
                            GaeaLog.i(TAG, "ProgressDialogDismiss");
                            try {
                                // Dismissal is skipped when the dialog is gone, hidden or its
                                // Activity is finishing; the inner try keeps a failing dismiss
                                // from escaping the handler.
                                if (loadingDialog != null
                                        && !((Activity) contextRef.get()).isFinishing()
                                        && loadingDialog.isShowing()) {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            HashMap<String, String> paramMap = new HashMap<String, String>();
                            // msg.obj must be a String map; its "msg" entry is the toast text, and
                            // a missing key gives null.
                            paramMap = (HashMap<String, String>) msg.obj;
                            String message = paramMap.get("msg");

                            GaeaLog.i(TAG, "Taost" + message);
                            GaeaGameToastUtil.ShowLongInfo(contextRef.get(), message);
                            break;

                        case 6:
                            // msg.obj is the Context the update prompt is built on; when no latest
                            // version is configured nothing is shown, and the prompt's result is
                            // only logged.
                            Context updateContext = (Context) msg.obj;
                            if (GaeaConfig.latest_version !=null) {
                                GaeaGameUpdateAPK update = new GaeaGameUpdateAPK(updateContext, new GaeaGameUpdateAPK.OnHJUpdateAPKListener() {
                                    @Override
                                    public void updateAPKFinish(boolean updateFlag) {
                                        GaeaLog.e(TAG, "update result: " + updateFlag);
                                    }
                                });
                                update.showUpdate();
                            }
                            break;

                        case 7:
                            Context noticeContext = (Context) msg.obj;
                            GaeaLog.i(TAG, " GaeaCommonConfig.isBannerVisible()===>"
                                    + GaeaConfig.isBannerVisible());

                            // The notice is shown only when the stored preference and the banner
                            // flag are both true; the preference is read through the weak context
                            // while the notice uses msg.obj.
                            if (GaeaGameSharedPreferencesUtil
                                    .getNoticeDialogShow(contextRef.get())
                                    && GaeaConfig.isBannerVisible()) {
                                GaeaGameGaeaLoginNotice.gaeaGameNotice(noticeContext);
                            }
                            break;
                        case 9:
                            // msg.obj is cast directly, unlike case 13, which falls back to an
                            // empty string when it is null.
                            GaeaGameToastUtil.ShowLongInfo(contextRef.get(), (String) msg.obj);
                            break;

                        case 10:
                            // This case only logs; it starts no work itself.
                            GaeaLog.e(TAG, "relogin replacement start....");
                            GaeaLog.e(TAG, "Google的补单开始....");
                            break;

                        case 11:
                            // msg.obj must be a MainDialog or null; a null or hidden dialog is
                            // ignored.
                            MainDialog mainDialog = (MainDialog) msg.obj;
                            if (mainDialog != null && mainDialog.isShowing()) {
                                mainDialog.dismiss();
                            }
                            break;

                        case 12:
                            // A missing msg.obj shows the tips dialog with empty text.
                            String tips = "";
                            if (msg.obj != null)
                                tips = (String) msg.obj;
                            GaeaGameUtil.getInstance().showTipsDialog(
                                    contextRef.get(), tips);
                            break;

                        case 13:
                            String toastText = "";
                            if (msg.obj != null)
                                toastText = (String) msg.obj;

                            GaeaGameToastUtil.ShowLongInfo(contextRef.get(),
                                    toastText);
                            break;

                        // 进行图片缓存
                        case 14:
                            // msg.obj must be a non-null String; an empty URL skips prefetching,
                            // otherwise the image is fetched into the caches when it is not
                            // already there.
                            String imageUrl = (String) msg.obj;
                            if (!imageUrl.isEmpty())
                                GaeaGameImageUtil.getInstance().initImageCache(imageUrl);
                            break;

                        // 采集 appsFlyer 数据
                        case 15:
                            // The dev key must be both non-null and non-empty before any tracking
                            // is set up.
                            if (GaeaConfig.Appflyer_Dev_Key != null) {
                                String appFlyerDevkey = GaeaConfig.Appflyer_Dev_Key;

                                GaeaLog.i(TAG, "取appsflyer数据：" + appFlyerDevkey);

                                if (!TextUtils.isEmpty(appFlyerDevkey)) {
                                    // IMEI collection is turned off before init so it applies from
                                    // the start.
                                    AppsFlyerLib.getInstance().setCollectIMEI(false);
                                    // All four conversion and attribution callbacks only log what
                                    // they receive.
                                    AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                                        @Override
                                        public void onInstallConversionDataLoaded(
                                                Map<String, String> map) {
                                            GaeaLog.i(TAG,
                                                    "AppsFlyer onInstallConversionDataLoaded : "
                                                            + map.toString());
                                        }

                                        @Override
                                        public void onInstallConversionFailure(
                                                String errorMessage) {
                                            GaeaLog.i(TAG,
                                                    "AppsFlyer onInstallConversionFailure : "
                                                            + errorMessage.toString());
                                        }

                                        @Override
                                        public void onAppOpenAttribution(
                                                Map<String, String> map) {
                                            GaeaLog.i(TAG,
                                                    "AppsFlyer onAppOpenAttribution : "
                                                            + map.toString());
                                        }

                                        @Override
                                        public void onAttributionFailure(
                                                String errorMessage) {
                                            GaeaLog.i(TAG,
                                                    "AppsFlyer onAttributionFailure : "
                                                            + errorMessage.toString());
                                        }
                                    };

                                    // The Android ID is passed to AppsFlyer only when the SDK-wide
                                    // collection flag is set.
                                    if (GaeaGameUtil.isCollectAndroidID) {
                                        String androidID = GaeaGameUtil
                                                .getLocalAndroidId(contextRef.get());

                                        AppsFlyerLib.getInstance()
                                                .setAndroidIdData(androidID);
                                    }
                                    // The customer user id is set before init, and only when it is
                                    // non-empty.
                                    String cuid = GaeaGameGataUtil.getCuid(contextRef.get());
                                    if (!TextUtils.isEmpty(cuid)) {
                                        AppsFlyerLib.getInstance().setCustomerUserId(cuid);
                                    }
                                    // init gets the application context, then startTracking gets
                                    // the Activity's Application; tracking is started only after
                                    // init.
                                    AppsFlyerLib.getInstance().init(
                                            appFlyerDevkey, conversionDataListener,
                                            contextRef.get().getApplicationContext());
                                    AppsFlyerLib.getInstance().startTracking(
                                            ((Activity)contextRef.get()).getApplication());
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
    }

    /**
     * Closes and drops the loading dialog; the shared handler and its weak context are left in
     * place.
     */
    public static void onDestroy(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
