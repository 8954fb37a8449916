/*
 * Deletes both stored account tables, then reports the result through the callback. onSuccess is
 * called only when both isHaveGaeaAccount and isHaveGaeaAccountTwice return true; otherwise
 * onError gets code -1. Exceptions from these checks or from the callback go to
 * GaeaGameExceptionUtil.handle, and the callback hears nothing about them.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;

import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;

/**
 * GaeaGame 注销
 * 清空已保存的帐号
 * 
 * */
public class GaeaGameLogout {
	@SuppressWarnings("unused")
	private static final String TAG = "GaeaGameGaeaLogout";

    public static void logout(Context context, IGaeaCallbackListener gaeaCallbackListener){ 	   
    	//注销帐号
    	GaeaGameDBDao.getInstance(context).deleteGaeaAccounts();
    	GaeaGameDBDao.getInstance(context).deleteGaeaAccountTwices();
    	
    	//验证注销
    	try {
			if (GaeaGameDBDao.getInstance(context).isHaveGaeaAccount() && GaeaGameDBDao.getInstance(context).isHaveGaeaAccountTwice() ) {
	    		gaeaCallbackListener.onSuccess("注销成功");
	    	}else {
	    		gaeaCallbackListener.onError(-1, "注销失败");
	    	}
		} catch (Exception e) {
			GaeaGameExceptionUtil.handle(e);
		}
    }
}
