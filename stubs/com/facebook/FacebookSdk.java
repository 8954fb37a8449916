// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookSdk): keeps the application id and
// the context it is initialized with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static String getApplicationId() {
        // Unlike the SDK, never read from the manifest.
        return applicationId;
    }

    public static String getApplicationName() {
        Context context = applicationContext;
        return context == null ? null
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
