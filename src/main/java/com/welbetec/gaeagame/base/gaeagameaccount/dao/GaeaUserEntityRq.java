package com.welbetec.gaeagame.base.gaeagameaccount.dao;

/**
 * The user of a login, register or social-login request: name is the account or provider id.
 */
public class GaeaUserEntityRq {

	/**
	 * Every field is a plain string stored as given; none is checked or trimmed, and unset ones
	 * stay null.
	 */
	private String name;
	private String pwd;
	private String type;
	private String nick_name;
	/**
	 * user_id is kept apart from name.
	 */
	private String user_id;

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

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
