/*
 * Reads a driver's fields from the JSON object kept by BaseEntity; getMobilePhone gives null when
 * the key is absent or JSON null.
 */
package com.lorvazo.android.sc.driver.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * A driver of a driver account.
 */
public class Driver extends BaseEntity {

	public Driver(JSONObject json) {
		super(json);
	}

	public String getMobilePhone() {
		return getStringValue("mobilePhone", json);
	}
}
