/*
 * Starts Facebook login by showing the web authorization dialog, which reports its result to the
 * given listener.
 */
package com.welbetec.gaeagame.login.authorization.GaeaBtn;

import android.app.Activity;
import android.content.Context;

import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.login.authorization.facebook.GaeaGameFaceBookHttpAuthorizationObject;

/**
 * facebook授权逻辑
 */
public class GaeaGameBtnFacebook {

	private static final String TAG = "GaeaGameBtnFacebook";

	public static void GaeaGameGaeabtnfacebook(Context context, IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		
		// The context must be an Activity, because the cast throws ClassCastException for any
		// other Context.
		new GaeaGameFaceBookHttpAuthorizationObject((Activity) context, iGaeaLoginCenterListener).show();

    }
}
