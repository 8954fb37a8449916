/*
 * Shows a full-screen web page inside a WebView, beside a side toolbar with back, forward, reload
 * and close icons; the page address comes from the launching Intent's "url" extra. onCreate reads
 * that address and calls initView, which configures the WebView, exposes a JavaScript bridge,
 * starts the load and attaches the clients. Those clients then update the toolbar icons and show
 * or dismiss a loading dialog as pages start, finish or fail. The dialog is shared with a
 * MsgHandler that holds it weakly, so dismiss messages from callbacks, errors or a 10-second
 * timeout can close it. onDestroy dismisses the dialog and tears the WebView down on the main
 * thread.
 */
package com.welbetec.gaeagame.base.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.util.GaeaGameGaeaLanguageManage;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;

@SuppressLint("LongLogTag")
public class GaeaGameUserCenterActivity extends Activity {
	private static final String TAG = "GaeaGameUserCenterActivity";
	ImageView tv_back;
	ImageView tv_forward;
	ImageView tv_reload;
	private ImageView tv_close;
	public WebView wv_uc;
	/**
	 * Copied from GaeaGame.isShowLog once, when the activity is constructed, and only gates the
	 * extra log lines below.
	 */
	public boolean DEBUG = GaeaGame.isShowLog;
	private static final int LOADING_DIALOG_SHOW = 1001;
	private static final int LOADING_DIALOG_DISMISS = 1002;
	String url;
	Dialog loadingDialog;
	/**
	 * Starts out wrapping a null dialog, so any dismiss message sent before showLoadingDialog
	 * builds the dialog does nothing; showLoadingDialog replaces this handler.
	 */
	MsgHandler handler = new MsgHandler(null);
	private RelativeLayout title_uc;

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		// Ids are looked up by name at runtime, so the layout "com_gaeagame_usercenter" must
		// define every one of these names.
		tv_close = (ImageView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "close_uc"));
		tv_back = (ImageView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "back_uc"));
		tv_forward = (ImageView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "forward_uc"));
		tv_reload = (ImageView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "reload_uc"));

		title_uc = (RelativeLayout) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "title_uc"));
		int screenHeight = GaeaGameUtil.getScreenHight(this);
		GaeaGameUtil.getScreenWidth(this);
		// Pins the toolbar to the right edge, 31dp wide and as tall as the screen;
		// FrameLayout.LayoutParams assumes its parent is a FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(GaeaGameUtil.dip2px(this, 31), screenHeight);
		params.gravity = Gravity.RIGHT;
		title_uc.setLayoutParams(params);

		wv_uc = (WebView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "wv_uc"));
		WebSettings webSetting = wv_uc.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// 允许脚本自动打开窗口
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置WebView自动伸至合适的宽度
		webSetting.setUseWideViewPort(true);
		// 设置排列算法为单行排列
		webSetting.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// 设置WebView使用的窗口显示比例为最大显示比例
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setDisplayZoomControls(false);
		webSetting.setAllowFileAccess(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setSupportZoom(true);
		// 启用缓存和本地存储
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		// Pages call JavaScriptInterface methods through the global name "view_order_details";
		// clearWebView removes the bridge under the same name.
		wv_uc.addJavascriptInterface(new JavaScriptInterface(), "view_order_details");
		wv_uc.loadUrl(url);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;

		// 根据屏幕密度设置页面的默认缩放比例
		if (densityDpi == DisplayMetrics.DENSITY_HIGH)
		{
			webSetting.setDefaultZoom(ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			webSetting.setDefaultZoom(ZoomDensity.MEDIUM);
		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			webSetting.setDefaultZoom(ZoomDensity.CLOSE);
		} else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			webSetting.setDefaultZoom(ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_TV) {
			webSetting.setDefaultZoom(ZoomDensity.FAR);
		} else {
			webSetting.setDefaultZoom(ZoomDensity.MEDIUM);
		}
		setAllClickListener();
		wv_uc.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				GaeaLog.i(TAG, "shouldOverrideUrlLoading: url==>" + url);
				if (DEBUG) {
					GaeaLog.i(TAG, "shouldOverrideUrlLoading: url==>" + url);
				}
				// apk 链接交给系统处理
				if (!TextUtils.isEmpty(url)) {
					if (url.endsWith("apk")) {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						startActivity(intent);
						return true;
					}
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (wv_uc != null) {
					if (wv_uc.canGoBack()) {
						tv_back.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(
								GaeaGameUserCenterActivity.this, "com_gaeagame_uc_qj"));
						tv_back.setRotation(0);
					} else {
						tv_back.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(
								GaeaGameUserCenterActivity.this, "com_gaeagame_uc_ht"));
						tv_back.setRotation(180);
					}
					if (wv_uc.canGoForward()) {
						tv_forward.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(
								GaeaGameUserCenterActivity.this, "com_gaeagame_uc_qj"));
						tv_forward.setRotation(180);
					} else {
						tv_forward.setImageResource(GaeaGameRhelperUtil.getDrawableResIDByName(
								GaeaGameUserCenterActivity.this, "com_gaeagame_uc_ht"));
						tv_forward.setRotation(0);
					}
				}
				if (DEBUG) {
					GaeaLog.i(TAG, "onPageFinished: onPageFinished");
				}
			}

			@Override
			public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (DEBUG) {
					GaeaLog.i(TAG, "onPageStarted: onPageStarted");
					GaeaLog.i(TAG, "onPageStarted: url ====》" + url);
				}
				GaeaGameUserCenterActivity.this.showLoadingDialog();
				tv_reload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						view.loadUrl(url);
					}
				});
			}

			/**
			 * 如果客户端连接到不受信任的或无效的站点，客户端将在接口onReceivedError触发。重载该方法允许应用程序根据特定的类SslError处理错误。默认行为是取消加载
			 * */
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GaeaGameUserCenterActivity.this);
				builder.setMessage(GaeaGameRhelperUtil.getStringResIDByName(GaeaGameUserCenterActivity.this,
						"sslerror_text"));
				builder.setPositiveButton(
						GaeaGameStringUtil.resIdtoString(GaeaGameUserCenterActivity.this, "dialog_button_ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
				builder.setNegativeButton(
						GaeaGameStringUtil.resIdtoString(GaeaGameUserCenterActivity.this, "dialog_button_cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				GaeaGameUserCenterActivity.this.handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
			}

			/**
			 * 网页加载时，网页接收报错
			 * 
			 * @param view
			 * @param errorCode
			 * @param description
			 * @param failingUrl
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				if (DEBUG) {
					GaeaLog.e(TAG, "onReceivedError: errorCode : " + errorCode);
					GaeaLog.e(TAG, "onReceivedError: description : " + description);
					GaeaLog.e(TAG, "onReceivedError: failingUrl : " + failingUrl);
				}
				handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
				GaeaGameUtil.getInstance().showTipsDialog(GaeaGameUserCenterActivity.this,
						GaeaGameStringUtil.resIdtoString("network_error"));
			}
		});

		wv_uc.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Completion at 100% is the normal dismiss path; onPageStarted shows the dialog
				// again for the next page.
				if (newProgress == 100)
				{
					handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
	}

	/**
	 * Back and forward check history first, so taps at either end of history do nothing.
	 */
	private void setAllClickListener() {
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv_uc.canGoBack()) {
					wv_uc.goBack();
				}
			}
		});
		tv_forward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv_uc.canGoForward()) {
					wv_uc.goForward();
				}
			}
		});
		tv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wv_uc.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The hardware back key walks web history first; returning false when there is
				// none lets the activity handle back itself.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_uc.canGoBack()) {
					wv_uc.goBack(); // goBack()表示返回WebView的上一页面
					return true;
				}
				return false;
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void clearWebView() {
		if (wv_uc != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				wv_uc.removeJavascriptInterface("view_order_details");
				wv_uc.loadUrl("about:blank");
				wv_uc.stopLoading();
				if (wv_uc.getHandler() != null) {
					wv_uc.getHandler().removeCallbacksAndMessages(null);
				}
				wv_uc.removeAllViews();
				ViewParent parent = wv_uc.getParent();
				if (parent != null) {
					ViewGroup vg = (ViewGroup) parent;
					vg.removeView(wv_uc);
				}
				wv_uc.setWebChromeClient(null);
				wv_uc.setWebViewClient(null);
				wv_uc.setTag(null);
				wv_uc.clearHistory();
				wv_uc.destroy();
				wv_uc = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full screen is applied before super.onCreate and setContentView, and again in
		// onWindowFocusChanged whenever focus returns.
		GaeaGameUtil.setAutoFullScreen(getWindow());
		super.onCreate(savedInstanceState);
		GaeaLog.i(TAG, "onCreate");
		setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(this, "com_gaeagame_usercenter"));
		url = getIntent().getStringExtra("url");
		initView();
	}

	/**
	 * 全屏显示的方法
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			GaeaGameUtil.setAutoFullScreen(getWindow());
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the WebView teardown and super.onDestroy, while the activity
		// window still exists.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		clearWebView();
		super.onDestroy();
	}

	void showLoadingDialog() {
		// Posted to the UI thread because callers include WebView callbacks; if the activity is
		// finishing, no dialog is shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					GaeaLog.i(TAG, "((Activity)context).isFinishing()");
					return;
				} else {
					// The dialog is built only once. Only that first build swaps in a handler
					// holding it and posts the 10000 ms dismiss timeout, so later shows rely on
					// progress or error callbacks to dismiss it.
					if (loadingDialog == null) {
						loadingDialog = GameUtils.createLoadingDialog(GaeaGameUserCenterActivity.this,
								GaeaGameGaeaLanguageManage.getInstance().getString("loading"));
						handler = new MsgHandler(loadingDialog);
						handler.sendEmptyMessageDelayed(LOADING_DIALOG_DISMISS, 10000);
					}
					GaeaLog.i(TAG, "ProgressDialogShow");
					loadingDialog.show();
				}
			}
		});
	}

	/**
	 * Bridge methods run on a WebView background thread, not the UI thread, so view changes are
	 * posted with runOnUiThread.
	 */
	public final class JavaScriptInterface {

		@JavascriptInterface
		public void doOpen() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					title_uc.setVisibility(View.VISIBLE);
				}
			});
			GaeaLog.d(TAG, "doOpen:");
		}

		@JavascriptInterface
		public void doClose() {
			GaeaLog.d(TAG, "doClose:");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// INVISIBLE hides the toolbar but keeps its 31dp space in the layout, unlike
					// GONE.
					title_uc.setVisibility(View.INVISIBLE);
				}
			});
		}

		
		@JavascriptInterface  
		public void GAEA_Logout() {  
		    
			GaeaLog.i(TAG, "logout执行");
			GaeaGame.LOGIN_AUTH_TOKEN = null;
			GaeaGame.LOGIN_AUTH_USERID = null;
			GaeaUser.getInstance().loginToken = null;
		} 
	}
	/**
	 * Holds the dialog through a WeakReference, so a pending delayed dismiss message does not keep
	 * the dialog reachable. Messages are handled on the looper of the thread that built the
	 * handler.
	 */
	static class MsgHandler extends Handler {
		private final WeakReference<Dialog> mLoadingDialog;

		public MsgHandler(Dialog dialog) {
			mLoadingDialog = new WeakReference<Dialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// SHOW only logs; showing is done by showLoadingDialog, never by this handler.
			case LOADING_DIALOG_SHOW:
				GaeaLog.i(TAG, "ProgressDialogShow");
				break;
			case LOADING_DIALOG_DISMISS:
				GaeaLog.i(TAG, "ProgressDialogDismiss");
				try {
					// The reference can be null either from the initial handler or after
					// collection, and the isShowing check makes repeated dismiss messages
					// harmless.
					Dialog dialog = mLoadingDialog.get();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
}
