/*
 * Maps one row of the gaea_account table through ORMLite annotations; GaeaGameGaeaAccountTwice
 * inherits every field and column name, so a change here changes both tables.
 */
package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored account of the quick-login list: login type, name shown, account, password and the server's user id.
 */
@DatabaseTable(tableName = "gaea_account")
public class GaeaGameGaeaAccount {

	/**
	 * Filled in by ORMLite on create; an object built by hand keeps 0 until then, so an update or
	 * delete by id needs the stored value.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The columnName values are the stored schema; renaming a Java field keeps the column, but
	 * changing a columnName needs a table migration.
	 */
	@DatabaseField(columnName = "type")
	private String type;
	@DatabaseField(columnName = "nick")
	private String nick;
	@DatabaseField(columnName = "account")
	private String account;
	@DatabaseField(columnName = "pwd")
	private String pwd;
	@DatabaseField(columnName = "user_id")
	private String userId;
	@DatabaseField(columnName = "account_type")
	private String accountType;
	@DatabaseField(columnName = "account_last_interface")
	private String accountLastInterface;

	/**
	 * ORMLite needs this no-argument constructor to build objects from query results.
	 */
	public GaeaGameGaeaAccount() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountLastInterface() {
		return accountLastInterface;
	}

	public void setAccountLastInterface(String accountLastInterface) {
		this.accountLastInterface = accountLastInterface;
	}
}
