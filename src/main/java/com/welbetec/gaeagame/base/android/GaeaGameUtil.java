/*
 * Bundles static helpers for an Android game client: random strings, text cleanup, MD5 hex
 * digests, screen and version queries, full-screen window flags, device identification, and alert
 * dialogs. getLocalDeviceId picks a device id from a chain of stored or platform ids and saves the
 * result through GaeaGameSharedPreferencesUtil, so the first non-empty choice sticks for later
 * calls. Progress dialogs are not built here: showProgressDialog and dismissProgressDialog only
 * post message codes to GaeaGame.GaeaGameHandler. Tip dialogs run through the singleton from
 * getInstance, which posts to the Activity's UI thread and keeps the last dialog built in its
 * fields. The pay-fail dialog can save a JPEG screenshot of itself through setScreenShotToLocal.
 */
package com.welbetec.gaeagame.base.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welbetec.gaeagame.base.android.utils.GaeaGameGataUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Final class with static helpers, plus one lazily created instance whose methods show tip dialogs
 * and keep the last ones built.
 */
@SuppressLint("LongLogTag")
public final class GaeaGameUtil {

	private static final String TAG = "GaeaGameUtil";
	/**
	 * Public mutable switch read by getLocalDeviceId; when false, the Android ID step is skipped
	 * and the chain goes straight to the GATA cuid and then the local guid.
	 */
	public static boolean isCollectAndroidID = true;
	/**
	 * Last dialog built by showOneTipsDialog; each call replaces it.
	 */
	AlertDialog tipsDialog;
	/**
	 * Last OK/Cancel dialog built by showAllTipsDialog; each call replaces it.
	 */
	AlertDialog tipsMulDialog;

	/**
	 * Draws each character uniformly from 62 letters and digits, so a length of 0 or less gives an
	 * empty string; java.util.Random is used, so the result is not cryptographic.
	 */
	public static String RandomString(int length) {  
        Random random = new Random();
        StringBuffer sf = new StringBuffer();
        String baseInfoBuffer = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < length; i++) {
        	int number = random.nextInt(baseInfoBuffer.length());
            sf.append(baseInfoBuffer.charAt(number));
        }
        return sf.toString();
	}
	/**
	 * 将字符串中的中文符号替换成英文符号
	 *   【】---- []
	 * 	！---- !
	 *   『』---- 删除
	 * @param str
	 * @return 替换后的字符串
	 */
	public static String StringFilter(String str) {
		// replaceAll takes regexes, but these bracket characters carry no regex meaning, so each
		// is replaced literally; a null str throws here.
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");
		Pattern p = Pattern.compile("[『』]");
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * 全角转半角(SBC case to DBC case)
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {
		// Works on a copy of the chars; for example 65281 lies in the open range (65280, 65375)
		// and becomes 65281 - 65248 = 33, while 12288 alone maps to 32 and skips the range test.
		char c[] = input.toCharArray();

		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * An empty or null package name returns false without asking PackageManager; any other name is
	 * true exactly when getPackageInfo does not throw NameNotFoundException.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		boolean exists = false;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				context.getApplicationContext().getPackageManager()
						.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				exists = true;
			} catch (PackageManager.NameNotFoundException e) {
				exists = false;
			}
		}
		return exists;
	}

	/**
	 * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, e.g. 10dp
	 * at density 1.5 gives 15.5 and then 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * Only posts message code 4 to the shared GaeaGame handler; the dialog itself is closed
	 * wherever that handler processes the code.
	 */
	public static void dismissProgressDialog() {
		Message message = new Message();
		message.what = 4;
		GaeaGame.GaeaGameHandler.sendMessage(message);

	}

	public static String getAssetString(Context ctx, String fileName) {
		String line = "";
		StringBuilder text = new StringBuilder();
		AssetManager mg = ctx.getAssets();
		// Both streams close through try-with-resources; readLine drops line breaks, so the lines
		// are joined with no separator, and an IOException returns whatever was read before it.
		try (InputStream is = mg.open(fileName);
				BufferedReader bf = new BufferedReader(new InputStreamReader(is))) {
			while ((line = bf.readLine()) != null) {
				text.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return text.toString();
	}

	/**
	 * The instance is built the first time the holder class loads, i.e. on the first getInstance
	 * call.
	 */
	public static synchronized GaeaGameUtil getInstance() {
		return GaeaGameUtilHolder.dialogUtils;
	}

	public static String getLocalAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Priority is the saved id, then the stored Google ADID, then the Android ID (if allowed),
	 * then the GATA cuid, then the local Gaea guid; only a newly chosen value is written back, and
	 * any exception makes the method return null.
	 */
	public static String getLocalDeviceId(Context context) {
		String deviceId = null;
		try {
			//首先获取已经保存的值
			String deviceId_sp = GaeaGameSharedPreferencesUtil.getDeviceID(context);
			String deviceId_new = null;
			if (!TextUtils.isEmpty(deviceId_sp)) {
				GaeaLog.i(TAG, "DeviceId deviceId_sp : " + deviceId_sp);
				deviceId_new = deviceId_sp;
			} else {
				//还未保存 获取adid
				String Google_ADID = GaeaGameSharedPreferencesUtil.getGoogleAdid(context);
				if(!TextUtils.isEmpty(Google_ADID)){
					// adid
					GaeaLog.i(TAG, "DeviceId adid : " + Google_ADID);
					deviceId_new = Google_ADID;
				}else{
					//是否支持androidId
					if(isCollectAndroidID) {
						deviceId_new = getLocalAndroidId(context);
						GaeaLog.i(TAG, "DeviceId AndroidID : " + deviceId_new);
					}
					// Without an Android ID (none collected, or none on the device) the GATA or local guid serves.
					if (TextUtils.isEmpty(deviceId_new)) {
						//获取GATA的Cuid，没有则使用本地Guid
						deviceId_new = GaeaGameGataUtil.getCuid(context);
						if (!TextUtils.isEmpty(deviceId_new)) {
							GaeaLog.i(TAG, "DeviceId GATA Guid : " + deviceId_new);
						} else {
							deviceId_new = GaeaGameSharedPreferencesUtil.getGaeaGuid(context);
							GaeaLog.i(TAG, "DeviceId Local Cuid : " + deviceId_new);
						}

					}
				}
				GaeaLog.i(TAG, "DeviceId deviceId_new : " + deviceId_new);
				// Saving here makes later calls take the first branch; if every source came back
				// empty, the empty value is saved and the next call walks the chain again.
				GaeaGameSharedPreferencesUtil.setDeviceID(context, deviceId_new);
			}
			deviceId = deviceId_new;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	// 获取本机第一个非回环地址的IP
	public static String getLocalIpAddress(Context context) {
		try {
			// Returns the first non-loopback address in interface enumeration order, which may be
			// IPv4 or IPv6; null when none is found or a SocketException occurs.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress mInetAddress = enumIpAddr.nextElement();
					if (!mInetAddress.isLoopbackAddress()) {
						return mInetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	public static String getLocalMacAddress(Context context) {
		return "";
	}

	/**
	 * Reads the default display's pixel metrics through the Activity's WindowManager, so it needs
	 * a live Activity rather than a plain Context.
	 */
	public static int getScreenHight(Activity activity) {// 获取屏幕高度
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		return displaysMetrics.heightPixels;
	}

	public static int getScreenWidth(Activity activity) {// 获取屏幕宽度
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		return displaysMetrics.widthPixels;
	}

	/**
	 * Falls back to 0 when the app's own package cannot be found.
	 */
	public static int getVersionCode(Context context) {
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getVersionName(Context context) {
		// Kept when the package lookup fails, so callers get a fixed text instead of null.
		String versionName = "version_unknown";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String md5(String string) {
		GaeaLog.d(TAG, "=====================================" + string);
		byte[] hash;
		// OR-ing with 0x100 always yields three hex digits, and substring(1, 3) keeps the last
		// two, so byte 0x0A becomes "10a", then "10A", then "0A", and the final lowercase gives
		// "0a"; any exception returns null.
		StringBuffer hex = new StringBuffer(32);
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("utf-8"));
			for (int i = 0; i < hash.length; i++) {
				hex.append(Integer.toHexString(0x100 | (hash[i] & 0xFF)).toUpperCase().substring(1, 3));
			}
		} catch (Exception e) {
			return null;
		}

		return hex.toString().toLowerCase();
	}

	/**
	 * Only null, String and Integer produce output: null gives "", 5 gives "5" wrapped in quotes,
	 * and any other type gives an empty string; the text is not escaped.
	 */
	public static String objectToJson(Object obj) {
		StringBuilder json = new StringBuilder();
		if (obj == null) {
			json.append("\"\"");
		} else if (obj instanceof String || obj instanceof Integer) {
			json.append("\"").append(obj.toString()).append("\"");
		}
		return json.toString();
	}

	public static void setAutoFullScreen(Window window) {
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View decorView = window.getDecorView();
		// On KITKAT and later this value is replaced by the next call, because
		// setSystemUiVisibility sets the whole flag set rather than adding to it.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN);

			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// Clearing FLAG_NOT_FOCUSABLE lets the window take focus and input while the immersive
			// flags are applied.
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	public static void setScreenShotToLocal(Dialog dialog) {
		try {
			View view = dialog.getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();

			// The bitmap is copied out of the drawing cache before destroyDrawingCache runs, so it
			// holds the dialog's pixels at the moment of the tap.
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getWidth(), view.getHeight());
			view.destroyDrawingCache();
			// 保存图片到手机，以当前时间生成文件名
			String filename = md5("gaeashot" + System.currentTimeMillis()) + ".jpg";
			FileOutputStream outputStream = null;
			// Pictures/Screenshots is preferred; if it does not exist, DCIM/Screenshots is used
			// and created when missing.
			String file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";

			File file_save = new File(file);
			GaeaLog.i(TAG, "setScreenShotToLocal1 ====" + file_save.getAbsolutePath());
			if (!file_save.exists()) {
				file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
				file_save = new File(file);
				GaeaLog.i(TAG, "setScreenShotToLocal2 ====" + file_save.getAbsolutePath());
			}
			if (!file_save.exists()) {
				file_save.mkdirs();
			}

			File fileIM = new File(file, filename);
			try {
				outputStream = new FileOutputStream(fileIM);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// JPEG at quality 100 is written to a name built from the MD5 of "gaeashot" plus the
			// current milliseconds, so each tap gets its own file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			GaeaGameToastUtil.ShowShortInfo("截图已保存到本地，请在相册中查看。");
		} catch (Exception e) {
			e.getStackTrace();
		}

	}

	/**
	 * The context must be an Activity; when it is finishing, no dialog is shown. Button clicks
	 * reach the listener only when it is non-null.
	 */
	final void showAllTipsDialog(Context context, String msg, final IGaeaDialogListener listener) {
		GaeaGame.verifyLanguage();
		Activity activity = (Activity) context;
		if (activity == null || activity.isFinishing())
			return;
		GaeaLog.i("showTipsDialog", "showTipsDialog1111111111");
		int iconId = GaeaGameRhelperUtil.getDrawableResIDByName(context,"com_gaeagame_gaea_icon");
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(iconId)
				.setTitle(GaeaGameRhelperUtil.getStringResIDByName(context,"dialog_title_1"))
				.setMessage(msg)
				.setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(context,"dialog_button_ok"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.clickPositiveCallback();
					}
				}).setNegativeButton(GaeaGameRhelperUtil.getStringResIDByName(context,"dialog_button_cancel"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.clickNegativeCallback();

					}
				});
		tipsMulDialog = builder.create();
		tipsMulDialog.show();
	}

	/**
	 * Single-button variant; OK only closes the dialog, and nothing is reported back to the
	 * caller.
	 */
	final void showOneTipsDialog(Context context, String msg) {
		GaeaGame.verifyLanguage();
		Activity activity = (Activity) context;
		if (activity == null || activity.isFinishing())
			return;
		int iconId = GaeaGameRhelperUtil.getDrawableResIDByName(context,"com_gaeagame_gaea_icon");
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(iconId)
				.setTitle(GaeaGameRhelperUtil.getStringResIDByName(context,"dialog_title_1"))
				.setMessage(msg)
				.setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(context,"dialog_button_ok"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		tipsDialog = builder.create();
		tipsDialog.show();
	}

	/**
	 * Builds on GaeaConfig.getContext() and, unlike showTipsDialog, does not post to the UI thread
	 * itself, so the caller's thread is used.
	 */
	public static void showPayFailDialog(String msg) {
		GaeaGame.verifyLanguage();
		int iconId = GaeaGameRhelperUtil.getDrawableResIDByName(GaeaConfig.getContext(),"com_gaeagame_gaea_icon");
		AlertDialog.Builder builder = new AlertDialog.Builder(GaeaConfig.getContext());
		builder.setIcon(iconId)
				.setTitle(GaeaGameRhelperUtil.getStringResIDByName(GaeaConfig.getContext(),"pay_fail"))
				.setMessage(msg)
				.setPositiveButton(GaeaGameRhelperUtil.getStringResIDByName(GaeaConfig.getContext(),"dialog_button_ok"),
						new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
				})
				.setNegativeButton(GaeaGameRhelperUtil.getStringResIDByName(GaeaConfig.getContext(),"pay_screenshot_text"),
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							// AlertDialog extends Dialog, so the cast holds, and the screenshot
							// captures this same pay-fail dialog.
							setScreenShotToLocal((Dialog) dialogInterface);
						}
				});
		// 配置完成后再创建，否则对话框不含标题、内容和按钮
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void showProgressDialog(String text) {
		GaeaGame.verifyLanguage();
		Message message = new Message();
		// Empty text leaves message.obj null; code 3 is the show request handled by
		// GaeaGame.GaeaGameHandler.
		if (!GaeaGameStringUtil.isEmpty(text))
			message.obj = text;
		message.what = 3;
		GaeaGame.GaeaGameHandler.sendMessage(message);

	}

	/**
	 * The cast and runOnUiThread sit inside try, so a non-Activity context is caught here and no
	 * dialog appears.
	 */
	public void showTipsDialog(final Context context, final String msg) {
		try {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showOneTipsDialog(context, msg);
				}
			});

		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	public void showTipsDialog(final Context context, final String msg, final IGaeaDialogListener listener) {
		try {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showAllTipsDialog(context, msg, listener);
				}
			});

		} catch (Exception e) {
			e.getStackTrace();
		}

	}

	/**
	 * OK/Cancel tips dialog whose OK calls onClickYes.
	 */
	public void showTipsDialog(final Context context, final String msg, final IShowTipsDialogListener listener) {
		// Adapts the simpler listener: OK calls onClickYes and Cancel does nothing, so the
		// listener must be non-null before OK is tapped.
		showTipsDialog(context, msg, new IGaeaDialogListener() {
			public void clickPositiveCallback() {
				listener.onClickYes();
			}

			public void clickNegativeCallback() {
			}
		});
	}

	/**
	 * Holder class idiom: the JVM loads this class only when getInstance first touches it, so
	 * creation is lazy and happens once.
	 */
	private static class GaeaGameUtilHolder {
		private static final GaeaGameUtil dialogUtils = new GaeaGameUtil();
	}

}
