/*
 * Handles login start messages on the Looper it is given: when a LoginHandler message arrives and
 * no APK update is pending, it opens the full login center with the global listener. When the
 * stored preference asks for it, the user agreement dialog is shown first, and the login center
 * only opens from its click callback. msg.obj must be a Context.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.update.GaeaGameUpdateAPK;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;

public class GaeaGameLoginHandler extends Handler {
	public final static int LoginHandler=1;
	public GaeaGameLoginHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case LoginHandler:
			// While an update is required, the message is ignored and no login UI appears.
			if(!GaeaGameUpdateAPK.isNeedUpdate)
			{
				final Context context=(Context)msg.obj;
				if(GaeaGameSharedPreferencesUtil.getPolicyShow(context)){
					GaeaGame.verifyLanguage();
					GaeaGameUserAgreementPolicyDialog.getInstance().showAgreementDialog(context, new View.OnClickListener() {					
						@Override
						public void onClick(View view) {
							GaeaGameLoginCenter.gaeaLoginCenter(context,GaeaGameLogin.iGaeaLoginCenterListener,false);
						}
					});
				}
				else GaeaGameLoginCenter.gaeaLoginCenter(context, GaeaGameLogin.iGaeaLoginCenterListener,false);
			}
			break;
		}
	}
	
}
