// Stand-in for the AppsFlyer SDK 4.x (com.appsflyer): the purchase validation callback.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
