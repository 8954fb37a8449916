// Stand-in for the AppsFlyer SDK 4.x (com.appsflyer.AppsFlyerLib): keeps what it is given in public
// fields for a test to read; there is no attribution server, so the conversion listener is kept, not called.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public boolean collectIMEI = true;
    public boolean collectAndroidID = true;
    public String androidIdData;
    public String customerUserId;
    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public Application trackingApplication;
    public AppsFlyerInAppPurchaseValidatorListener validatorListener;
    /** Each tracked event: its name and a copy of its values. */
    public final List<Map.Entry<String, Map<String, Object>>> events =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());
    /** Each purchase handed in for validation: the purchase data and whether its signature held. */
    public final List<Map.Entry<String, Boolean>> validatedPurchases =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Boolean>>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
    }

    public void setAndroidIdData(String androidId) {
        androidIdData = androidId;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
    }

    /**
     * Only stores the application; the real SDK starts tracking sessions and reporting them to
     * AppsFlyer here.
     */
    public void startTracking(Application application) {
        trackingApplication = application;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? null : new HashMap<>(eventValues);
        events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, values));
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /** Checks the purchase's SHA1withRSA signature against the Base64 public key and answers the validator listener. */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature,
            String purchaseData, String price, String currency, HashMap<String, String> additionalParameters) {
        String error = null;
        try {
            // The signature is checked here on the device; the real SDK sends the purchase to
            // AppsFlyer's servers for validation.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                error = "signature does not match";
            }
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        validatedPurchases.add(new AbstractMap.SimpleImmutableEntry<>(purchaseData, error == null));
        if (validatorListener == null) {
            return;
        }
        if (error == null) {
            validatorListener.onValidateInApp();
        } else {
            validatorListener.onValidateInAppFailure(error);
        }
    }
}
