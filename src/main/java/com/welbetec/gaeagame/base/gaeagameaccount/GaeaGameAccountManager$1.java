package com.welbetec.gaeagame.base.gaeagameaccount;

import android.view.View;

import com.welbetec.gaeagame.base.android.utils.GaeaZKToast;

/**
 * A tap on the login toast takes it off the screen.
 */
final class GaeaGameAccountManager$1 implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        GaeaZKToast.onDestroy();
    }
}
