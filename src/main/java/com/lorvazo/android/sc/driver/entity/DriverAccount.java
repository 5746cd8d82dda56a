package com.lorvazo.android.sc.driver.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * A signed-in driver: the session token and the driver.
 */
public class DriverAccount extends BaseEntity {

	public DriverAccount(JSONObject json) {
		super(json);
	}

	public String getToken() {
		return getStringValue("token", json);
	}

	public Driver getDriver() {
		return new Driver(json.optJSONObject("driver"));
	}
}
