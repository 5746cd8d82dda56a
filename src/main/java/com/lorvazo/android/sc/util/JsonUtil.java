package com.lorvazo.android.sc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * null when the key is absent or JSON null.
	 */
	public static String getStringValue(String key, JSONObject json) throws JSONException {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.getString(key);
	}
}
