package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.view.View;

final class GaeaGameNoticeDialog$4 implements View.OnClickListener {
    final View.OnClickListener clickListener;
    
    GaeaGameNoticeDialog$4(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    public void onClick(View v) {
        GaeaGameNoticeDialog.noticeDialog.dismiss();
        clickListener.onClick(v);
    }
}
