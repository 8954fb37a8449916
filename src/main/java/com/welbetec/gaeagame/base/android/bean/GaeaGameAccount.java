/*
 * An ORMLite-mapped row of the account table holding a login type, an account name and a password;
 * the class offers only setters.
 */
package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An account saved by type, name and password.
 */
@DatabaseTable(tableName = "account")
public class GaeaGameAccount {

	/**
	 * ORMLite assigns the id when the row is created, so a new object leaves it at 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "type")
	private String type;
	@DatabaseField(columnName = "account")
	private String account;
	@DatabaseField(columnName = "pwd")
	private String pwd;

	public GaeaGameAccount() {
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
