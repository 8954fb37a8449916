/*
 * Begins Twitter login in two steps: it first calls the login class's Twitter handler with an
 * empty string and null, then requests a token in authorize mode, passing the caller's listener
 * on.
 */
package com.welbetec.gaeagame.login.authorization.GaeaBtn;

import android.content.Context;

import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpRequest;

/**
 * <p> 文件描述：Twitter授权</p>
 */
public class GaeaGameBtnTwitter {
	private static final String TAG = "GaeaGameBtnTwitter";

	public static void gaeaGameGaeabtntwitter(Context context, IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		GaeaGameLogin.gaeaHandleTwitterHandler(context, "", null);
		GaeaGameTwitterHttpRequest.twitterRequestForToken(context, GaeaGameTwitterHttpRequest.TWITTERAUTHORIZE, iGaeaLoginCenterListener);

	}
}
