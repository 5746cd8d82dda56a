/*
 * Wraps the reservation endpoints: each method sends the token and stored apikey with
 * RestServiceClient to endPoint plus a /reserve path and reads the JSON reply. The reply is
 * printed, then checked with the inherited isResultSuccess. On failure it is turned into an
 * ErrorResponseException from "error_type" and "message". Creation returns the new id,
 * cancellation a flag, and the two queries a count or a list of TaxiReservedOrder.
 */
package com.lorvazo.android.sc.taxi;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.taxi.entity.TaxiReservedOrder;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiReservedOrderServiceClient extends ServiceClientBase {

	/**
	 * Leaves endPoint and apiKey to whatever the base class sets by default.
	 */
	public TaxiReservedOrderServiceClient() {
	}

	public TaxiReservedOrderServiceClient(String endPoint, String apiKey) {
		super(endPoint, apiKey);
	}

	/**
	 * Paths appended to endPoint to form each request URL.
	 */
	public static final String SVC_CANCEL_RESERVE_ORDER = "/reserve/cancel";
	public static final String SVC_QUERY_RESERVE_ORDER_COUNT = "/reserve/my-open-order-count";
	public static final String SVC_QUERY_RESERVE_ORDER = "/reserve/my-orders";
	public static final String SVC_NEW_RESERVE_ORDER = "/reserve/new";

	/**
	 * Posts a reservation and returns "reserved_order_id" from the response.
	 */
	public int CreateNewReservedOrder(String token, String pname,
			String mphone, String paddress, double pla, double plo,
			String dest, double dla, double dlo, String city, String tsa,
			String tda, String rtime, String gender, String extraInfos)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("pname", pname);
		parameters.put("mphone", mphone);
		parameters.put("paddress", paddress);
		parameters.put("pla", String.valueOf(pla));
		parameters.put("plo", String.valueOf(plo));
		parameters.put("dest", dest);
		parameters.put("dla", String.valueOf(dla));
		parameters.put("dlo", String.valueOf(dlo));
		parameters.put("rtime", rtime);
		parameters.put("city", city);
		// tsa and tda go out under the names "pas" and "das", matching the keys CreateNewOrder
		// uses.
		parameters.put("pas", tsa);
		parameters.put("das", tda);
		parameters.put("token", token);
		parameters.put("gender", gender);

		// Unlike CreateNewOrder, extraInfos is always put, even when null or empty.
		parameters.put("extraInfos", extraInfos);
		JSONObject result = RestServiceClient.requestByPost(endPoint
				+ SVC_NEW_RESERVE_ORDER, parameters, 15);
		System.out.println(result);
		if (this.isResultSuccess(result)) {
			int reservedOrderID = result.getInt("reserved_order_id");
			System.out
					.println("Create New Reserved Order on Server Successfully");
			return reservedOrderID;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * The int order id is sent as the "id" string, for example 42 becomes "42".
	 */
	public boolean CancelReservedOrder(String token, int orderID)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		parameters.put("id", orderID + "");
		String url = this.endPoint + SVC_CANCEL_RESERVE_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);

		System.out.println(result);
		if (this.isResultSuccess(result)) {
			System.out.println("Cancel Reserved Order Successfully");
			return true;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	public int queryReserveOrderCount(String token)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + SVC_QUERY_RESERVE_ORDER_COUNT;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);

		System.out.println(result);
		if (this.isResultSuccess(result)) {
			// The count arrives as a string and is parsed; a non-numeric value throws
			// NumberFormatException, which is unchecked and not declared.
			String count = result.getString("count");
			return Integer.parseInt(count);
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * Returns all entries of "orders" as TaxiReservedOrder objects in server order, or an empty
	 * list if the array is empty.
	 */
	public List<TaxiReservedOrder> queryReserveOrder(String token)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + SVC_QUERY_RESERVE_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (this.isResultSuccess(result)) {
			JSONArray order = result.getJSONArray("orders");
			List<TaxiReservedOrder> list = new LinkedList<TaxiReservedOrder>();
			for (int i = 0; i < order.length(); i++) {
				JSONObject obj = order.getJSONObject(i);
				TaxiReservedOrder cm = new TaxiReservedOrder(obj);
				list.add(cm);
			}
			return list;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

}
