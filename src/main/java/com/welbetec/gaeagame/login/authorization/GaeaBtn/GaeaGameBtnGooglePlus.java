/*
 * Keeps one lazily created instance that starts Google authorization by launching
 * GaeaGameGoogleAuthReciveResponseActivity. The listener given to googleAuthLogin is kept in a
 * public static field so that the separately launched activity can reach it, since an Intent
 * cannot carry the listener object.
 */
package com.welbetec.gaeagame.login.authorization.GaeaBtn;

import android.content.Intent;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.login.authorization.googleplus.GaeaGameGoogleAuthReciveResponseActivity;

public class GaeaGameBtnGooglePlus {

	private static final String TAG = "GaeaGameBtnGooglePlus";
 
	
	static GaeaGameBtnGooglePlus mGaeaGameGaeaBtnGooglePlus = null;
	public static IGaeaLoginCenterListener mgaealoginCenterListener;
	
	private GaeaGameBtnGooglePlus()
	{
		
	}
	
	public static GaeaGameBtnGooglePlus getInstance()
	{
		
		if(mGaeaGameGaeaBtnGooglePlus == null)
		{
			mGaeaGameGaeaBtnGooglePlus = new GaeaGameBtnGooglePlus();
		}
		
		return mGaeaGameGaeaBtnGooglePlus;
	}
	/**
	 * @param iGaeaLoginCenterListener
	 *            google plus授权
	 */
	public void googleAuthLogin(IGaeaLoginCenterListener iGaeaLoginCenterListener) {
	 
		// Set before the activity starts, so the listener is in place when the activity runs; each
		// call replaces the previous one.
		mgaealoginCenterListener = iGaeaLoginCenterListener;
		
		Intent intent = new Intent(GaeaGame.CONTEXT, GaeaGameGoogleAuthReciveResponseActivity.class);
		intent.putExtra("flag", "startAuth");
		GaeaConfig.getContext().startActivity(intent);
		
		
	}

}
