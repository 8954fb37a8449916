/*
 * Holds a user's account fields in one shared static instance; Gson annotations map JSON keys such
 * as guid and loginAccount onto these fields.
 */
package com.welbetec.gaeagame.base.android.model;

import com.google.gson.annotations.SerializedName;

public class GaeaUser {
	public static GaeaUser gaeaUserInstance = null;
	public String loginToken;
	@SerializedName("loginAccount")
	public String userName;
	@SerializedName("email")
	public String email;
	@SerializedName("account_type")
	public String accountType;
	@SerializedName("guid")
	public String userID;
	@SerializedName("is_email")
	public String is_email;

	/**
	 * Creates the shared object on first use, rechecking inside the class lock so two threads
	 * cannot both create one.
	 */
	public static GaeaUser getInstance() {
		if (gaeaUserInstance == null) {
			synchronized (GaeaUser.class) {
				if (gaeaUserInstance == null) {
					gaeaUserInstance = new GaeaUser();
				}
			}
		}
		return gaeaUserInstance;
	}
}
