/*
 * Shows toasts in two ways. The two-argument methods use the given context on the calling thread.
 * The one-argument methods post to the UI thread of the Activity from GaeaConfig.getContext() and
 * use its application context. isNUll checks for a null, empty or "null" string.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaConfig;

public class GaeaGameToastUtil {

    /**
     * Long prompt
     *
     * @param mContext
     * @param mMsg
     */
    public static void ShowLongInfo(Context mContext, String mMsg) {
        // Toast.makeText needs a thread with a Looper, so call this from the main thread or a
        // prepared Looper thread.
        Toast.makeText(mContext, mMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Long prompt
     *
     * @param mMsgs
     */
    public static void ShowLongInfo(final String mMsgs) {

        // Does nothing when there is no context. Otherwise the context must be an Activity for the
        // cast, and it is read again inside run.
        if (GaeaConfig.getContext() != null) {
            ((Activity) GaeaConfig.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowLongInfo(GaeaConfig.getContext().getApplicationContext(),
                            mMsgs);
                }
            });
        }

    }

    /**
     * Short prompt
     *
     * @param mContext
     * @param mMsg
     */
    public static void ShowShortInfo(Context mContext, String mMsg) {
        Toast.makeText(mContext, mMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Short prompt
     *
     * @param mMsg
     */
    public static void ShowShortInfo(final String mMsg) {
        if (GaeaConfig.getContext() != null) {
            ((Activity) GaeaConfig.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowShortInfo(
                            GaeaConfig.getContext().getApplicationContext(),
                            mMsg);
                }
            });
        }
    }

    public static Boolean isNUll(String mMsg) {

        // For example, "", null and "null" give true, while " " gives false. The result is a boxed
        // Boolean.
        if ("".equals(mMsg) || mMsg == null || "null".equals(mMsg)) {
            return true;
        }
        return false;
    }
}
