/*
 * Reports a finished purchase to up to three analytics services. Each one sits in its own
 * try/catch, so a failure in one does not stop the others. AppsFlyer receives non-"google" orders
 * when a dev key is configured, Facebook receives any order when its key is set, and Branch
 * receives only "google" orders.
 */
package com.welbetec.gaeagame.gaeapay;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.gaeapay.model.GaeaGameOrderInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.CurrencyType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class GaeaGameADUtil extends
        com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil {
    private static final String TAG = GaeaGameADUtil.class.getSimpleName();

    public static void GaeaAdPurcharse(Context context, GaeaGameOrderInfo gaeaGameOrderInfo) {
        try {
            // A null pay channel throws here and is caught, skipping AppsFlyer; the Branch block
            // below throws the same way.
            if (GaeaConfig.Appflyer_Dev_Key != null && !gaeaGameOrderInfo.getPayChannel().equals("google")) {
                GaeaLog.i(TAG, "appflyer submit purcharse");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Revenue comes from getAmount, while the Branch event below uses getPay_amount.
                eventValue.put(AFInAppEventParameterName.REVENUE, gaeaGameOrderInfo.getAmount());
                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, gaeaGameOrderInfo.getPayChannel());
                eventValue.put(AFInAppEventParameterName.CONTENT_ID, gaeaGameOrderInfo.getTransNo());
                eventValue.put(AFInAppEventParameterName.CURRENCY, gaeaGameOrderInfo.getPay_currency());
                AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValue);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer submit purcharse error");
            e.printStackTrace();
        }
        try {
            if (GaeaConfig.ADKey_fb != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                if (logger != null) {
                    GaeaLog.i(TAG, "facebook submit purchase " + gaeaGameOrderInfo.getAmount());
                    Bundle params = new Bundle();
                    // The content type is always "google", whatever the order's actual channel.
                    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "google");
                    // A non-numeric amount or an unknown ISO currency code throws here
                    // (Currency.getInstance rejects unknown codes), and only the Facebook event is
                    // skipped.
                    logger.logPurchase(BigDecimal.valueOf(Double.valueOf(gaeaGameOrderInfo.getAmount())), Currency.getInstance(gaeaGameOrderInfo.getPay_currency()), params);
                }
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "facebook event submit purchase error");
            e.printStackTrace();
        }
        try {
            if (gaeaGameOrderInfo.getPayChannel().equals("google")) {
                GaeaLog.i(TAG, "branch submit purchase");
                // Ties the event to the logged-in user id before logging it.
                Branch.getInstance().setIdentity(GaeaGame.LOGIN_AUTH_USERID);
                // The currency is mapped through Branch's CurrencyType, the product id becomes the
                // description, and the Gaea order number becomes the transaction id.
                BranchEvent branchEvent = new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                        .setCurrency(CurrencyType.getValue(gaeaGameOrderInfo.getPay_currency()))
                        .setDescription(gaeaGameOrderInfo.getProductId())
                        .setTransactionID(gaeaGameOrderInfo.getGaeaOrderNo())
                        .setRevenue(Double.valueOf(gaeaGameOrderInfo.getPay_amount()))
                        .addCustomDataProperty("purchase_channel", "Google Play");
                branchEvent.logEvent(context);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "branch event submit purchase error");
            e.printStackTrace();
        }
    }
}
