package com.welbetec.gaeagame.base.gaeagameaccount.dao;

/**
 * A row of the quick-login drop-down list: the user of a login request, with its account type
 * and last login interface.
 */
public class GaeaGamePerson extends GaeaUserEntityRq {

	/**
	 * Both values are stored as given, with no checks, and stay null until set.
	 */
	private String account_type;
	private String account_last_interface;

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getAccount_last_interface() {
		return account_last_interface;
	}

	public void setAccount_last_interface(String account_last_interface) {
		this.account_last_interface = account_last_interface;
	}
}
