/*
 * Handles the Facebook profile response. It parses id and name from the JSON, stores the name in
 * the dialog's static nick_name, and passes a facebook-type request to the fast-register call. A
 * parse failure, or any of the three network exception types, is reported to the dialog's listener
 * as onError.
 */
package com.welbetec.gaeagame.login.authorization.facebook;

import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class GaeaGameFaceBookUserInfoListener implements IHttpResultListener {
	final GaeaGameFaceBookHttpAuthorizationObject authorizationObject;

	GaeaGameFaceBookUserInfoListener(GaeaGameFaceBookHttpAuthorizationObject authorizationObject) {
		this.authorizationObject = authorizationObject;
	}

	// 解析facebook个人信息并注册登录
	@Override
	public void onComplete(String result) {
		GaeaLog.i("GaeaGamefbHttpObject", result);
		try {
			JSONObject json = new JSONObject(result);
			// getString throws when a key is missing. For example, {"id":"1"} fails at the name
			// lookup, and the catch reports the exception message.
			String id = json.getString("id");
			GaeaGameFaceBookHttpAuthorizationObject.nick_name = json.getString("name");
			GaeaUserEntityRq rq = new GaeaUserEntityRq();
			rq.setType("facebook");
			rq.setNick_name(GaeaGameFaceBookHttpAuthorizationObject.nick_name);
			// The Facebook id goes into name and the display name into nick_name.
			rq.setName(id);
			GaeaGameAccountLoginManager.gaeaFastRegist(authorizationObject.getContext(), rq,
					GaeaGameLoginCenter.dialogLoginCenter, authorizationObject.IfacebookLoginListener);
		} catch (Exception e) {
			GaeaGameExceptionUtil.handle(e);
			authorizationObject.IfacebookLoginListener.onError("facebook", e.getMessage(), "");
		}
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		// All three network callbacks report the same Network error. text, without the exception's
		// own detail.
		authorizationObject.IfacebookLoginListener.onError("facebook", "Network error.", "");
	}

	@Override
	public void onIOException(IOException e) {
		authorizationObject.IfacebookLoginListener.onError("facebook", "Network error.", "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		authorizationObject.IfacebookLoginListener.onError("facebook", "Network error.", "");
	}

}
