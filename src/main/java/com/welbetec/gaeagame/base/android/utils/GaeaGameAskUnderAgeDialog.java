/*
 * Second step of the age check, reached from GaeaGameAgeCollectDialog for its two under-20 groups.
 * It asks for confirmation and reports the answer through the listener and ageGroup stored in that
 * class. OK reports the stored group; cancel reports -1 and then opens
 * GaeaGameCannotPurchaseDialog. Like the first dialog, it keeps its Dialog, views and context in
 * static fields and rebuilds its content on each show.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class GaeaGameAskUnderAgeDialog {

    private static final String TAG = "GaeaGameAskUnderAgeDialog";
    private static TextView tv_underageask_title;
    private static TextView tv_underagerask_askunderage;
    public static Dialog askUnderAgeDialog;
    private static Button btn_underagerask_ok;
    private static Button btn_underagerask_cancel;
    /**
     * This holds the context from the last showAgreementDialog call; the cancel handler uses it
     * later to open the purchase notice.
     */
    static Context context;

    private static void initDialog(Context context) {
        // The Dialog is reused while the same Activity asks for it, and made again for another one.
        if (askUnderAgeDialog == null || askUnderAgeDialog.getOwnerActivity() != context) {
            askUnderAgeDialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
            // The cast requires the context to be an Activity; the reuse check above compares the
            // owner Activity against the incoming context.
            askUnderAgeDialog.setOwnerActivity((Activity) context);
        }
        askUnderAgeDialog.setCancelable(true);
        // Content is set again even for a reused Dialog, so every view field below is looked up
        // again from the new layout.
        askUnderAgeDialog.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_underageask_dialog"));

        btn_underagerask_ok = (Button) askUnderAgeDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_underagerask_ok"));
        btn_underagerask_ok.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_login_selector_comm"));
        btn_underagerask_ok.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_askunderagedialog_btn_ok")));

        btn_underagerask_cancel = (Button) askUnderAgeDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_underagerask_cancel"));
        btn_underagerask_cancel.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_login_selector_comm"));
        btn_underagerask_cancel.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_askunderagedialog_tv_cancel")));

        tv_underageask_title = (TextView) askUnderAgeDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_underageask_title"));
        tv_underageask_title.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_askunderagedialog_tv_title")));

        tv_underagerask_askunderage = (TextView) askUnderAgeDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_underagerask_askunderage"));
        // Lets the confirmation text scroll inside its TextView when it does not fit.
        tv_underagerask_askunderage.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_underagerask_askunderage.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_askunderagedialog_tv_askunderage")));
    }

    /**
     * Must run after initDialog, which finds the buttons these handlers are attached to.
     */
    private static void setListener() {
        btn_underagerask_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askUnderAgeDialog.dismiss();
                // When reached from GaeaGameAgeCollectDialog, the group reported here is 1 or 2,
                // because only those choices open this dialog.
                GaeaGameAgeCollectDialog.iGaeaAgeGroupCheckListener.onError(GaeaGameAgeCollectDialog.ageGroup, "under age 20");
            }
        });

        btn_underagerask_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askUnderAgeDialog.dismiss();
                // The listener hears -1 before the notice dialog opens. The stored context is used
                // because this handler runs after showAgreementDialog has returned.
                GaeaGameAgeCollectDialog.iGaeaAgeGroupCheckListener.onError(-1, "under age 20 and not allowed");//不满20，不允许充值
                GaeaGameCannotPurchaseDialog.showAgreementDialog(context, null);//不允许充值提示框
            }
        });
    }

    public static void showAgreementDialog(Context context, View.OnClickListener onClickListener) {
        // Stored before initDialog so the cancel handler can open the next dialog with it.
        GaeaGameAskUnderAgeDialog.context = context;
        initDialog(context);
        setListener();
        askUnderAgeDialog.show();

        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Same sizing as the first dialog: for example, a 720x1280 display gives a 640x1180
        // window, centred.
        int width = display.getWidth() - 80;
        int height = display.getHeight() - 100;

        Window window = askUnderAgeDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }
}
