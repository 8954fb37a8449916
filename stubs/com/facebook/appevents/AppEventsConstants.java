// Stand-in for the Facebook Android SDK 4.x (com.facebook.appevents): the event parameter names the code sends.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
}
