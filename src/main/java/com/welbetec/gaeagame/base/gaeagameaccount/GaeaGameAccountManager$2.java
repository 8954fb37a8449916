package com.welbetec.gaeagame.base.gaeagameaccount;

import android.content.DialogInterface;

/**
 * OK of the login-refused alert closes it.
 */
final class GaeaGameAccountManager$2 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
