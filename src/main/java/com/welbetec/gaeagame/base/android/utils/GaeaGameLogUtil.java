/*
 * Gates android.util.Log output behind three static level flags: info, debug and error. For each
 * level, the int, long and boolean overloads turn the value into text with String.valueOf and pass
 * it to the (String tag, String msg) overload. That overload is the only one that calls Log. The
 * single-argument overloads use getInfo's caller-location string as the tag. openAll, closeAll and
 * both setVerbose methods change the flags at run time.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameLogUtil {
    /**
     * <p>
     * info
     * <p>
     * debug
     * <p>
     * error
     */
    static boolean infoEnabled = false;
    static boolean debugEnabled = false;
    /**
     * Copies GaeaGame.isShowLog once, when this class is initialized. A later change to that field
     * has no effect here until one of the setters below runs.
     */
    static boolean errorEnabled = GaeaGame.isShowLog;

    public static void closeAll() {
        infoEnabled = false;
        debugEnabled = false;
        errorEnabled = false;

    }

    /**
     * The tag comes from getInfo. Its stack index 4 assumes this method is called straight from
     * the code being logged, so an extra wrapper method in between would report the wrong caller.
     */
    public static void d(String msg) {
        if (debugEnabled) {
            // String.valueOf turns a null msg into the text "null", so Log.d never gets a null
            // message.
            d(getInfo(), String.valueOf(msg));
        }
    }

    public static void d(String tag, int msg) {
        if (debugEnabled) {
            d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, long msg) {
        if (debugEnabled) {
            d(tag, String.valueOf(msg));
        }
    }

    /**
     * The flag is checked again because this overload is public and can be called directly. The
     * catch stops an exception from Log from reaching the caller and prints its stack trace
     * instead.
     */
    public static void d(String tag, String msg) {
        if (debugEnabled) {
            try {

                Log.d(tag, msg);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public static void d(String tag, boolean msg) {
        if (debugEnabled) {
            d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (errorEnabled) {
            e(getInfo(), String.valueOf(msg));
        }
    }

    public static void e(String tag, int msg) {
        if (errorEnabled) {
            e(tag, String.valueOf(msg));
        }

    }

    public static void e(String tag, long msg) {

        if (errorEnabled) {
            e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {

        if (errorEnabled) {
            try {

                Log.e(tag, msg);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public static void e(String tag, boolean msg) {

        if (errorEnabled) {
            e(tag, String.valueOf(msg));
        }
    }

    /**
     * Reads the boolean meta-data key "gaea_debuggble" from the manifest. Returns false if the
     * package is not found, it has no meta-data or the key is absent.
     */
    public static boolean getDebugFlag(Context ctx) {

        PackageManager pm = ctx.getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getBoolean("gaea_debuggble");
            }
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return false;
    }

    private static String getInfo() {
        try {
            // On Android, frames 0 to 3 are the stack-trace calls, getInfo and the single-argument
            // log method, so frame 4 is the code that asked to log.
            StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
            String className = ste.getClassName();
            int dollarIndex = className.indexOf("$");
            if (dollarIndex != -1) {
                className = className.substring(0, dollarIndex);

            }
            // lastIndexOf gives -1 for a class with no package, and the +1 then keeps the whole
            // name.
            String tag = className.substring(className.lastIndexOf(".") + 1);
            return className + "." + ste.getMethodName() + "(" + tag + ".java" + ":"
                    + Thread.currentThread().getStackTrace()[4].getLineNumber() + ")";
        } catch (Exception e) {
            e.getStackTrace();
        }
        return "";
    }

    public static void i(String msg) {

        if (infoEnabled) {
            i(getInfo(), String.valueOf(msg));
        }

    }

    public static void i(String tag, int msg) {

        if (infoEnabled) {
            i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, long msg) {

        if (infoEnabled) {
            i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {

        if (infoEnabled) {
            try {

                Log.i(tag, msg);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    public static void i(String tag, boolean msg) {

        if (infoEnabled) {
            i(tag, String.valueOf(msg));
        }
    }

    public static void openAll() {
        infoEnabled = true;
        debugEnabled = true;
        errorEnabled = true;
    }

    /**
     * Info and debug follow the argument, but error logging is switched on either way.
     */
    public static void setVerbose(boolean verbose) {
        infoEnabled = verbose;
        debugEnabled = verbose;
        errorEnabled = true;
    }

    /**
     * The arguments come in the order debug, info, err, which differs from the order of the
     * fields.
     */
    public static void setVerbose(boolean debug, boolean info, boolean err) {
        infoEnabled = info;
        debugEnabled = debug;
        errorEnabled = err;
    }

    /**
     * test log use time
     */
    public static void testLogUseTime()
    {
        // Times a loop of one million additions and reports the elapsed milliseconds through
        // GaeaLog.i, so the flags in this class do not control it.
        long beginTime = System.currentTimeMillis();
        int sum = 0;
        for(int i=0;i<1000000;i++)
        {
            sum += i;
        }
        GaeaLog.i("info", "\u02b1\ufffd\u48fa" + (System.currentTimeMillis() - beginTime));
    }

}
