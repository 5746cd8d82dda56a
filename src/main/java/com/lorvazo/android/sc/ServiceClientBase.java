package com.lorvazo.android.sc;

import org.json.JSONObject;

/**
 * Base of the REST clients: the service's end point and API key. A successful reply carries
 * "status":"OK"; a failed one "error_type" and "message".
 */
public class ServiceClientBase {

	public static final String STATUS_OK = "OK";

	protected String endPoint;
	protected String apiKey;

	public ServiceClientBase() {
	}

	public ServiceClientBase(String endPoint) {
		this.endPoint = endPoint;
	}

	public ServiceClientBase(String endPoint, String apiKey) {
		this.endPoint = endPoint;
		this.apiKey = apiKey;
	}

	public boolean isResultSuccess(JSONObject result) {
		return result != null && STATUS_OK.equalsIgnoreCase(result.optString("status"));
	}
}
