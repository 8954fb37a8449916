/*
 * Shows an age-group question in a near-full-screen dialog and routes the answer. The two younger
 * choices open GaeaGameAskUnderAgeDialog for a second confirmation, and the oldest choice ends the
 * flow at once by calling onError on iGaeaAgeGroupCheckListener. All state lives in static fields,
 * and the second dialog reads ageGroup and the listener from here, so the caller must set
 * iGaeaAgeGroupCheckListener before calling showAgreementDialog. showAgreementDialog stores the
 * context, builds or reuses the Dialog, wires the buttons, shows it and then sizes its window.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;

public class GaeaGameAgeCollectDialog {

    private static final String TAG = "GaeaGameageGroupCollectDialog";
    private static TextView tv_agecollect_title;
    private static TextView tv_specification;
    public static Dialog ageGroupCollectDialog;
    private static Button btn_agecollect_underage16;
    private static Button btn_agecollect_underage20;
    private static Button btn_agecollect_upage20;
    private static TextView tv_agecheck_exposition_underage16;
    private static TextView tv_agecheck_exposition_underage20;
    private static TextView tv_agecheck_exposition_upage20;
    /**
     * This holds the context from the last showAgreementDialog call; click handlers use it later
     * to open the follow-up dialog.
     */
    static Context context;
    /**
     * Must be set before any button is pressed, because the over-20 click here and both buttons in
     * GaeaGameAskUnderAgeDialog call it directly.
     */
    public static IGaeaCallbackListener iGaeaAgeGroupCheckListener;
    /**
     * Reset to 1 each time the dialog is built, so it reads 1 until a button sets another group.
     */
    public static int ageGroup = 1;//1小于等于16，2大于16下于20，3大于20

    private static void initDialog(Context context) {
        // Clears the answer from any previous showing.
        ageGroup = 1;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The Dialog is reused while the same Activity asks for it, and made again for another one.
        if (ageGroupCollectDialog == null || ageGroupCollectDialog.getOwnerActivity() != context) {
            // The theme is looked up by name at runtime, as are the layout, ids, drawables and
            // strings below through GaeaGameRhelperUtil.
            ageGroupCollectDialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            ageGroupCollectDialog.setOwnerActivity((Activity) context);
        }
        ageGroupCollectDialog.setCancelable(true);
        // Content is set again even for a reused Dialog, so the view fields below are looked up
        // afresh from the new layout on every showing.
        ageGroupCollectDialog.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_agecollect_dialog"));

        btn_agecollect_underage16 = (Button) ageGroupCollectDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_agecollect_underage16"));
        btn_agecollect_underage16.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_login_selector_comm"));
        btn_agecollect_underage16.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_btn_underage16")));

        btn_agecollect_upage20 = (Button) ageGroupCollectDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_agecollect_upage20"));
        btn_agecollect_upage20.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_login_selector_comm"));
        btn_agecollect_upage20.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_btn_upage20")));

        btn_agecollect_underage20 = (Button) ageGroupCollectDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_agecollect_underage20"));
        btn_agecollect_underage20.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_login_selector_comm"));
        btn_agecollect_underage20.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_btn_underage20")));

        tv_agecheck_exposition_underage16 = (TextView) ageGroupCollectDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_agecheck_exposition_underage16"));
        tv_agecheck_exposition_underage16.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_tv_underage16")));

        tv_agecheck_exposition_underage20 = (TextView) ageGroupCollectDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_agecheck_exposition_underage20"));
        tv_agecheck_exposition_underage20.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_tv_underage20")));

        tv_agecheck_exposition_upage20 = (TextView) ageGroupCollectDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_agecheck_exposition_upage20"));
        tv_agecheck_exposition_upage20.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_tv_upage20")));

        tv_agecollect_title = (TextView) ageGroupCollectDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_agecollect_title"));
        tv_agecollect_title.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_tv_title")));

        TextView specification = (TextView) ageGroupCollectDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_specification"));
        // Lets the specification text scroll inside its TextView when it is longer than the view.
        specification.setMovementMethod(ScrollingMovementMethod.getInstance());
        specification.setText(context.getString(GaeaGameRhelperUtil.getStringResIDByName(context, "ja_jp_agecollect_tv_specification")));
    }

    /**
     * Must run after initDialog, because it attaches handlers to the buttons that initDialog just
     * found.
     */
    private static void setListener() {
        btn_agecollect_underage16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Groups 1 and 2 both go to the under-age confirmation, which reports whatever
                // group is stored here.
                ageGroup = 1;
                ageGroupCollectDialog.dismiss();
                // Uses the stored static context, since the click handler runs after
                // showAgreementDialog has returned.
                GaeaGameAskUnderAgeDialog.showAgreementDialog(context, null);
            }
        });

        btn_agecollect_underage20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageGroup = 2;
                ageGroupCollectDialog.dismiss();
                GaeaGameAskUnderAgeDialog.showAgreementDialog(context, null);
            }
        });

        btn_agecollect_upage20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group 3 finishes here: the listener gets group 3 directly and no second dialog
                // opens.
                ageGroup = 3;
                ageGroupCollectDialog.dismiss();
                iGaeaAgeGroupCheckListener.onError(ageGroup, "More than 20 years old");
            }
        });
    }

    public static void showAgreementDialog(Context context, View.OnClickListener onClickListener) {
        // Stored before initDialog so the click handlers wired by setListener can reach it later.
        GaeaGameAgeCollectDialog.context = context;
        initDialog(context);
        setListener();
        ageGroupCollectDialog.show();

        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The window is the display size minus 80 px in width and 100 px in height; for example, a
        // 1080x1920 display gives a 1000x1820 dialog.
        int width = display.getWidth() - 80;
        int height = display.getHeight() - 100;

        // These window attributes are applied after show() and on every call, so a reused Dialog
        // is resized to the current display.
        Window window = ageGroupCollectDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }
}
