/*
 * Holds a server reply parsed from a JSON string into code, message and data, which default to -1
 * and empty strings.
 */
package com.welbetec.gaeagame.base.android.model;

import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.GaeaUtil;

import org.json.JSONObject;

public class GaeaGameResponse {
	private static final String TAG = "GaeaGameResponse";

	private int code = -1;
	private String message = "";
	private String data = "";

	public GaeaGameResponse() {

	}

	public GaeaGameResponse(String str) {
		parse(str);
	}

	private void parse(String raw) {
		try {
			JSONObject json = GaeaUtil.parseJson(raw);
			final int code = json.getInt("code");
			final String message = json.getString("message");
			setCode(code);
			setMessage(message);
			// Data is read only for code 0. For example, {"code":3,"message":"x"} gives code 3 and
			// data "".
			if (code == 0) {
				data = json.getString("data");
				setResult(data);
			}

		} catch (Exception e) {
			// Fields set before the failure keep their values; a missing message leaves code at
			// -1, since both are read before either is set.
			GaeaLog.d(TAG, ":Parse Json error:" + e.getMessage());
		}
	}

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(String result) {
		this.data = result;
	}

}
