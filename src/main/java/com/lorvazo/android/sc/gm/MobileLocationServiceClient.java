/*
 * Calls the service-info endpoint with the API key and session token. The reply becomes a
 * ServiceInfo when its status is OK, and an ErrorResponseException otherwise.
 */
package com.lorvazo.android.sc.gm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.gm.entity.ServiceInfo;

/**
 * Asks which gateway serves a signed-in driver.
 */
public class MobileLocationServiceClient extends ServiceClientBase {

	public static final String SVC_SERVICE_INFO = "/gm/service-info";

	public MobileLocationServiceClient(String endPoint, String apiKey) {
		super(endPoint, apiKey);
	}

	public ServiceInfo getServiceInfo(String token) throws IOException, JSONException, ErrorResponseException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		// The request encoder drops a null token, so the request then carries only the API key.
		parameters.put("token", token);
		JSONObject result = RestServiceClient.requestByGet(endPoint + SVC_SERVICE_INFO, parameters);
		if (!isResultSuccess(result)) {
			ErrorResponseException ere = new ErrorResponseException();
			// getString throws JSONException when a failed reply lacks error_type or message.
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		return new ServiceInfo(result);
	}
}
