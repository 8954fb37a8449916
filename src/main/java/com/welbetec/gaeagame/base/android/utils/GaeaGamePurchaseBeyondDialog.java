/*
 * Shows a cancelable notice dialog whose one button closes it. Its layout, style, texts and
 * drawable are looked up by name through GaeaGameRhelperUtil. showAgreementDialog calls
 * initDialog, then setListener, then show, then sets the window width. setListener depends on the
 * button initDialog has just found. The context must be an Activity, because it is cast to one.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;

/**
 * One static dialog is reused across calls from the same Activity. The views and the age group are
 * reset each time it is shown.
 */
public class GaeaGamePurchaseBeyondDialog {

    public static Dialog purchaseBeyondDialog;

    public static IGaeaCallbackListener iGaeaAgeGroupCheckListener;
    /**
     * Reset to 1 each time initDialog runs.
     */
    public static int ageGroup = 1;

    private static final String TAG = "GaeaGamePurchaseBeyondDialog";

    private static void initDialog(Context context) {
        ageGroup = 1;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The Dialog is reused while the same Activity asks for it, and made again for another one.
        if (purchaseBeyondDialog == null || purchaseBeyondDialog.getOwnerActivity() != context) {
            purchaseBeyondDialog = new Dialog(context,
                    GaeaGameRhelperUtil.getStyleIdByName(context,
                            "Translucent_NoTitle"));
            // The cast throws ClassCastException for a non-Activity context. getOwnerActivity is
            // compared by identity, so only the same Activity instance reuses the dialog.
            purchaseBeyondDialog.setOwnerActivity((Activity) context);
        }
        purchaseBeyondDialog.setCancelable(true);
        // setContentView runs on every call and creates fresh views. That is why the static view
        // fields below are looked up and assigned again each time.
        purchaseBeyondDialog
                .setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(
                        context, "com_gaeagame_purchasebeyondlimits_dialog"));

        btn_purchasebeyond_ok = (Button) purchaseBeyondDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_purchasebeyond_ok"));
        btn_purchasebeyond_ok.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_login_selector_comm"));
        btn_purchasebeyond_ok.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_btn_cannotpurchase_ok")));
        tv_purchasebeyond_notice = (TextView) purchaseBeyondDialog
                .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_purchasebeyond_notice"));
        // Lets a long notice scroll inside the TextView instead of being cut off.
        tv_purchasebeyond_notice.setMovementMethod(ScrollingMovementMethod
                .getInstance());
        tv_purchasebeyond_notice.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_tv_purchase_beyond_limits_notice")));
    }

    /**
     * Click events
     */
    private static void setListener() {
        // Set on the button that initDialog just inflated. dismiss only hides the dialog, so the
        // cached Dialog can be shown again later.
        btn_purchasebeyond_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                purchaseBeyondDialog.dismiss();
            }
        });

    }

    private static TextView tv_purchasebeyond_notice;

    private static Button btn_purchasebeyond_ok;

    public static void showAgreementDialog(final Context context, View.OnClickListener listener) {
        initDialog(context);

        setListener();

        // Window attributes are set after show(). The width is the display width minus 80 px: on a
        // 1080-px-wide display it is 1000 px, leaving 40 px on each side.
        purchaseBeyondDialog.show();

        WindowManager wManager = ((Activity) context).getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        int height = wManager.getDefaultDisplay().getHeight();

        Window window = purchaseBeyondDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = width - 80;
        window.setAttributes(params);

    }
}
