package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.view.View;

/**
 * The "not again today" row: ticks or unticks it.
 */
final class GaeaGameGaeaLoginNotice$2 implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        GaeaGameGaeaLoginNotice.isNoticeDialogShow = !GaeaGameGaeaLoginNotice.isNoticeDialogShow;
        boolean ticked = !GaeaGameGaeaLoginNotice.isNoticeDialogShow;
        GaeaGameGaeaLoginNotice.im_checked.setVisibility(ticked ? View.VISIBLE : View.GONE);
        GaeaGameGaeaLoginNotice.im_unchecked.setVisibility(ticked ? View.GONE : View.VISIBLE);
    }
}
