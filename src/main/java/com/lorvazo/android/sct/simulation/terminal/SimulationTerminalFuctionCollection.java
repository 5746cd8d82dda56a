/*
 * Test client that asks the server for the order list and pushes order-status changes, using the
 * endPoint and apiKey held by the ServiceClientBase parent. Each call builds a parameter map with
 * the apikey and sends it to endPoint plus a fixed path through RestServiceClient. It then prints
 * the raw JSON and either throws an ErrorResponseException built from the error_type and message
 * fields or maps the success payload.
 */
package com.lorvazo.android.sct.simulation.terminal;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.scp.pad.taxi.entity.TaxiOrderForPad;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端模拟的服务提供类
 */
public class SimulationTerminalFuctionCollection extends ServiceClientBase {
	// 查询订单，用于测试
	public static final String SVC_TEST_QUERY_ORDERS = "/testDriverOrder/query-driver-order";
	// 修改订单状态，用于测试
	public static final String SVC_TEST_CHANGE_ORDER_STATUS = "/testDriverOrder/operate-order";

	public SimulationTerminalFuctionCollection() {
	}

	public SimulationTerminalFuctionCollection(String endPoint, String apiKey) {
		super(endPoint, apiKey);
	}

	/**
	 * Fetches all orders over GET; the list keeps the server's array order, and an empty orders
	 * array gives an empty list rather than null.
	 */
	public List<TaxiOrderForPad> testQueryOrder()
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);

		String url = endPoint + SVC_TEST_QUERY_ORDERS;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);

		// Success is judged by the parent's isResultSuccess; on failure both error_type and
		// message must be present, or getString throws JSONException instead of the
		// ErrorResponseException.
		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		} else {
			// getJSONArray throws JSONException if a successful response has no orders array.
			JSONArray order = result.getJSONArray("orders");
			List<TaxiOrderForPad> list = new LinkedList<TaxiOrderForPad>();
			for (int i = 0; i < order.length(); i++) {
				JSONObject obj = order.getJSONObject(i);
				// Each array element is passed whole to the TaxiOrderForPad JSON constructor, so
				// field parsing happens there.
				TaxiOrderForPad taxiOrder = new TaxiOrderForPad(obj);
				list.add(taxiOrder);
			}
			return list;
		}

	}
	

	/**
	 * Posts a status change, sending typeChangteTo as acceptType and phone as mobilePhone; it
	 * returns true on success and throws on every failure, so it never returns false.
	 */
	public boolean testChangeOrderStatus(String orderID, String typeChangteTo,
			String phone, String taxiNumber) throws ErrorResponseException,
			JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("orderId", orderID);
		parameters.put("acceptType", typeChangteTo);
		parameters.put("mobilePhone", phone);
		parameters.put("taxiNumber", taxiNumber);

		String url = endPoint + SVC_TEST_CHANGE_ORDER_STATUS;
		// Unlike the query, this uses POST and passes 15 as the extra argument to requestByPost.
		JSONObject result = RestServiceClient.requestByPost(url, parameters, 15);
		System.out.println(result);

		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		} else {
			System.out.println("Change order-" + orderID + "-to status-"
					+ typeChangteTo + "- successful!!");
			return true;
		}

	}

}
