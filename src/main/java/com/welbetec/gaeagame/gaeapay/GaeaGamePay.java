/*
 * Runs a game payment from start to result. gaeaPay checks login, keeps the caller's listener in a
 * static field, and builds a GaeaGamePayInfo. It then either starts the channel named by
 * PAY_CHANNEL directly or, when that names none, fetches product details and opens
 * GaeaGamePurchaseActivity, whose confirm goes back through gaea_initUserInfo. Channel classes are
 * loaded by name through reflection, built with an (Activity, String) constructor, and called
 * through methods looked up by name that mirror GaeaGamePayBase. Results return through the static
 * gaeaPayListener, which GaeaGamePayBase.finish reads; init must run first so PAY_CHANNEL holds
 * the configured value.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GaeaGamePay {

    private static final String TAG = "GaeaGamePay";

    /**
     * Only one listener is held at a time; each gaeaPay call that passes the login check replaces
     * it.
     */
    public static IGaeaCallbackListener gaeaPayListener;

    public static void init(Context context) {
        // Copied here, so config changes made after init are not seen by gaeaPay or
        // additionalOrders.
        GaeaGamePayConstant.PAY_CHANNEL = GaeaConfig.PAY_CHANNEL;
    }

    public static void gaeaPay(final Context context, String serverid, String rolename, String cporderid, String goodsid, String cpuid, IGaeaCallbackListener gaeaPayListener) {
        GaeaLog.e(TAG, "支付开始");
        GaeaLog.e("gaeaPay", "GaeaConfigInfo.PAY_CHANNEL: " + GaeaGamePayConstant.PAY_CHANNEL);
        if (!GaeaGame.isLogin()) {
            // Reports to the listener passed in, without storing it in the static field.
            gaeaPayListener.onError(-1, "未登录，初始化失败");
            return;
        }
        GaeaGamePay.gaeaPayListener = gaeaPayListener;

        // For the DP channel id, a configured developer product id replaces the goods id the game
        // passed.
        if (GaeaConfig.pay_channel_id == GaeaGamePayConstant.DP_CHANNEL_ID && !TextUtils.isEmpty(GaeaConfig.developer_product_id)) {
            goodsid = GaeaConfig.developer_product_id;
        }

        final GaeaGamePayInfo gaeaPayInfo = new GaeaGamePayInfo();
        gaeaPayInfo.setServerId(serverid);
        gaeaPayInfo.setRoleId(rolename);
        gaeaPayInfo.setGameOrderNo(cporderid);
        gaeaPayInfo.setProductId(goodsid);
        gaeaPayInfo.setPayExt(cpuid);

        // PAY_CHANNEL is compared for exact equality with single channel ids, and any other value
        // takes the product-list path below.
        if (!startPayChannel(context, gaeaPayInfo, GaeaGamePayConstant.PAY_CHANNEL)) {
            //无支付渠道，获取支付包列表
            GaeaGamePayManager.gaeaGetGoodInfo(GaeaConfig.getGameID(), goodsid, new GaeaGamePayManager.GaeaGetGoodInfoListioner() {

                @Override
                public void onSuccess(String goodsid, String price, String priceDesc, String goodName) {
                    // Only price, currency and name are taken; the callback's own goodsid argument
                    // is not used.
                    gaeaPayInfo.setProductPrice(price);
                    gaeaPayInfo.setProductCurrency(priceDesc);
                    gaeaPayInfo.setProductName(goodName);

                    final Intent intent = new Intent(context, GaeaGamePurchaseActivity.class);
                    // Hands the whole order to the purchase screen as an extra, which needs
                    // GaeaGamePayInfo to be Serializable or Parcelable.
                    intent.putExtra("gaeaPayInfo", gaeaPayInfo);
                    context.startActivity(intent);
                }

                @Override
                public void onFail(String msg) {
                    gaeaPayListener.onError(-1, msg);
                }
            });
        }
    }

    /**
     * The purchase screen's confirm: starts the channel picked there for the order it shows.
     */
    public static void gaea_initUserInfo(Activity activity, GaeaGamePayInfo gaeaPayInfo, int payChannel) {
        // The boolean result is ignored, so a payChannel that matches no case does nothing.
        startPayChannel(activity, gaeaPayInfo, payChannel);
    }

    /**
     * Starts the channel class of payChannel for gaeaPayInfo; false when payChannel names none.
     */
    private static boolean startPayChannel(Context context, GaeaGamePayInfo gaeaPayInfo, int payChannel) {
        String payClassName = "";
        switch (payChannel) {
            case GaeaGamePayConstant.CHANNEL_GOOGLEPAY_ID:
                gaeaPayInfo.setPayChannel("google");
                payClassName = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                break;
            case GaeaGamePayConstant.CHANNEL_MYCARDPAY_ID:
                gaeaPayInfo.setPayChannel("mycard");
                payClassName = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                break;
            case GaeaGamePayConstant.CHANNEL_DGDPAY_ID:
                gaeaPayInfo.setPayChannel("dgdpay");
                payClassName = "com.welbetec.gaeagame.dgdpay.GaeaDgdPay";
                break;
            case GaeaGamePayConstant.CHANNEL_ONESTOREPAY_ID:
                gaeaPayInfo.setPayChannel("onestore");
                payClassName = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
                break;
            // Bluepay reuses the Google purchase class and passes "bluepay" as its channel string.
            case GaeaGamePayConstant.CHANNEL_BLUEPAY_ID:
                gaeaPayInfo.setPayChannel("bluepay");
                payClassName = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                break;
        }
        // A value of 0 means no channel id is configured, and the order's id is then left unset.
        if (GaeaConfig.pay_channel_id != 0) {
            gaeaPayInfo.setPayChannelId(GaeaConfig.pay_channel_id);
        }

        if (!TextUtils.isEmpty(payClassName)) {
            //有支付渠道，跳过支付包列表
            try {
                Class<?> payClass = Class.forName(payClassName);

                // The class needs a public (Activity, String) constructor. A context that is not
                // an Activity makes the cast below throw, and this is reported through onError.
                Constructor<?> classToLoadConstructor = payClass.getConstructor(new Class<?>[] { Activity.class, String.class });

                Object startPayObject = classToLoadConstructor.newInstance(new Object[] { (Activity) context, gaeaPayInfo.getPayChannel() });

                Method startPurCharse = payClass.getMethod("startPurCharse", new Class[] { GaeaGamePayInfo.class });

                startPurCharse.invoke(startPayObject, gaeaPayInfo);

            } catch (Exception e) {
                e.printStackTrace();
                gaeaPayListener.onError(-1, e.getMessage());
            }
        }
        // True whenever a class name was chosen, even if reflection failed, so gaeaPay does not
        // fall back to the product list after an error.
        return !TextUtils.isEmpty(payClassName);
    }

    /**
     * 补单
     *
     * @param context
     */
    public static void additionalOrders(Context context) {
        GaeaLog.e(TAG, "补单开始");
        // Here PAY_CHANNEL is used as a bit mask, so Google and OneStore are each checked on their
        // own and both recovery runs can happen in one call.
        if ((GaeaGamePayConstant.PAY_CHANNEL & GaeaGamePayConstant.CHANNEL_GOOGLEPAY_ID) > 0) {
            additionalOrder("com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3", context, "google");
        }
        if ((GaeaGamePayConstant.PAY_CHANNEL & GaeaGamePayConstant.CHANNEL_ONESTOREPAY_ID) > 0) {
            additionalOrder("com.welbetec.gaeagame.onestore.GaeaOneStorePay", context, "onestore");
        }
    }

    /**
     * Failures are only printed, and no listener callback is made.
     */
    private static void additionalOrder(String payClassName, Context context, String payChannel) {
        if (!TextUtils.isEmpty(payClassName)) {
            try {
                Class<?> payClass;
                payClass = Class.forName(payClassName);

                Constructor<?> classToLoadConstructor = payClass.getConstructor(new Class<?>[] { Activity.class, String.class });

                Object startPayObject = classToLoadConstructor.newInstance(new Object[] { (Activity) context, payChannel });

                Method additionalOrdersMethod = payClass.getMethod("startReplacementOrders");

                additionalOrdersMethod.invoke(startPayObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        try {
            Class<?> payClass;
            String payClassName = "";
            String channel = "";
            // Only request codes 9999, 1001 and 2002 are routed; other codes are ignored. Each
            // result goes to a newly built channel object, not the one that started the purchase.
            switch (requestCode) {
                case 9999:// mycard
                    payClassName = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                    channel = "mycard";
                    break;
                case 1001:// google
                    payClassName = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                    channel = "google";
                    break;
                case 2002:// onestore
                    payClassName = "com.welbetec.gaeagame.onestore.GaeaOneStorePay";
                    channel = "onestore";
                    break;
            }
            if (!TextUtils.isEmpty(payClassName)) {
                payClass = Class.forName(payClassName);
                Constructor<?> classToLoadConstructor = payClass.getConstructor(new Class<?>[] { Activity.class, String.class });
                Object startPayObject = classToLoadConstructor.newInstance(new Object[] { (Activity) context, channel });
                Method onActivityResultMethod = payClass.getMethod("onActivityResult", Context.class, int.class, int.class, Intent.class);
                onActivityResultMethod.invoke(startPayObject, context, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public static void gaeaSDKonDestory(Context context) {
        // Later finish calls from channel classes find no listener and send no callback.
        gaeaPayListener = null;
    }

}
