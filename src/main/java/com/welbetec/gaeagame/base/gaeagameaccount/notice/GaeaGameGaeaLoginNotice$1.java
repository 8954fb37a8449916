package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.content.Context;
import android.view.View;

import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;

import java.util.Date;

final class GaeaGameGaeaLoginNotice$1 implements View.OnClickListener {
    final Context context;
    
    GaeaGameGaeaLoginNotice$1(Context context) {
        this.context = context;
    }
    
    @Override
    public void onClick(View v) {
        if (!GaeaGameGaeaLoginNotice.isNoticeDialogShow) {
            GaeaGameSharedPreferencesUtil.setNoticeDialogShow(this.context, new Date());
        }
        GaeaGameGaeaLoginNotice.dialog.dismiss();
    }
}
