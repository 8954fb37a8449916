/*
 * Routes a tapped login icon to its sign-in path. Every path except the Gaea account one first
 * shows a progress dialog, then hands the listener to a provider-specific class. The guest path
 * registers with a device identifier, and the Gaea path swaps the login center dialog for the
 * login-or-register screen.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnFacebook;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnGooglePlus;
import com.welbetec.gaeagame.login.authorization.GaeaBtn.GaeaGameBtnTwitter;

public class GaeaGameLoginCenterFirst {

	private static final String TAG = "GaeaGameGaeaLoginCenterFirst_new" ;
	
	/**
	 * 对不同类型的登陆按钮响应不同方法
	 * */
	public static void gaeaLoginCenterFirst(Context context, Integer logoType,
			IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		// logoType is unboxed for the switch, so it must be non-null; ids other than the five
		// constants do nothing.
		switch (logoType) {
		case GaeaGameLoginCenter.GUESTLOGO:
			guestLogin(context, iGaeaLoginCenterListener);
			break;
		case GaeaGameLoginCenter.GOOGLELOGO:
			googleLogin(context, iGaeaLoginCenterListener);
			break;
		case GaeaGameLoginCenter.FACEBOOKLOGO:
			facebookLogin(context, iGaeaLoginCenterListener);
			break;
		case GaeaGameLoginCenter.TWITTERLOGO:
			twitterLogin(context, iGaeaLoginCenterListener);
			break;
		case GaeaGameLoginCenter.GAEALOGO:
			gaeaLogin(context, iGaeaLoginCenterListener);
			break;

		default:
			break;
		}

	
	}

	/**
	 * 游客游客登陆
	 * */
	public static void guestLogin(Context context,
			IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		GaeaGameUtil.showProgressDialog(null);
		
		gaeaFastRegist(context, iGaeaLoginCenterListener);
	}
	
	/**
	 * 设备（设备ID）游客登录
	 * 
	 * @param context
	 *            上下文
	 * @param iGaeaLoginCenterListener
	 * */
	public static void gaeaFastRegist(Context context,
			 IGaeaLoginCenterListener iGaeaLoginCenterListener) {

		// The device id becomes the guest name, with the MAC address used when it is null; the
		// request is typed "guest".
		String imei = GaeaGameUtil
				.getLocalDeviceId(context);
		if(imei==null){
			imei = GaeaGameUtil
					.getLocalMacAddress(context);
		}	
		

		GaeaUserEntityRq gaeaUserEntity = new GaeaUserEntityRq();
		// 设置user_name
		gaeaUserEntity.setName(imei);
		gaeaUserEntity.setType("guest");
		// The login center's static dialog is passed on with the request and the listener.
		GaeaGameAccountLoginManager.gaeaFastRegist(context, gaeaUserEntity,
				GaeaGameLoginCenter.dialogLoginCenter,
				 iGaeaLoginCenterListener);
	}

	/**
	 * 谷歌登陆
	 * */
	static void googleLogin(Context context,
			IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		// Google sign-in starts through the singleton with only the listener; the context is not
		// passed on.
		GaeaGameUtil.showProgressDialog(null);
		GaeaGameBtnGooglePlus.getInstance().googleAuthLogin(iGaeaLoginCenterListener);
	}

	/**
	 * Facebook账号登录
	 * */
	static void facebookLogin(Context context,
			IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		GaeaGameUtil.showProgressDialog(null);

		GaeaGameBtnFacebook.GaeaGameGaeabtnfacebook(context, iGaeaLoginCenterListener);
	}

	/**
	 * Twitter账号登录
	 * */
	static void twitterLogin(Context context,
			IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		GaeaGameUtil.showProgressDialog(null);

		GaeaGameBtnTwitter.gaeaGameGaeabtntwitter(context, iGaeaLoginCenterListener);

	}

	/**
	 * GaeaGame账号登录
	 * */
	static void gaeaLogin(Context context,
			IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		// 隐藏界面
		GaeaGameLoginCenter.dialogLoginCenter.dismiss();

		// The center dialog is dismissed first, so dialogLoginCenter must be non-null here. This
		// passes true as the login-or-register flag, unlike the false that GaeaGameLoginCenter
		// passes.
		GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context,
				iGaeaLoginCenterListener, true);
	}

}
