/*
 * Wraps the service-info reply; host and port are read from its top-level "host" and "port" keys
 * on each call.
 */
package com.lorvazo.android.sc.gm.entity;

import org.json.JSONObject;

import com.lorvazo.android.sc.entity.BaseEntity;

/**
 * Where the gateway serving this driver listens.
 */
public class ServiceInfo extends BaseEntity {

	public ServiceInfo(JSONObject json) {
		super(json);
	}

	public String getHost() {
		return getStringValue("host", json);
	}

	public int getPort() {
		return getIntegerValue("port", json);
	}
}
