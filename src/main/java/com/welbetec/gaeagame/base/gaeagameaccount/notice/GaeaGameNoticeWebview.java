/*
 * Shows one banner's link in a full-screen dialog. onCreate inflates the layout by resource name,
 * shows or hides the close button from the banner's bit in the close-disable config, and loads the
 * link into a JavaScript-enabled WebView. That WebView is also kept in the static
 * GaeaGameGaeaLoginNotice.gaeanoticewebview, and dismiss destroys whichever WebView that field
 * holds before closing.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;

/**
 * Opens a banner's link in a full-screen web page. Its close button is hidden when the banner's bit
 * of the notice close_disable config is set; Back still closes it.
 */
public class GaeaGameNoticeWebview extends MainDialog {

    private final BannerItem bannerItem;

    public GaeaGameNoticeWebview(Context context, BannerItem bannerItem) {
        super(context, GaeaGameRhelperUtil.getStyleIdByName(context, "Translucent_NoTitle"));
        this.bannerItem = bannerItem;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_notice_dialog"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView close = (ImageView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "iv_notice_close"));
        // There is one bit per banner position. Position 2 gives flag 4, so a close_disable of 5
        // (binary 101) hides the button. Position 1 gives flag 2, and 5 & 2 is 0, so the button
        // stays shown.
        int flag = 1 << bannerItem.getShowPosition();
        close.setVisibility((GaeaConfig.getWebCloseDisable() & flag) > 0 ? View.GONE : View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebView webView = (WebView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "wv_notice"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bannerItem.getLinkURL());
        GaeaGameGaeaLoginNotice.gaeanoticewebview = webView;
    }

    @Override
    public void dismiss() {
        // The field is null after the first dismiss, so a second call skips destroy and only
        // closes the dialog.
        if (GaeaGameGaeaLoginNotice.gaeanoticewebview != null) {
            GaeaGameGaeaLoginNotice.gaeanoticewebview.destroy();
            GaeaGameGaeaLoginNotice.gaeanoticewebview = null;
        }
        super.dismiss();
    }
}
