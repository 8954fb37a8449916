package com.welbetec.gaeagame.base.android.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("UseSparseArrays")
public class GaeaGameGaeaVersionManage {

    private static String TAG = "GaeaGameGaeaVersionManage";
    // 最新版本
    static HashMap<Integer, Integer> map_latest_version = new HashMap<Integer, Integer>();
    // 当前客户端版本
    static HashMap<Integer, Integer> map_ClientVersion = new HashMap<Integer, Integer>();
    /**
     * Read by the update dialog's dismiss listener: while true, each dismissal shows the same
     * dialog again. It is set true before a store launch, and set false when the dialog is
     * cancelled, when the Play prompt appears, or before the activity is finished.
     */
    public static boolean isShowDialog = true;
    /**
     * Rewritten by showAlert from GaeaConfig.forced_update each time a dialog is built, and true
     * until then. The cancel listener and the install-Google-Play tip read it to decide whether
     * declining finishes both activities.
     */
    public static boolean isForceUpdate = true;

    /**
     * Opens the store page whose id is GaeaConfig.down_url. With an empty down_url nothing
     * happens, so an update click leaves isShowDialog true and the dismissed dialog reappears. The
     * context must be an Activity; a ClassCastException or a failed launch ends in the catch,
     * which dismisses the progress dialog and prints the trace.
     */
    static void downloadNewVersion(Context context) {
        try {
            if (!TextUtils.isEmpty(GaeaConfig.down_url)) {
                GaeaGameUtil.showProgressDialog(null);
                Uri uri = Uri.parse("market://details?id="
                        + GaeaConfig.down_url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(GaeaConfig.marketPkg)) {
                    boolean isInstall = GaeaGameUtil
                            .checkApkExist(context, GaeaConfig.marketPkg);
                    if (isInstall) {
                        it.setPackage(GaeaConfig.marketPkg);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Activity) context).startActivity(it);
                    } else {
                        final Context finalContext = context;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the flag keeps the update dialog from reappearing on
                                // dismiss. The click listener already runs on the UI thread, so
                                // runOnUiThread runs this at once, before the dialog's dismissal
                                // is handled.
                                isShowDialog = false;
                                GaeaGameUtil.getInstance().showTipsDialog(
                                        finalContext,
                                        "Please Install Google Play",
                                        new IGaeaDialogListener() {

                                            @Override
                                            public void clickPositiveCallback() {
                                                // Only a forced update ends the game when Play is
                                                // missing. Otherwise the tip closes and the update
                                                // dialog stays dismissed.
                                                if (isForceUpdate) {
                                                    ((Activity) GaeaGame.CONTEXT)
                                                            .finish();
                                                    ((Activity) finalContext)
                                                            .finish();
                                                }
                                            }

                                            @Override
                                            public void clickNegativeCallback() {
                                            }
                                        });
                            }
                        });
                    }
                } else {
                    ((Activity) context).startActivity(it);
                }
                // Runs as soon as startActivity returns or the tip is posted, so the progress
                // dialog covers only the launch of the intent.
                GaeaGameUtil.dismissProgressDialog();
            }
        } catch (Exception e) {
            GaeaGameUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * latestVersion is compared with the client version. The method returns
     * silently on null or empty input. If the latest version is not newer, the activity is
     * finished; otherwise the update dialog is shown.
     */
    public static void gaeaGameVersionManage(final Context context, String latestVersion) {
        if (null == latestVersion || null == GaeaConfig.getClientVersion()
                || GaeaConfig.getClientVersion().equals("")
                || latestVersion.equals("")) {
            return;
        }
        // A letter anywhere in either string, as in "1.2b", skips the whole check, so neither a
        // dialog nor finish() happens. Other non-digit characters, such as a space or '_', are not
        // filtered here; Integer.parseInt throws NumberFormatException on them, and nothing in
        // this method catches it.
        Pattern pattern = Pattern.compile(".*[a-zA-Z]+.*");// 正则表达式
        Matcher matcher = pattern.matcher(latestVersion);
        Matcher matcher_version = pattern.matcher(GaeaConfig
                .getClientVersion());
        if (matcher.matches() || matcher_version.matches()) {
            return;
        }
        // Plain integers on both sides are compared as numbers: "12" against "9" shows the dialog,
        // and "9" against "9" finishes the activity. This branch and the dotted branch below
        // exclude each other, so exactly one decision is made.
        if (!latestVersion.contains(".") && !GaeaConfig.getClientVersion().contains(".")) {
            if (Integer.parseInt(latestVersion) <= Integer.parseInt((GaeaConfig
                    .getClientVersion()))) {
                ((Activity) context).finish();
            } else {
                if (context != null) {
                    // The dialog is shown only while the activity is alive; showAlert itself
                    // returns null for a finishing activity.
                    AlertDialog dialog = showAlert(context);
                    if (dialog != null && !((Activity) context).isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
        if (latestVersion.contains(".") || GaeaConfig.getClientVersion().contains(".")) {
            // 准备需要比较的版本数据
            map_latest_version.clear();
            // Both maps are cleared because the padding loops stop on map size. Keys left from an
            // earlier, longer version would end the padding early, and the comparison would read
            // stale parts.
            map_ClientVersion.clear();
            int length = 0;
            if (latestVersion.contains(".")) {
                String str_latest_version_s = new String(latestVersion);
                GaeaLog.i(TAG, "latest_version_s:" + str_latest_version_s);
                String[] split_latest_version = str_latest_version_s.split("\\.");
                length = split_latest_version.length;
                GaeaLog.i(TAG, "latest_version_length:" + length);
                for (int i = 0, j = 0; i < split_latest_version.length; i++, j++) {
                    map_latest_version
                            .put(j, Integer.parseInt(split_latest_version[i]));
                    GaeaLog.i(TAG, "map_latest_version_size:" + map_latest_version.size());
                }
                // With ten or more parts no zeros are added; ten parts already fill keys 0 to 9,
                // which is all the comparison reads.
                if (length < 10) {
                    // Zeros are added until the map holds 11 entries, keys 0 to 10. For example,
                    // "1.2" becomes {0:1, 1:2, 2..10:0}.
                    for (int i = length; map_latest_version.size() <= 10; i++) {
                        map_latest_version.put(i, 0);
                    }
                }
            } else {
                // A dotless latest version counts as one part, so "2" is compared as 2.0.0…;
                // against client "2.0" the versions are equal and the activity is finished.
                map_latest_version.put(0, Integer.parseInt(latestVersion));
                for (int i = 0; map_latest_version.size() <= 10; i++) {
                    map_latest_version.put(i + 1, 0);
                }
            }

            if (GaeaConfig.getClientVersion().contains(".")) {
                String str_ClientVersion_s = new String(GaeaConfig
                        .getClientVersion());
                String[] split_ClientVersion = str_ClientVersion_s.split("\\.");
                length = split_ClientVersion.length;
                for (int i = 0, j = 0; i < split_ClientVersion.length; i++, j++) {
                    map_ClientVersion.put(j,
                            Integer.parseInt(split_ClientVersion[i]));
                }
                if (length < 10) {
                    for (int i = length; map_ClientVersion.size() <= 10; i++) {
                        map_ClientVersion.put(i, 0);
                    }
                }
            } else {
                // The dotless client version is padded the same way, so latest "2.0" against
                // client "10" compares 2 with 10 and finishes the activity.
                map_ClientVersion.put(0,
                        Integer.parseInt(GaeaConfig.getClientVersion()));
                for (int i = 0; map_ClientVersion.size() <= 10; i++) {
                    map_ClientVersion.put(i + 1, 0);
                }
            }

            // 开始比对
            int num = map_latest_version.get(0);
            // Example: latest "1.2.10" against client "1.2.9" stops at index 2 with num 10 and
            // num_c 9, so the dialog is shown. The parts are compared as numbers; a string
            // comparison would have ranked "9" higher.
            int num_c = map_ClientVersion.get(0);
            // The first part that differs decides, as far as the tenth part.
            for (int i = 1; num == num_c && i < 10; i++) {
                num = map_latest_version.get(i);
                num_c = map_ClientVersion.get(i);
            }

            GaeaLog.i(TAG, "" + num);
            GaeaLog.i(TAG, "" + num_c);

            // Equal versions end in finish(), as an older latest version does. This includes
            // versions that differ only by trailing zeros or only after the tenth part.
            if (num > num_c) {
                if (context != null) {
                    AlertDialog dialog = showAlert(context);
                    if (dialog != null && !((Activity) context).isFinishing()) {
                        dialog.show();
                    }
                }
            } else {
                ((Activity) context).finish();
            }
        }

    }

    /**
     * Returns null for a finishing activity, so callers skip showing a window on an activity that
     * is going away.
     */
    @SuppressLint("NewApi")
    public static AlertDialog showAlert(final Context context) {

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // This single instance is returned, and the listeners below show it again. It is created
        // once the builder is configured.
        final AlertDialog[] updateDialog = new AlertDialog[1];

        int iconId = GaeaGameRhelperUtil.getDrawableResIDByName(context,
                "com_gaeagame_gaea_icon");

        String alert = GaeaGameStringUtil.resIdtoString(context, "new_version");

        String alert2 = GaeaGameStringUtil.resIdtoString(context,
                "update_game_at_appstore");

        String no_Update = GaeaGameStringUtil.resIdtoString(context,
                "do_not_update");

        builder.setIcon(iconId)
                .setTitle(
                        GaeaGameRhelperUtil.getStringResIDByName(context,
                                "update_alert"))
                .setMessage(alert + alert2);
        // 0强制，其他不强制

        if (!TextUtils.isEmpty(GaeaConfig.forced_update)
                && "0".equals(GaeaConfig.forced_update)) {
            // Only the exact value "0" forces the update. Such a dialog ignores back and outside
            // touches and has no negative button, so the update button is its only way out.
            isForceUpdate = true;
            builder.setCancelable(false);
            builder.setPositiveButton(
                    GaeaGameRhelperUtil.getStringResIDByName(context,
                            "immediately_update"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With down_url null, the forced button only lets the dialog be
                            // dismissed. isShowDialog keeps its value, so the dialog returns while
                            // that value is true.
                            if (GaeaConfig.down_url != null) {
                                // Set before the launch because Android dismisses the dialog after
                                // this click. onDismiss then shows the dialog again, so the user
                                // meets it on return from the store.
                                isShowDialog = true;
                                downloadNewVersion(context);
                            }
                        }
                    });
        } else {
            isForceUpdate = false;
            builder.setCancelable(true);
            builder.setPositiveButton(
                            GaeaGameRhelperUtil.getStringResIDByName(context,
                                    "immediately_update"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (GaeaConfig.down_url != null) {
                                        isShowDialog = true;
                                        downloadNewVersion(context);
                                    } else {
                                        // Without a download link, the optional update button just
                                        // finishes the activity. The flag is cleared first so that
                                        // the dismissal that follows does not reshow the dialog.
                                        if (context != null && !((Activity) context).isFinishing()) {
                                            isShowDialog = false;
                                            ((Activity) context).finish();
                                        }
                                    }
                                }
                            }
                    )
                    .setNegativeButton(no_Update,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Declining the optional update finishes the activity. The
                                    // isFinishing test in onDismiss then keeps the dialog from
                                    // reappearing, although isShowDialog is not cleared here.
                                    if (context != null && !((Activity) context).isFinishing()) {
                                        ((Activity) context).finish();
                                    }
                                }
                            });
        }
        /**
         * 弹框关闭后，需要时重新显示更新提示
         */
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                    // The isFinishing guard means a dialog is never shown again on an activity
                    // that a button has just finished.
                    if (context != null && !((Activity) context).isFinishing()) {
                        if (isShowDialog) {
                            updateDialog[0].show();
                        }
                    }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Android delivers the cancel before the dismissal that follows it. Clearing the
                // flag here keeps onDismiss from reshowing the update dialog while the
                // confirmation or finish() takes over.
                isShowDialog = false;
                if (context != null && !((Activity) context).isFinishing()) {
                    // With a forced update, backing out asks for confirmation. OK finishes
                    // GaeaGame.CONTEXT's activity and this one; Cancel sets the flag again and
                    // reshows the same update dialog.
                    if (isForceUpdate) {
                        int ID = GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_gaea_icon");
                        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                        myDialog.setIcon(ID)
                                .setTitle(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_title_1"))
                                .setMessage(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_message_2"))
                                .setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_ok"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                isShowDialog = false;
                                                ((Activity) GaeaGame.CONTEXT).finish();
                                                ((Activity) context).finish();
                                            }
                                        })
                                .setNegativeButton(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_cancel"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                isShowDialog = true;
                                                updateDialog[0].show();
                                            }
                                        });
                        AlertDialog alert = myDialog.create();
                        alert.show();
                    } else {
                        ((Activity) context).finish();
                    }
                }
            }
        });
        // Created last so that every listener above is attached. The listeners read
        // updateDialog[0] only when they fire, and by then it is set.
        updateDialog[0] = builder.create();
        return updateDialog[0];
    }
}
