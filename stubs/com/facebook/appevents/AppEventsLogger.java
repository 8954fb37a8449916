// Stand-in for the Facebook Android SDK 4.x (com.facebook.appevents.AppEventsLogger): keeps the activated
// application, the events and the purchases it is given in public static fields for a test to read.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {
    public static volatile Application activatedApplication;
    /** Each logged event: its name and a copy of its parameters (null when none were given). */
    public static final List<Map.Entry<String, Bundle>> events =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Bundle>>());
    /** Each logged purchase: {BigDecimal amount, Currency currency, Bundle parameters}. */
    public static final List<Object[]> purchases = Collections.synchronizedList(new ArrayList<Object[]>());

    /**
     * Only stored; the SDK logs app activation and starts session tracking here.
     */
    public static void activateApp(Application application) {
        activatedApplication = application;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, parameters == null ? null : new Bundle(parameters)));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        purchases.add(new Object[] {purchaseAmount, currency, parameters == null ? null : new Bundle(parameters)});
    }
}
