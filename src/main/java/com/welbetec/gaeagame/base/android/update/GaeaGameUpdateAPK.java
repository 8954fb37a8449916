/*
 * Checks whether the server's latest version is newer than the installed version code and, if so,
 * walks the user through updating. showUpdate drives the flow: it compares the versions, shows a
 * dialog, and then either opens the store app or starts HJDownloadApkThread on a background
 * thread. That thread resumes or fetches the APK into external storage. It posts progress, finish
 * or error messages to a main-looper Handler, which updates the progress dialog, re-offers the
 * update, or verifies and installs the file. Results reach OnHJUpdateAPKListener, where true is
 * sent only when no update is needed.
 */
package com.welbetec.gaeagame.base.android.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 版本更新Helper
 */
public class GaeaGameUpdateAPK {
    private static final String TAG = "GaeaGameUpdateAPK";

    // 是否需要更新
    public static boolean isNeedUpdate = false;

    /**
     * Channel values compared against updateChannel. Only UPDATE_GOOGLEPLAY and UPDATE_MYCARD are
     * compared in this class: the first opens the store, while MyCard and every other value
     * download the APK here.
     */
    public static final String UPDATE_GOOGLEPLAY = "update_googleplay";
    public static final String UPDATE_GAEA = "update_gaea";
    public static final String UPDATE_ONESTORE = "update_onestore";
    public static final String UPDATE_MYCARD = "update_mycard";

    /**
     * The server version may be dotted, as "1.2.3", or a plain number; a letter anywhere in it
     * disables the check.
     */
    String latestVersion; // 最新版本
    // 客戶端版本号
    String clientVersion;
    // 更新提示信息
    String message;
    // 是否强制更新
    private boolean isForceUpdate;
    // 更新地址
    private String updateURL;
    //更新渠道
    String updateChannel;

    /**
     * Used for resources, for building dialogs and for starting the store and installer
     * activities, so it must be able to host dialogs.
     */
    private Context context;

    // 用来保存服务器的版本
    HashMap<Integer, Integer> map_latest_version = new HashMap<Integer, Integer>();
    // 用来保存客户端的版本
    HashMap<Integer, Integer> map_ClientVersion = new HashMap<Integer, Integer>();

    //下载进度窗口
    private ProgressDialog mDownloadDialog;
    //下载进度更新
    public static final int REFRESH_DOWNLOAD_PROGRESS = 1009;
    //下载完成
    public static final int UPDATE_DOWNLOAD_FINISH = 1008;
    //下载失败
    public static final int UPDATE_DOWNLOAD_ERROR = 1013;

    /**
     * Told true only when no update is needed. It is told false when the user declines, when the
     * store app is absent, or when the finished download's path is empty or its file is missing.
     */
    OnHJUpdateAPKListener updateAPKListener;

    /**
     * Assigned in showDownloadDialog just before its thread starts; the dialog's cancel button
     * calls stop on it.
     */
    HJDownloadApkThread mHjDownloadApkThread;

    /**
     * 检测更新相关信息
     */
    public GaeaGameUpdateAPK(Context context,
                             OnHJUpdateAPKListener updateAPKListener) {

        this.context = context;
        // A forced_update of "0" means forced, so the dialog gets no cancel button; any other
        // value lets the user decline.
        this.isForceUpdate = GaeaConfig.forced_update.equals("0") ? true
                : false;
        this.updateURL = GaeaConfig.down_url;
        this.latestVersion = GaeaConfig.latest_version;
        this.updateChannel = GaeaConfig.updateChannel;
        this.updateAPKListener = updateAPKListener;
        // 获取客户端版本号
        this.clientVersion = "" + GaeaGameUtil.getVersionCode(context);
        this.message = GaeaGameStringUtil.resIdtoString(context,"new_version");

        GaeaLog.i(TAG, "updateChannel: " + this.updateChannel);

        // updateChannel must not be null here, since equals is called on it. The store channel
        // gets store wording appended to the base text, and every other channel gets the download
        // wording.
        if (this.updateChannel.equals(UPDATE_GOOGLEPLAY)) {
            //跳转google商店
            this.message = this.message + GaeaGameStringUtil.resIdtoString(context,"update_game_at_appstore");
        } else {
            //在gaea服务器上下载
            this.message = this.message + GaeaGameStringUtil.resIdtoString(context,"update_game");
        }
    }

    /**
     * 取消更新
     */
    final void cancelUpdate() {
        // Resets the shared flag, then reaches the login class by reflection. It calls that
        // class's showGaeaLoginCenter with the listener read from its iGaeaLoginCenterListener
        // field, so the login UI comes back after the user declines. Both members are used without
        // an instance, so this works only if they are static. Any exception, such as the class
        // being absent, is caught and the method returns.
        isNeedUpdate = false;
        try {
            Class<?> loginClass = Class.forName("com.welbetec.gaeagame.login.GaeaGameLogin");
            Field listenerField = loginClass.getDeclaredField("iGaeaLoginCenterListener");
            Method showMethod = loginClass.getDeclaredMethod("showGaeaLoginCenter", Context.class, IGaeaLoginCenterListener.class);
            showMethod.invoke(null, context, (IGaeaLoginCenterListener) listenerField.get(loginClass));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 判断是否需要更新
     */
    private boolean isNeedUpdate(String latest_version) {
        // An empty or null string on either side means no update.
        if (latest_version == null
                || clientVersion == null
                || clientVersion.equals("")
                || latest_version.equals("")) {
            return false;
        }

        //判断版本号是否包含字母 如果包含则不检测版本更新
        Pattern patternLatestVersion = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher matcherLatestVersion = patternLatestVersion.matcher(latest_version);

        Pattern patternClientVersion = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher matcherClientVersion = patternClientVersion.matcher(clientVersion);
        // A letter on either side, as in "1.2b", skips the comparison entirely.
        if (matcherLatestVersion.matches() || matcherClientVersion.matches()) {
            return false;
        }

        // When both sides are plain integers they are compared numerically: server "16" against
        // client "15" gives true. A smaller or equal server number falls through to the final
        // false. parseInt throws NumberFormatException for values beyond int range, and this
        // method does not catch it.
        if (!latest_version.contains(".") && !clientVersion.contains(".")) {

            if (Integer.parseInt(latest_version) > Integer
                    .parseInt(clientVersion)) {

                // A null context yields false, so no dialog is attempted.
                if (context != null) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (latest_version.contains(".") || clientVersion.contains(".")) {
            /**
             * 拆分版本号，用0补齐后逐位比较
             */
            int latest_version_length = 0;
            // Each dotted part becomes one map entry keyed by its position. Zeros then pad the map
            // until it has 11 entries, keys 0 to 10, so a shorter version compares as if its
            // missing trailing parts were 0.
            if (latest_version.contains(".")) {
                String latest_version_s = new String(latest_version);
                GaeaLog.i(TAG, "latest_version_s:" + latest_version_s);
                String[] splitlist = latest_version_s.split("\\.");
                latest_version_length = splitlist.length;
                GaeaLog.i(TAG, "latest_version_length:" + latest_version_length);
                int count = 0;
                for (int i = 0; i < splitlist.length; i++) {
                    map_latest_version.put(count, Integer
                            .parseInt(splitlist[i]));
                    GaeaLog.i(TAG, "map_latest_version_size:"
                            + map_latest_version.size());
                    count++;
                }
                // Padding is skipped for 10 or more parts; the comparison below reads only keys 0
                // to 9.
                if (latest_version_length < 10) {
                    while (map_latest_version.size() <= 10) {
                        map_latest_version.put(latest_version_length, 0);
                        latest_version_length++;
                    }
                }

            } else {
                // A dotless side is stored as part 0 followed by zeros, so "2" compares like
                // "2.0.0".
                map_latest_version.put(0, Integer.parseInt(latest_version));
                int latest_version_length_i = 0;
                while (map_latest_version.size() <= 10) {
                    map_latest_version.put((latest_version_length_i + 1), 0);
                    latest_version_length_i++;
                }
            }

            if (clientVersion.contains(".")) {
                String ClientVersion = new String(clientVersion);
                String[] splitlist = ClientVersion.split("\\.");
                // latest_version_length is reused here to count the client's parts.
                latest_version_length = splitlist.length;
                int count = 0;
                for (int j = 0; j < splitlist.length; j++) {
                    map_ClientVersion.put(count, Integer.parseInt(splitlist[j]));
                    count++;
                }
                if (latest_version_length < 10) {
                    while (map_ClientVersion.size() <= 10) {
                        map_ClientVersion.put(latest_version_length, 0);
                        latest_version_length++;
                    }
                }
            } else {
                map_ClientVersion.put(0, Integer.parseInt(clientVersion));
                int clientVersion_i = 0;
                while (map_ClientVersion.size() <= 10) {
                    map_ClientVersion.put((clientVersion_i + 1), 0);
                    clientVersion_i++;
                }
            }

            // Returns at the first part that differs: true where the server is higher.
            for (int i = 0; i < 10; i++) {
                // Example: server "1.3" against client "1.2.9" maps to 1,3,0,... and 1,2,9,....
                // Position 0 ties, and at position 1 3 > 2, so the result is true even though the
                // client has more parts. If all ten positions tie, the loop ends and the method
                // returns false.
                int value_map_latest_version = map_latest_version.get(i);
                int value_map_ClientVersion = map_ClientVersion.get(i);
                GaeaLog.i(TAG, value_map_latest_version + "");
                GaeaLog.i(TAG, value_map_ClientVersion + "");
                if (value_map_latest_version < value_map_ClientVersion) {
                    return false;
                }
                if (value_map_latest_version > value_map_ClientVersion) {
                    if (context != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }
    /**
     * Opens the store's details page for this app's own package, pinned to the store app named by
     * packageName; the parameter names the store, not the game. FLAG_ACTIVITY_NEW_TASK is set
     * there. If the store app is absent, the listener is told false and a toast is shown.
     * showUpdate runs afterwards in both branches, so while the versions still differ the update
     * dialog appears again.
     */
    final void updateByMarket(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id="
                    + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            if(GaeaGameUtil.checkApkExist(context, packageName)) {
                goToMarket.setPackage(packageName);
                // Needed when context is not an Activity.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goToMarket);
            } else {
                updateAPKListener.updateAPKFinish(false);
                Toast.makeText(context, "Please install GooglePlay", Toast.LENGTH_SHORT).show();
                GaeaLog.e(TAG, "应用商店未安装");
            }

            showUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/*
     * 更新结束，安装新apk
	 */

    protected void installApk(Bundle data) {
        // Runs on the main thread from the download handler. The progress dialog is dismissed and
        // dropped first, so any later progress message finds nothing to update.
        if (mDownloadDialog != null && mDownloadDialog.isShowing())
            mDownloadDialog.dismiss();
        mDownloadDialog = null;
        String filePath = data.getString("filePath");
        GaeaLog.d(TAG, "installApk:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            updateAPKListener.updateAPKFinish(false);
            return;
        }
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            updateAPKListener.updateAPKFinish(false);
            return;
        }
        // The new name is everything before the first dot plus ".apk": for example
        // "/sdcard/download/abc.apkpart" becomes "/sdcard/download/abc.apk". An existing file with
        // that name is deleted first, so the rename can take its place.
        String[] path = filePath.split("\\.");
        String path_apk = path[0] + ".apk";

        File file2 = new File(path_apk);
        // 判断文件是否存在
        if (file2.exists()) {
            // 删除文件
            file2.delete();
        }
        apkFile.renameTo(file2);
        // The renamed file is installed only if its package name and signatures match the running
        // app; a mismatch deletes it and asks again, as a failed download does.
        if (!isSignedLikeThisApp(file2)) {
            GaeaLog.e(TAG, "apk signature mismatch: " + file2.getAbsolutePath());
            file2.delete();
            message = GaeaGameStringUtil.resIdtoString(context,"update_fail");
            showUpdate();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            GaeaLog.i(TAG, context.getPackageName() + ".fileprovider");
            GaeaLog.i(TAG, file2.getAbsolutePath());
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file2);
        } else {
            // Before N, the installer receives a plain file URI.
            uri = Uri.parse("file://" + file2.toString());
            Uri.fromFile(file2);
        }

        i.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(i);
        // The process ends right after the installer is launched, so a successful install never
        // produces a listener callback.
        System.exit(0);
    }

    /*
     * 校验下载的apk包名及签名与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        // Parses the APK with getPackageArchiveInfo, which returns null for a file it cannot
        // parse. The package name must equal this app's. The signature arrays must be non-empty
        // and equal element by element, in the same order. Any exception counts as a mismatch.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            GaeaLog.e(TAG, "apk verify error: " + e.getMessage());
            return false;
        }
    }

    /*
     * 更新apk下载进度
     */
    protected void refreshDownloadDialog(Bundle data) {
        // A progress of 0 or less is ignored. Values are whole percentages against the dialog's
        // default maximum of 100.
        int progress = data.getInt("progress");
        if (progress > 0 && mDownloadDialog != null && mDownloadDialog.isShowing())
            mDownloadDialog.setProgress(progress);
    }

    /*
     * 显示更新apk下载进度条
     */
    protected void showDownloadDialog() {
        // 构造软件下载对话框
        mDownloadDialog = new ProgressDialog(context);
        // 给下载对话框增加进度条
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setTitle(GaeaGameRhelperUtil.getStringResIDByName(context, "update_downloading"));//正在下载
        mDownloadDialog.setIcon(GaeaGameRhelperUtil.getDrawableResIDByName(context, "ic_dialog_info"));
        mDownloadDialog.setIndeterminate(false);
        // Back presses and outside taps cannot close it; only the cancel button below leaves the
        // dialog.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setProgress(0);
        mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Pressing cancel closes the dialog and sets the thread's stop flag, which the
                    // thread checks after each written chunk. The partial file is kept, and the
                    // update dialog is shown again.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 设置取消状态
                        mHjDownloadApkThread.stop();
                        dialog = null;
                        showUpdate();
                    }
                });
        mDownloadDialog.show();
        // 处理下载消息
        Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages from the download thread are handled here on the main looper, so all
                // dialog work stays on the UI thread. Codes not listed are ignored.
                switch (msg.what) {
                    case UPDATE_DOWNLOAD_FINISH:
                        installApk(msg.getData());
                        break;
                    case UPDATE_DOWNLOAD_ERROR:
                        showRedownload();
                        break;
                    case REFRESH_DOWNLOAD_PROGRESS:
                        refreshDownloadDialog(msg.getData());
                        break;
                }
            }
        };
        // 下载apk
        mHjDownloadApkThread = new HJDownloadApkThread(updateURL, mUpdateHandler);
        // The dialog is shown before the thread starts, so the first progress message finds it
        // showing. Each call starts a new thread, including a retry chosen from the re-shown
        // update dialog.
        new Thread(mHjDownloadApkThread).start();
    }

    /*
     * 显示下载失败
     */
    protected void showRedownload() {
        // Acts only while the download dialog is showing.
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            // Replacing message makes the re-shown dialog report the failure instead of the
            // new-version text. Its OK button then starts a fresh download on the download
            // channels.
            mDownloadDialog.dismiss();
            message = GaeaGameStringUtil.resIdtoString(context,"update_fail");
            showUpdate();
        }
    }

    /**
     * Entry point. When an update is needed, it sets the shared flag and shows a dialog that back
     * presses and outside taps cannot close; otherwise it reports true at once. Each retry path in
     * this class calls it again, which recomputes the comparison.
     */
    public void showUpdate() {
        if (isNeedUpdate(latestVersion)) {
            isNeedUpdate = true;

            // 对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(GaeaGameRhelperUtil.getStringResIDByName(context, "update_alert"))
                    .setMessage(message)
                    .setIcon(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_gaea_icon"))
                    .setCancelable(false)
                    .setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_ok"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (updateChannel.equals(UPDATE_GOOGLEPLAY)) {
                                        updateByMarket("com.android.vending");
                                    } else if (updateChannel.equals(UPDATE_MYCARD)) {
                                        //通过mycard下载
                                        showDownloadDialog();
                                    } else {
                                        // 下载apk
                                        showDownloadDialog();
                                    }
                                }
                            });
            // Unless the update is forced, a cancel button is added; it brings back the login
            // screen and reports false.
            if (!isForceUpdate) {
                builder.setNegativeButton(GaeaGameRhelperUtil.getStringResIDByName(context, "dialog_button_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                cancelUpdate();
                                updateAPKListener.updateAPKFinish(false);
                            }
                        });
            }
            builder.show();
        } else {
            updateAPKListener.updateAPKFinish(true);
        }
    }

    /**
     * HJ更新接口
     */
    public interface OnHJUpdateAPKListener {

        /**
         * true only when no update was needed; false when the user declines or the update cannot
         * proceed.
         */
        void updateAPKFinish(boolean isSuccess);
    }

    /*
     * 下载apk，如果上次下载未完成，继续下载
     */
    class HJDownloadApkThread implements Runnable {
        /**
         * Written by the UI thread and read by the download thread.
         */
        private volatile boolean cancelUpdate = false;
        private Handler mHandler;
        /**
         * Replaced by the final address after redirects when the HEAD request runs.
         */
        private String updateURL;

        public HJDownloadApkThread(String updateURL, Handler mHandler) {
            this.mHandler = mHandler;
            this.updateURL = updateURL;
        }

        @Override
        public void run() {
            try {

                // 判断SD卡是否存在
                boolean sdCardExist = Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED);

                // If external storage is not mounted, run ends without sending any message.
                if (sdCardExist) {
                    // Files go under a download folder at the root of external storage; mkdir
                    // creates only this last level.
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/download";
                    File dirFile = new File(sdpath);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    URL url = new URL(updateURL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The part file is named by the MD5 of the URL, so the same URL always maps to
                    // the same file and a later run can resume it.
                    String fileUri = MD5Util.MD5(updateURL) + ".apkpart";
                    File file = new File(sdpath, fileUri);
                    GaeaLog.d(TAG, file.getPath());
                    long downloaded = 0;

                    if (file.exists()) {
                        // A part file modified within the last 24 hours, 86,400,000 ms, is
                        // resumed. An older one is deleted, and the download starts from zero with
                        // downloaded still 0.
                        if (file.lastModified() + 1000 * 60 * 60 * 24 > System.currentTimeMillis()) {
                            // The HEAD request learns the final URL after redirects and the full
                            // length, without fetching the body.
                            conn.setRequestMethod("HEAD");
                            conn.setInstanceFollowRedirects(true);
                            conn.setConnectTimeout(15 * 1000);
                            conn.setReadTimeout(15 * 1000);
                            int httpCode = conn.getResponseCode();
                            GaeaLog.d(TAG, "http code:" + httpCode);
                            // getResponseCode returns -1 when the response is not valid HTTP.
                            if (httpCode < 0) {
                                mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
                                return;
                            }
                            updateURL = conn.getURL().toString();
                            GaeaLog.d(TAG, "redirect to:" + updateURL);
                            long fileSize = conn.getContentLength();
                            GaeaLog.d(TAG, "apkLength:" + fileSize);
                            downloaded = file.length();
                            GaeaLog.d(TAG, "apk part size:" + downloaded);
                            conn.disconnect();
                            // If the part already has the full length, the file is handed over as
                            // finished with no second request.
                            if (downloaded == fileSize) {
                                Bundle data = new Bundle();
                                data.putString("filePath", file.getPath());
                                Message msg = new Message();
                                msg.what = UPDATE_DOWNLOAD_FINISH;
                                msg.setData(data);
                                mHandler.sendMessage(msg);
                                return;
                            }
                            // A fresh connection to the resolved URL asks for the remaining bytes:
                            // 3,000,000 bytes on disk gives "bytes=3000000-".
                            url = new URL(updateURL);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
                        } else {
                            GaeaLog.d(TAG, "apk part is too old:" + new Date(file.lastModified()).toString());
                            file.delete();
                        }
                    }

                    conn.setInstanceFollowRedirects(true);
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);

                    int httpCode = conn.getResponseCode();
                    GaeaLog.d(TAG, "http code:" + httpCode);
                    if (httpCode < 0) {
                        mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
                    } else {
                        GaeaLog.d(TAG, "Content-Range:" + conn.getHeaderField("Content-Range"));
                        // A resumed request without Content-Range means the server sent the whole
                        // file, which must not be appended to the part. The part is deleted and an
                        // error is sent, so the next attempt starts over.
                        if (downloaded > 0 && conn.getHeaderField("Content-Range") == null) {
                            //服务端不支持断点续传
                            GaeaLog.d(TAG, "not support Content-Range:" + updateURL);
                            file.delete();
                            mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
                        } else {
                            // getContentLength is -1 when unknown, and on a ranged response it
                            // counts only the remaining bytes. The expected total is therefore
                            // that length plus what was already on disk.
                            long apkLength = conn.getContentLength();
                            GaeaLog.d(TAG, "apk size:" + apkLength);
                            long fileSize = apkLength + downloaded;
                            InputStream is = conn.getInputStream();
                            // Append mode keeps the existing part's bytes in front of the new
                            // ones.
                            FileOutputStream fos = new FileOutputStream(file, true);
                            byte[] data = new byte[64 * 1024];
                            int progress = 0;
                            while (true) {
                                int read = is.read(data);
                                // A read of 0 or -1 both count as the end of the stream. read is
                                // zeroed so the byte count stays unchanged.
                                if (read <= 0) {
                                    read = 0;
                                }
                                downloaded += read;
                                int lastProgress = progress;
                                // Example: 2,000,000 bytes on disk and a ranged length of
                                // 8,000,000 give a fileSize of 10,000,000. After one 65,536-byte
                                // chunk, downloaded is 2,065,536 and progress is 20. A message is
                                // sent only when the whole percent rises, not on every chunk.
                                progress = (int) ((float) downloaded / fileSize * 100);
                                if (progress > lastProgress) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("progress", progress);
                                    Message msg = new Message();
                                    msg.what = REFRESH_DOWNLOAD_PROGRESS;
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                                if (read <= 0) {
                                    fos.close();
                                    is.close();
                                    GaeaLog.d(TAG, "download size:" + downloaded);
                                    // With no length and nothing on disk, fileSize is -1. Progress
                                    // then stays at 0 or below, so no progress messages are sent,
                                    // and any amount read counts as finished. Otherwise the bytes
                                    // must equal the expected total, or an error is sent.
                                    if (fileSize <= 0 || downloaded == fileSize) {
                                        Bundle data2 = new Bundle();
                                        data2.putString("filePath", file.getPath());
                                        Message msg = new Message();
                                        msg.what = UPDATE_DOWNLOAD_FINISH;
                                        msg.setData(data2);
                                        mHandler.sendMessage(msg);
                                    } else {
                                        //下载失败
                                        mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
                                    }
                                    break;
                                }
                                fos.write(data, 0, read);
                                // 如果是手动点击取消，则停止
                                if (cancelUpdate) {
                                    // A cancel stops after the current chunk is written. It sends
                                    // no message and leaves the part file for a resume within 24
                                    // hours.
                                    fos.close();
                                    is.close();
                                    break;
                                }
                            }
                            conn.disconnect();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or an I/O error, reports a download
                // error, which the handler turns into a retry prompt.
                GaeaLog.e(TAG, e.getMessage());
                mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_ERROR);
            }
        }

        public void stop() {
            // Only sets the flag; the thread notices it after its current read returns and the
            // chunk is written.
            cancelUpdate = true;
        }
    }
}
