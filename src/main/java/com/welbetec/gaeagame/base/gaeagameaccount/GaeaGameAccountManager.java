/*
 * Copies a login response into the shared GaeaUser instance, stores the account's credentials in
 * two local account tables through GaeaGameDBDao, and shows two login messages: a toast with the
 * Gaea icon, and an alert that only its OK button closes. Both messages are skipped when the
 * context is an Activity that is already finishing, and any other context shows them. Stored rows
 * are always written under GaeaGame.LOGIN_AUTH_USERID, so that id must be set before saveDataToSql
 * runs.
 */
package com.welbetec.gaeagame.base.gaeagameaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaZKToast;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaGameAccountManager {

	protected static final String TAG = "GaeaGameAccountManager";

	/**
	 * Every key is read with getString, so a missing key throws JSONException. Fields are set in
	 * order, so a missing "email" leaves the id, name, token, type and is_email already
	 * overwritten. A null object changes nothing.
	 */
	public static void dataToUser(JSONObject userJson) throws JSONException {
		if (userJson != null) {
			GaeaUser.getInstance().userID = userJson.getString("guid");
			GaeaUser.getInstance().userName = userJson
					.getString("loginAccount");
			GaeaUser.getInstance().loginToken = userJson
					.getString("loginToken");
			GaeaUser.getInstance().accountType = userJson
					.getString("account_type");
			GaeaUser.getInstance().is_email = userJson.getString("is_email");
			GaeaUser.getInstance().email = userJson.getString("email");

		}
	}

	/**
	 * Writes to two tables. The first table gets an insert when isHaveGaeaAccountColumn returns
	 * true for the current auth id. Otherwise the row found for that id is updated, and nothing is
	 * written there if no row is found. The second table gets an insert when
	 * isHaveGaeaAccountTwice returns true. Otherwise its first listed row is overwritten.
	 */
	public static void saveDataToSql(String userName, String password,
			String loginToken, String accountType, String email,
			String isEmail) {

		if (GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).isHaveGaeaAccountColumn(GaeaGame.LOGIN_AUTH_USERID)) {
			GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).insertGaeaAccount(userName,
					password, loginToken, accountType, GaeaGame.LOGIN_AUTH_USERID, email,
					isEmail);
		} else if (!GaeaGameDBDao.getInstance(GaeaGame.CONTEXT)
				.isHaveGaeaAccountColumn(GaeaGame.LOGIN_AUTH_USERID)) {
			GaeaGameGaeaAccount gaeaAccount = GaeaGameDBDao.getInstance(GaeaGame.CONTEXT)
					.selectGaeaAccount(GaeaGame.LOGIN_AUTH_USERID);
			if (gaeaAccount != null) {
				GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).updateGaeaAccount(
						gaeaAccount.getId(), userName, password, loginToken,
						accountType, GaeaGame.LOGIN_AUTH_USERID, email, isEmail);
			}
		}
		if (GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).isHaveGaeaAccountTwice()) {
			GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).insertGaeaAccountTwice(
					userName, password, loginToken, accountType, GaeaGame.LOGIN_AUTH_USERID,
					email, isEmail);
		} else {
			List<GaeaGameGaeaAccountTwice> gaeaAccountTwices = GaeaGameDBDao
					.getInstance(GaeaGame.CONTEXT).selectGaeaAccountTwices();
			// The update path needs at least one row, because get(0) throws on an empty list.
			GaeaGameGaeaAccountTwice gaeaAccountTwice = gaeaAccountTwices.get(0);
			GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).updateGaeaAccountTwice(
					gaeaAccountTwice.getId(), userName, password, loginToken,
					accountType, GaeaGame.LOGIN_AUTH_USERID, email, isEmail);
		}
	}

	/**
	 * Shows the login toast with the Gaea icon at the top of the screen.
	 */
	public static void showLoginToast(final Context context, String message,
			int time, int textColor) {
		if (!(context instanceof Activity)
				|| !((Activity) context).isFinishing()) {
			GaeaZKToast zkToast = GaeaZKToast.makeZKToast(context, message,
					GaeaGameRhelperUtil.getDrawableResIDByName(context,
							"com_gaeagame_gaea_icon"), 0,
					new ToastClickListener());
			// The color is logged in hex, so an opaque white 0xFFFFFFFF shows as "ffffffff".
			GaeaLog.i(TAG, "toast textColor="
					+ Integer.toHexString(textColor));
			zkToast.setTextColor(textColor);
			zkToast.setShowAnimations(android.R.style.Animation_Translucent);
			// time is passed through as given, and the toast is placed at the top, centred
			// horizontally.
			zkToast.showDelayed(5000, time, Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, -1, 20);
		}
	}

	public static void accountShowAlert(final Context context) {
		if (!(context instanceof Activity)
				|| !((Activity) context).isFinishing()) {
			int iconResId = GaeaGameRhelperUtil.getDrawableResIDByName(context,
					"com_gaeagame_gaea_icon");
			// The title, message and button texts are resource ids looked up by name, so those
			// strings must exist in the host app's resources.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(iconResId)
					.setTitle(
							GaeaGameRhelperUtil.getStringResIDByName(context,
									"checkRegcode_alert_title"))
					.setMessage(
							GaeaGameRhelperUtil.getStringResIDByName(context,
									"autoregist_error"))
					.setPositiveButton(
							GaeaGameRhelperUtil.getStringResIDByName(context,
									"checkRegcode_alert_sure"),
							new AlertOkClickListener()).setCancelable(false);
			// Because of setCancelable(false), the back key does not close the alert. Only the OK
			// button, through AlertOkClickListener, dismisses it.
			builder.create().show();
		}
	}

	/**
	 * A tap on the login toast takes it off the screen.
	 */
	private static final class ToastClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Calls GaeaZKToast's static onDestroy, so it acts on the toast class and not on the
			// clicked view v.
			GaeaZKToast.onDestroy();
		}
	}

	/**
	 * OK of the login-refused alert closes it.
	 */
	private static final class AlertOkClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

}
