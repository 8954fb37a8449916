/*
 * Base class for the payment channel classes that GaeaGamePay loads by name. Its (Activity,
 * String) constructor and its startPurCharse, startReplacementOrders and onActivityResult hooks,
 * which only log here, are the signatures GaeaGamePay looks up. Subclasses end a payment through
 * finish, which dismisses the progress dialog, may close the purchase screen, and forwards the
 * result to GaeaGamePay.gaeaPayListener.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;

public class GaeaGamePayBase {

    /**
     * Activity弱引用
     */
    public WeakReference<Activity> mActivity;
    /**
     * The channel string given by GaeaGamePay, such as "google" or "bluepay", which is used in log
     * lines.
     */
    protected String mPayChannel;
    private static final String TAG = GaeaGamePayBase.class.getSimpleName();

    public GaeaGamePayBase(Activity activity, String payChannel) {
        // Held weakly so this object does not keep the activity alive; get() returns null once the
        // activity is collected, which finish checks.
        this.mActivity = new WeakReference<Activity>(activity);
        this.mPayChannel = payChannel;
    }
    
    /**
     * 支付
     * @param gaeaPayInfo
     */
    public void startPurCharse(GaeaGamePayInfo gaeaPayInfo){
        // Subclasses override this to start the actual purchase; the base version only logs.
        GaeaLog.e(TAG, mPayChannel + " pay startPurCharse.开始支付");
    }
    
    /**
     * 补单
     */
    public void startReplacementOrders(){
        // Invoked reflectively by GaeaGamePay.additionalOrder through the no-argument lookup.
        GaeaLog.e(TAG, mPayChannel + " pay startReplacementOrders.开始补单");
    }

    /**
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // GaeaGamePay.onActivityResult looks up this exact (Context, int, int, Intent) signature.
        GaeaLog.e(TAG, mPayChannel + " pay onActivityResult. requestCode: "+requestCode +", resultCode: "+resultCode);
    }

    /**
     * @param code
     * @param message
     */
    public void finish(final int code, final String message) {
        try {
            GaeaLog.e(TAG, mPayChannel + "pay finish, code: " + code +", message: "+message);
            // Dismissed before any callback, whatever the code.
            GaeaGameUtil.dismissProgressDialog();
            // 关闭当前页面
            if (mActivity.get() != null) {
                // 只有在GaeaGamePurchaseActivity中且非取消时才关闭当前页面
                if (mActivity.get().getClass().getName().contains("GaeaGamePurchaseActivity") && code != 4003) {
                    // The match uses a substring of the runtime class name, so any activity whose
                    // name contains that text is also closed.
                    mActivity.get().finish();
                }
            }
            // 回调
            if (GaeaGamePay.gaeaPayListener != null) {
                // With no listener set, for example after gaeaSDKonDestory, the UI cleanup above
                // still runs but no result reaches the game.
                switch (code) {
                    case 4001:
                        GaeaLog.e(TAG, mPayChannel + "pay success.");
                        GaeaGamePay.gaeaPayListener.onSuccess(message);
                        break;
                    //购买失败
                    case 4002:
                        GaeaLog.e(TAG, mPayChannel + "pay error.");
                        GaeaGamePay.gaeaPayListener.onError(code,message);
                        break;
                    case 4003:
                        GaeaLog.e(TAG, mPayChannel + "pay cancel.");
                        GaeaGamePay.gaeaPayListener.onCancel(message);
                        break;
                    // Codes other than 4001 to 4003, for example 4004, are only logged, and the
                    // listener hears nothing.
                    default:
                        GaeaLog.e(TAG, mPayChannel + "pay other code.");
                        break;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }
}
