/*
 * Shows a cancelable notice that a purchase cannot be made, with its layout, texts and button
 * background all looked up by resource name at runtime. showAgreementDialog runs initDialog, which
 * reuses or recreates the shared Dialog and rebinds the static view fields to a freshly set
 * content view. It then runs setListener, which depends on those fields, so initDialog must come
 * first. Finally it shows the dialog and sizes its window from the display size.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/* 无法支付通告 */
public class GaeaGameCannotPurchaseDialog {
    private static final String TAG = "GaeaGameCannotPurchaseDialog";

    private static TextView tv_cannotpurchase_title, tv_cannotpurchase_specification;
    private static Button btn_cannotpurchase_ok;

    /**
     * A single Dialog is shared across calls from the same Activity, which only rebuild its content
     * view; another Activity gets a new one.
     */
    public static Dialog cannotPurchaseAgeDialog;

    private static void initDialog(Context context) {
        // The owner check compares object identity, so a different Activity gets a new Dialog
        // themed with the "Translucent_NoTitle" style looked up by name. The cast below requires
        // the context to be an Activity.
        if (null == cannotPurchaseAgeDialog || cannotPurchaseAgeDialog.getOwnerActivity() != context) {
            cannotPurchaseAgeDialog = new Dialog(context,
                    context.getResources().getIdentifier("Translucent_NoTitle",
                            "style", context.getPackageName()));
            cannotPurchaseAgeDialog.setOwnerActivity((Activity) context);
        }
        cannotPurchaseAgeDialog.setCancelable(true);
        // Setting the content view on every call inflates new views, which is why every view field
        // below is fetched again rather than kept from an earlier call.
        cannotPurchaseAgeDialog.setContentView(GaeaGameRhelperUtil
                .getLayoutResIDByName(context,
                        "com_gaeagame_cannotpurchase_dialog"));

        btn_cannotpurchase_ok = (Button) cannotPurchaseAgeDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
                        "btn_cannotpurchase_ok"));
        btn_cannotpurchase_ok.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context,
                "com_gaeagame_login_selector_comm"));
        btn_cannotpurchase_ok.setText(context
                .getString(GaeaGameRhelperUtil.getStringResIDByName(context,
                        "ja_jp_btn_cannotpurchase_ok")));

        tv_cannotpurchase_title = (TextView) cannotPurchaseAgeDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
                        "tv_cannotpurchase_title"));
        tv_cannotpurchase_title.setText(context
                .getString(GaeaGameRhelperUtil.getStringResIDByName(context,
                        "ja_jp_tv_cannotpurchase_title")));

        tv_cannotpurchase_specification = (TextView) cannotPurchaseAgeDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context,
                        "tv_cannotpurchase_specification"));
        tv_cannotpurchase_specification
                .setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_cannotpurchase_specification.setText(context
                .getString(GaeaGameRhelperUtil.getStringResIDByName(context,
                        "ja_jp_tv_cannotpurchase_specification")));
    }

    private static void setListener() {
        btn_cannotpurchase_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cannotPurchaseAgeDialog.dismiss();
            }
        });
    }

    /**
     * The suppression covers Display.getWidth and getHeight, which are deprecated.
     */
    @SuppressWarnings("deprecation")
    public static void showAgreementDialog(Context context,
                                           View.OnClickListener listener) {

        initDialog(context);
        setListener();
        cannotPurchaseAgeDialog.show();
        WindowManager windowManager = ((Activity) context).getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        // The window is sized after show() through its LayoutParams; the margins are in pixels.
        Window dialogWindow = cannotPurchaseAgeDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // For a 1080 x 1920 display the window becomes 1000 x 1820, leaving 40 px on each side and
        // 50 px above and below.
        params.width = width - 80;
        params.height = height - 100;
        dialogWindow.setAttributes(params);
    }

}
