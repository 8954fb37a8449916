/*
 * Static getters and setters over one private SharedPreferences file, named by READER_PREFERENCE
 * and cached in spInstance on first use. They store a device id, a Google ad id and its enabled
 * flag, a GUID, the GAEA_BINDOGID flag, the date the notice dialog was last shown, and a
 * policy-display flag. Boolean reads default to true and string reads default to null, except the
 * GUID, which is created and saved on first read. Setters write with commit, and the string
 * setters ignore null or empty values, so a stored string cannot be cleared through them.
 */
package com.welbetec.gaeagame.base.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.utils.GaeaGameDateUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.Date;
import java.util.UUID;

@SuppressLint("LongLogTag")
public class GaeaGameSharedPreferencesUtil {
    private static final String TAG = GaeaGameSharedPreferencesUtil.class.getSimpleName();

    /**
     * Bound to the context of the first getSharedPreferences call; contexts passed later are not
     * used to reopen the file.
     */
    private static SharedPreferences spInstance = null;
    private static final String READER_PREFERENCE = "accesstoken_preference";
    // google adid
    private static final String GOOGLE_ADID = "GOOGLE_ADID";
    private static final String GOOGLE_ADID_ISENABLED = "GOOGLE_ADID_ISENABLED";
    private static final String GAEA_GUID = "GAEA_GUID";
    private static final String GAEA_BINDOGID = "GAEA_BINDOGID";
    private static final String GAEA_DEVICE_ID = "GAEA_DEVICE_ID";

    //存储上次发送弹窗的时间
    private static final String SHOW_NOTICEDIALOG_TODAY = "monthly_payment_amount";

    /**
     * 获取AdBingo Gid
     *
     * @param context
     * @return
     */
    public static boolean getBingoGid(Context context) {
        GaeaLog.i(TAG, "获取bingogid");
        // Returns true until setBingoGid has stored false.
        boolean isGid = getSharedPreferences(context).getBoolean(GAEA_BINDOGID, true);
        GaeaLog.i(TAG, "获取bindogid ===> " + isGid);
        return isGid;
    }

    /**
     * 保存AdBingo Gid
     *
     * @param context
     * @param value
     */
    public static void setBingoGid(Context context, boolean value) {
        GaeaLog.i(TAG, "保存bingogid");
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(GAEA_BINDOGID, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    /**
     * 唯一标识deviceID
     *
     * @param context
     * @return
     */
    public static String getDeviceID(Context context) {
        GaeaLog.i(TAG, "获取deviceID");
        // Null until setDeviceID stores a non-empty value.
        String id = getSharedPreferences(context).getString(GAEA_DEVICE_ID, null);
        GaeaLog.i(TAG, "获取deviceID ===> " + id);
        return id;
    }

    public static void setDeviceID(Context context, String value) {
        GaeaLog.i(TAG, "保存deviceID");
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // A null or empty value writes nothing and keeps any earlier id.
        if (!TextUtils.isEmpty(value)) {
            editor.putString(GAEA_DEVICE_ID, value);
            editor.commit();
        }
    }

    public static String getGaeaGuid(Context context) {
        GaeaLog.i(TAG, "获取Guid");
        String guid = getSharedPreferences(context).getString(GAEA_GUID, null);
        // The first read creates a random UUID and saves it, so later reads return the same value
        // until the app's data is cleared.
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            GaeaGameSharedPreferencesUtil.setGaeaGuid(context, guid);
        }
        GaeaLog.i(TAG, "获取Guid ===> " + guid);
        return guid;
    }

    public static void setGaeaGuid(Context context, String value) {
        GaeaLog.i(TAG, "保存Guid");
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        if (!TextUtils.isEmpty(value)) {
            editor.putString(GAEA_GUID, value);
            editor.commit();
        }
    }

    /**
     * 获取google adid
     *
     * @param context
     * @return
     */
    public static String getGoogleAdid(Context context) {
        GaeaLog.i(TAG, "获取adid");
        // Null until setGoogleAdid has stored a non-empty value.
        String adid = getSharedPreferences(context).getString(GOOGLE_ADID, null);
        GaeaLog.i(TAG, "获取adid ===> " + adid);
        return adid;
    }

    /**
     * 保存google adid
     *
     * @param context
     * @param value
     */
    public static void setGoogleAdid(Context context, String value) {
        GaeaLog.i(TAG, "保存adid");
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        if (!TextUtils.isEmpty(value)) {
            editor.putString(GOOGLE_ADID, value);
            editor.commit();
        }
    }

    /**
     * 获取adid_isEnabled
     *
     * @param context
     * @return
     */
    public static boolean getAdidIsEnabled(Context context) {
        GaeaLog.i(TAG, "获取adid_isEnabled");
        // Defaults to true until setAdidIsEnabled stores false.
        boolean isEnabled = getSharedPreferences(context).getBoolean(GOOGLE_ADID_ISENABLED, true);
        GaeaLog.i(TAG, "获取adid_isEnabled ===> " + isEnabled);
        return isEnabled;
    }

    /**
     * 保存adid_isEnabled
     *
     * @param context
     * @param value
     */
    public static void setAdidIsEnabled(Context context, boolean value) {
        GaeaLog.i(TAG, "保存adid_isEnabled");
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(GOOGLE_ADID_ISENABLED, value);
        editor.commit();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Lazily opened once, then shared by every accessor in this class.
        if (spInstance == null)
            spInstance = context.getSharedPreferences(READER_PREFERENCE, Context.MODE_PRIVATE);
        return spInstance;
    }

    /**
     * true 是当天第一次弹
     * false 不是当天第一次弹
     *
     * @param context
     * @return
     */
    public static boolean getNoticeDialogShow(Context context) {
        // The fixed fallback date applies when no display has been recorded yet.
        String showToday = getSharedPreferences(context).getString(SHOW_NOTICEDIALOG_TODAY, "1979-01-01");

        GaeaLog.i(TAG, "SharedPreferences getNoticeDialogShow:" + showToday);
        GaeaLog.i(TAG, "SharedPreferences getNoticeDialogShow:" + GaeaGameDateUtil.isToday(showToday));

        // True means the stored date is not today, so the dialog has not been shown today yet.
        return !GaeaGameDateUtil.isToday(showToday);
    }

    public static void setNoticeDialogShow(Context context, Date when) {

        GaeaLog.i(TAG, "SharedPreferences setNoticeDialogShow:" +
                GaeaGameDateUtil.dateToString(context, when));

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // getNoticeDialogShow passes this same string to isToday, so the two date helpers must
        // agree on one format.
        editor.putString(SHOW_NOTICEDIALOG_TODAY,
                GaeaGameDateUtil.dateToString(context, when));
        editor.commit();

    }

    private static final String SHOW_POLICY = "SHOW_POLICY";
    //是否显示协议
    public static boolean getPolicyShow(Context context) {
        // Defaults to true, so the policy shows until setPolicyShow(false) is saved.
        boolean show = getSharedPreferences(context).getBoolean(SHOW_POLICY,true);

        GaeaLog.i(TAG, "SharedPreferences getPolicyShow:" + show);

        return show;
    }

    public static void setPolicyShow(Context context,boolean show) {

        GaeaLog.i(TAG, "SharedPreferences setPolicyShow:" + show);

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(SHOW_POLICY,show);
        editor.commit();

    }
}
