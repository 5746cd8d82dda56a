/*
 * Calls the geocoder HTTP API through RestServiceClient: query turns a latitude and longitude into
 * address parts, and queryReverse turns an address and city into coordinates. Both print the JSON
 * reply and throw ErrorResponseException, built from error_type and message, when isResultSuccess
 * rejects it.
 */
package com.lorvazo.android.sc.dinway;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BMapCityMarkServiceClient {

	public static final String BMAP_STATUS_SUCCESS = "OK";
	/** The geocoder's host; the system property bmap.host points it elsewhere. */
	public static final String BMAP_HOST = System.getProperty("bmap.host", "http://api.map.baidu.com");

	public String[] query(double lat, double lon)
			throws ErrorResponseException, JSONException, IOException {

		// No extra parameters are sent; the query lives in the URL.
		Map<String, String> parameters = new HashMap<String, String>();

		// Latitude and longitude are joined by a comma and an encoded space, e.g.
		// location=31.2,%20121.4.
		String url = BMAP_HOST + "/geocoder?output=json&location="
				+ lat + ",%20" + lon
				+ "&key=YOUR_BAIDU_MAP_KEY";

		JSONObject json = RestServiceClient.requestByGet(url, parameters);

		System.out.println(json);
		if (!isResultSuccess(json)) {
			ErrorResponseException error = new ErrorResponseException();
			// If the error reply lacks error_type or message, getString throws JSONException
			// instead.
			error.setErrorType(json.getString("error_type"));
			error.setErrorMessage(json.getString("message"));
			throw error;
		}

		
		
		JSONObject result = json.getJSONObject("result");
		// fails with a JSONException when the response has no "business" field
		result.getString("business");
		
		JSONObject obj = result.getJSONObject("addressComponent");
		
		String province = obj.getString("province");
		String city = obj.getString("city");
		String district = obj.getString("district");
		String street = obj.getString("street");
		String street_number = obj.getString("street_number");
		StringBuffer bef = new StringBuffer();
		
		// Returns three entries: district, street and number joined with no separator, then
		// province, then city; e.g. district A, street B, number 3 give AB3.
		String address[] = {bef.append(district).append(street).append(street_number).toString(),province,city};
		
		return address;
	}

	
	public double[] queryReverse(String address, String city)
			throws ErrorResponseException, JSONException, IOException {

		Map<String, String> parameters = new HashMap<String, String>();

		String url = BMAP_HOST + "/geocoder?output=json&address="+address +"&city="+city+"&key=YOUR_BAIDU_MAP_KEY";

		JSONObject json = RestServiceClient.requestByGet(url, parameters);

		System.out.println(json);
		if (!isResultSuccess(json)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(json.getString("error_type"));
			error.setErrorMessage(json.getString("message"));
			throw error;
		}

		JSONObject result = json.getJSONObject("result");
		JSONObject location = result.getJSONObject("location");
		// Returns latitude first, then longitude.
		double addresslalo[] = {location.getDouble("lat"),location.getDouble("lng")};
		return addresslalo;
	}
	/**
	 * Success means a status field equal to OK, ignoring case; a missing status or any other read
	 * error counts as failure.
	 */
	public boolean isResultSuccess(JSONObject result) {
		boolean success = false;
		try {
			String status = result.getString("status");
			if (status != null && status.equalsIgnoreCase(BMAP_STATUS_SUCCESS)) {
				success = true;
			}
		} catch (Exception e) {
		}
		return success;
	}
}
