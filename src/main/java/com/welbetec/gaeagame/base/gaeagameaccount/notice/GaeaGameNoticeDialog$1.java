package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class GaeaGameNoticeDialog$1 extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
