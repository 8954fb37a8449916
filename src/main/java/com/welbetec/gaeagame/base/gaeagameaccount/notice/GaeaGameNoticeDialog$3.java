package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.content.DialogInterface;

final class GaeaGameNoticeDialog$3 implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
