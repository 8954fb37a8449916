/*
 * Shows a web page in a centred, non-cancellable MainDialog bound to an Activity, with a close
 * button whose visibility follows noticeCloseble. showNoticeDialog runs initDialog, which must
 * find the close button before setListener attaches to it. It then shows the dialog and sizes its
 * window. Closing dismisses the dialog and then calls the caller's listener, while back presses
 * and cancels do nothing.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameNoticeDialog
{
  public static final String NOTICE_POSITION_AFTERINIT = "1";
  public static final String NOTICE_POSITION_AFTERLOGIN = "3";
  public static final String NOTICE_POSITION_BEFORELOGIN = "2";
  private static final String TAG = GaeaGameNoticeDialog.class.getSimpleName();
  private static ImageView iv_notice_close;
  public static boolean haveNotice = false;
  /**
   * Read at each initDialog call, so false hides the close button when the dialog is next built.
   */
  public static boolean noticeCloseble = true;
  public static MainDialog noticeDialog;
  public static String noticeUrl = "";
  /**
   * Defaults to NOTICE_POSITION_AFTERINIT.
   */
  public static String notice_position = "1";
  
  @SuppressLint({"SetJavaScriptEnabled"})
  private static void initDialog(Context context, String url)
  {
    noticeUrl = url;
    // A dialog is reused only for the same Activity. The context must be an Activity, since it is
    // cast and set as the owner.
    if (noticeDialog == null || noticeDialog.getOwnerActivity() != context) {
      // The theme is looked up by the name "Translucent_NoTitle" in the app's own package.
      noticeDialog = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
      noticeDialog.setOwnerActivity((Activity) context);
    }
    noticeDialog.setCancelable(false);
    // Content is set again on every call, so a reused dialog gets a fresh WebView and close
    // button.
    noticeDialog.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_notice_dialog"));
    iv_notice_close = (ImageView)noticeDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "iv_notice_close"));
    if (noticeCloseble) {
      iv_notice_close.setVisibility(View.VISIBLE);
    } else {
      iv_notice_close.setVisibility(View.GONE);
    }
    WebView webView = (WebView)noticeDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "wv_notice"));
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    
    webSettings.setDisplayZoomControls(false);

    webSettings.setAllowFileAccess(true);
    
    webSettings.setBuiltInZoomControls(true);
    webSettings.setSupportZoom(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int densityDpi = metrics.densityDpi;
    GaeaLog.i(TAG, "densityDpi = " + densityDpi);
    // High, extra-high and TV densities zoom out (FAR), and low density zooms in (CLOSE). Medium
    // and any other density use MEDIUM.
    if (densityDpi == DisplayMetrics.DENSITY_HIGH)
    {
      webSettings.setDefaultZoom(ZoomDensity.FAR);
    }
    else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM)
    {
      webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
    }
    else if (densityDpi == DisplayMetrics.DENSITY_LOW)
    {
      webSettings.setDefaultZoom(ZoomDensity.CLOSE);
    }
    else if (densityDpi == DisplayMetrics.DENSITY_XHIGH)
    {
      webSettings.setDefaultZoom(ZoomDensity.FAR);
    }
    else if (densityDpi == DisplayMetrics.DENSITY_TV)
    {
      webSettings.setDefaultZoom(ZoomDensity.FAR);
    }
    else
    {
      webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
    }
    // Keeps links inside this WebView, while the JS dialog handlers keep their default behaviour.
    webView.setWebViewClient(new NoticeWebViewClient());
    webView.setWebChromeClient(new NoticeWebChromeClient());
    webView.loadUrl(noticeUrl);
    // Together with setCancelable(false), a cancel has no effect.
    noticeDialog.setOnCancelListener(new IgnoreCancelListener());
  }
  
  private static void setListener(Context context, final View.OnClickListener clickListener)
  {
    // clickListener must be non-null, because it is called after every close tap.
    iv_notice_close.setOnClickListener(new CloseClickListener(clickListener));
  }
  
  public static void showNoticeDialog(Context context, String url, View.OnClickListener clickListener)
  {
    initDialog(context, url);
    setListener(context, clickListener);
    // The window size is set after show(), overriding the layout's own size.
    noticeDialog.show();
    int screenWidth = GaeaGameUtil.getScreenWidth((Activity)context);
    int screenHeight = GaeaGameUtil.getScreenHight((Activity)context);
    Window window = noticeDialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    window.setGravity(Gravity.CENTER);
    // Leaves margins of 50 dp across and 30 dp down. If dip2px gives 150 and 90 px, a 1920 by 1080
    // screen yields a 1770 by 990 px dialog.
    layoutParams.width = (screenWidth - GaeaGameUtil.dip2px(context, 50.0F));
    layoutParams.height = (screenHeight - GaeaGameUtil.dip2px(context, 30.0F));
    window.setAttributes(layoutParams);
  }

  private static final class NoticeWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Every navigation, including links and redirects, loads in the same WebView, and returning
      // true stops the system from handing it to another app.
      view.loadUrl(url);
      return true;
    }
  }

  private static final class NoticeWebChromeClient extends WebChromeClient {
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
  }

  private static final class IgnoreCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
    }
  }

  private static final class CloseClickListener implements View.OnClickListener {
    final View.OnClickListener clickListener;

    CloseClickListener(View.OnClickListener clickListener) {
      this.clickListener = clickListener;
    }

    public void onClick(View v) {
      // Dismisses first, so the caller's listener runs with the dialog already closed.
      GaeaGameNoticeDialog.noticeDialog.dismiss();
      clickListener.onClick(v);
    }
  }
}
