package com.welbetec.gaeagame.lib.http;

import com.welbetec.gaeagame.base.android.model.GaeaGameResponse;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.lib.util.GaeaUtil;

import org.json.JSONObject;

/**
 * A reply of the SDK server: {"code":0,"message":"...","data":{...}}, code 0 being success.
 * GaeaGameResponse reads the code and message; data is kept as the JSON value it is.
 */
public class GaeaResponse {
	private static final String TAG = "GaeaResponse";

	private final String responseString;
	private final GaeaGameResponse envelope;
	private Object data;
	private String messageCN;

	public GaeaResponse(String responseString) {
		this.responseString = responseString;
		// messageCN starts as the envelope's message, so a reply without "message_cn", or one that
		// fails to parse here, still has a message to show.
		envelope = new GaeaGameResponse(responseString);
		messageCN = envelope.getMessage();
		try {
			JSONObject json = GaeaUtil.parseJson(responseString);
			// A JSON null "data" becomes Java null rather than JSONObject.NULL, so callers test
			// for null only.
			data = json.isNull("data") ? null : json.get("data");
			messageCN = json.optString("message_cn", messageCN);
		} catch (Exception e) {
			GaeaLog.d(TAG, "Parse Json error:" + e.getMessage());
		}
	}

	public boolean getSuccess() {
		// Only code 0 counts as success.
		return getCode() == 0;
	}

	public int getCode() {
		return envelope.getCode();
	}

	public Object getData() {
		return data;
	}

	public String getMessage() {
		return envelope.getMessage();
	}

	/**
	 * The message to show the user: "message_cn" when the reply has it, else "message".
	 */
	public String getMessageCN() {
		return messageCN;
	}

	public String getResponseString() {
		return responseString;
	}

	@Override
	public String toString() {
		return "GaeaResponse{code=" + getCode() + ", message=" + getMessage() + ", data=" + data + "}";
	}
}
