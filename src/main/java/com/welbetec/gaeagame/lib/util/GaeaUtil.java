/*
 * Parses text as one JSON value and casts it to JSONObject, so an array or a bare value fails the
 * cast.
 */
package com.welbetec.gaeagame.lib.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GaeaUtil {
	public static JSONObject parseJson(String json) throws JSONException{
		Object result = new JSONTokener(json).nextValue();
		return (JSONObject)result;
	}
 
}
