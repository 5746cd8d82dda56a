package com.lorvazo.android.sc.entity;

import java.util.Date;

import org.json.JSONObject;

/**
 * An entity built from a service's JSON object, which it keeps. The readers give null (0 or
 * false for primitives) for an absent or JSON null key; dates are epoch milliseconds.
 */
public class BaseEntity {

	protected JSONObject json;

	public BaseEntity(JSONObject json) {
		this.json = json;
	}

	private static boolean absent(String key, JSONObject json) {
		return json == null || !json.has(key) || json.isNull(key);
	}

	protected String getStringValue(String key, JSONObject json) {
		return absent(key, json) ? null : json.optString(key);
	}

	protected Integer getIntegerValue(String key, JSONObject json) {
		return absent(key, json) ? null : Integer.valueOf(json.optInt(key));
	}

	protected boolean getBooleanValue(String key, JSONObject json) {
		return !absent(key, json) && json.optBoolean(key);
	}

	protected double getDoubleValue(String key, JSONObject json) {
		return absent(key, json) ? 0 : json.optDouble(key);
	}

	protected Date getDateValue(String key, JSONObject json) {
		return absent(key, json) ? null : new Date(json.optLong(key));
	}

	@Override
	public String toString() {
		return String.valueOf(json);
	}
}
