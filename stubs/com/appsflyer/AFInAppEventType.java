// Stand-in for the AppsFlyer SDK 4.x (com.appsflyer): the in-app event names the code sends.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
