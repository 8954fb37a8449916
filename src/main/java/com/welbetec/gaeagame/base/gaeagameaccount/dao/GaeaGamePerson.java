package com.welbetec.gaeagame.base.gaeagameaccount.dao;

/**
 * A row of the quick-login drop-down list.
 */
public class GaeaGamePerson {

	private String type;
	private String nick_name;
	private String name;
	private String pwd;
	private String user_id;
	private String account_type;
	private String account_last_interface;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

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
