/*
 * Wraps the taxi-order HTTP endpoints: each method packs its arguments plus the stored apikey into
 * a string map, sends it with RestServiceClient to endPoint plus one of the path constants, and
 * turns the returned JSONObject into an id, flag, entity or list. Every method first prints the
 * raw response, then asks the inherited isResultSuccess whether the call worked. On failure each
 * method throws an ErrorResponseException filled from the response's "error_type" and "message"
 * fields. No state is kept between calls beyond the endPoint and apiKey held by the base class, so
 * methods can be called in any order.
 */
package com.lorvazo.android.sc.taxi;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.taxi.entity.NearbyPlacesInfo;
import com.lorvazo.android.sc.taxi.entity.NearbyTaxiInfo;
import com.lorvazo.android.sc.taxi.entity.OrderStateWithTaxiLocation;
import com.lorvazo.android.sc.taxi.entity.PassengerCommonAddress;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据乘客信息获取 乘客的现在的预约情况 、乘客的 出租车预约历史情况、目的地的费用估算， 目的地距离，生成新的订单。
 */
public class TaxiOrderServiceClient extends ServiceClientBase {

	/**
	 * Passes nothing to the base class, so endPoint and apiKey hold whatever ServiceClientBase
	 * gives them by default.
	 */
	public TaxiOrderServiceClient() {
	}

	public TaxiOrderServiceClient(String endPoint, String apiKey) {
		super(endPoint, apiKey);
	}

	/**
	 * Relative service paths; each request URL is endPoint with one of these strings appended, so
	 * endPoint must not end in a slash or the path gets a double slash.
	 */
	public static final String SVC_CANCEL_ORDER = "/order/cancel";
	public static final String SVC_QUERY_TAXI_NEARBY = "/taxi/nearby-taxies";
	public static final String SVC_QUERY_PLACES_NEARBY = "/place/nearby-places";
	public static final String SVC_FINISH_ORDER = "/order/finish";
	public static final String SVC_NEW_ORDER = "/order/new";
	public static final String SVC_RENEW_ORDER = "/order/renew";
	public static final String SVC_QUERY_EXPECTED_INFORMATION = "/taxifee/estimate-distance-fee";
	public static final String SVC_QUERY_ORDER = "/order/my-open-order";
	public static final String SVC_QUERY_HISTORY_ORDER = "/order/history-orders";
	public static final String SVC_QUERY_OCCUPANCY_RATE = "/taxi/query-occupancy-rate";
	public static final String SVC_QUERY_ORDER_BY_ID = "/order/query-by-id";
	public static final String SVC_QUERY_ORDER_STATUS = "/order/order-status";
	public static final String SVC_QUERY_PASSENGER_COMMON_ADDRESS = "/uaddr/query";

	/**
	 * Same as the full overload with destDispatch set to null, so the "destDispatch" key is still
	 * put in the map but with a null value.
	 */
	public int CreateNewOrder(String pname, String mphone, String area,
			String paddress, double pla, double plo, String dest,
			double destDispatch_x, double destDispatch_y, String sat, String das, String token,
			int countdown, String extraInfos, String gender)
			throws ErrorResponseException, JSONException, IOException {
		return CreateNewOrder(pname, mphone, area, paddress, pla, plo, dest,
				destDispatch_x, destDispatch_y, sat, das, token, countdown,
				extraInfos, gender, null);
	}

	/**
	 * Posts a new order and returns the server's "order_id"; pla/plo is the pickup point and
	 * destDispatch_x/destDispatch_y the destination.
	 */
	public int CreateNewOrder(String pname, String mphone, String area,
			String paddress, double pla, double plo, String dest,
			double destDispatch_x, double destDispatch_y, String sat, String das, String token,
			int countdown, String extraInfos, String gender, String destDispatch)
			throws ErrorResponseException, JSONException, IOException {
		// Wire names differ from parameter names: destDispatch_x goes out as "dla", destDispatch_y
		// as "dlo" and sat as "pas".
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("pname", pname);
		parameters.put("area", area);
		parameters.put("mphone", mphone);
		parameters.put("paddress", paddress);
		parameters.put("pla", String.valueOf(pla));
		parameters.put("plo", String.valueOf(plo));
		parameters.put("dest", dest);
		parameters.put("dla", String.valueOf(destDispatch_x));
		parameters.put("dlo", String.valueOf(destDispatch_y));
		parameters.put("pas", sat);
		parameters.put("das", das);
		parameters.put("token", token);
		parameters.put("gender", gender);
		parameters.put("destDispatch", destDispatch);
		// A countdown of 0 is sent as an empty string rather than "0"; for example countdown 30 is
		// sent as "30".
		if (countdown == 0) {
			parameters.put("countdown", "");
		} else {
			parameters.put("countdown", countdown + "");
		}
		// extraInfos is left out of the request entirely when null or empty, rather than sent
		// blank.
		if (extraInfos != null && !extraInfos.equals("")) {
			parameters.put("extraInfos", extraInfos);
		}
		// Unlike the GET calls in this class, order creation and renewal go through requestByPost
		// with an extra argument of 15.
		JSONObject result = RestServiceClient.requestByPost(endPoint
				+ SVC_NEW_ORDER, parameters, 15);
		System.out.println(result);
		// If the success check passes but "order_id" is missing or not an int, getInt throws
		// JSONException instead of returning.
		if (this.isResultSuccess(result)) {
			int orderID = result.getInt("order_id");
			System.out.println("Create New Order on Server Successfully");
			return orderID;
		} else {
			// If the failure response lacks "error_type" or "message", getString throws
			// JSONException here and the ErrorResponseException is never thrown.
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * Posts a renewal for the given order; returns true only on success and throws otherwise, so
	 * the false branch never occurs.
	 */
	public boolean RenewOrder(String token, String orderId, int countdown)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		parameters.put("orderId", orderId);
		// Unlike CreateNewOrder, a countdown of 0 is sent literally as "0" here.
		parameters.put("countdown", countdown + "");
		JSONObject result = RestServiceClient.requestByPost(endPoint
				+ SVC_RENEW_ORDER, parameters, 15);
		System.out.println(result);
		if (this.isResultSuccess(result)) {
			System.out.println("ReNew Order on Server Successfully");
			return true;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * Finishes the caller's order by GET; la and lo are sent unchanged as "pla" and "plo" strings,
	 * with no numeric formatting.
	 */
	public boolean finishOrder(String token, String la, String lo)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		parameters.put("pla", la);
		parameters.put("plo", lo);
		String url = endPoint + SVC_FINISH_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (this.isResultSuccess(result)) {
			System.out.println("Finish Order on Server Successfully");
			return true;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * Cancels by token alone, with no order id, so the server decides which order is cancelled.
	 */
	public boolean CancelOrder(String token) throws ErrorResponseException,
			JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + SVC_CANCEL_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (this.isResultSuccess(result)) {
			System.out.println("Cancel Order Successfully");
			return true;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * Fetches the caller's open order, identified only by token.
	 */
	public TaxiOrder queryOrder(String token) throws ErrorResponseException,
			JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + SVC_QUERY_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (this.isResultSuccess(result)) {
			// The "order" field is read as a string and parsed a second time into its own
			// JSONObject before TaxiOrder is built from it.
			JSONObject order = new JSONObject(result.getString("order"));
			TaxiOrder to = new TaxiOrder(order);
			System.out.println("Query Order Successfully");
			return to;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * Same response handling as queryOrder, but selects the order by id.
	 */
	public TaxiOrder queryOrderById(Integer mobileOrderId, String token)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		// A null mobileOrderId throws NullPointerException here, before any request is sent.
		parameters.put("id", mobileOrderId.toString());
		String url = this.endPoint + SVC_QUERY_ORDER_BY_ID;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (this.isResultSuccess(result)) {
			JSONObject order = new JSONObject(result.getString("order"));
			TaxiOrder to = new TaxiOrder(order);
			System.out.println("Query Order Successfully");
			return to;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * Returns the order's state together with taxi location, selected by id and token.
	 */
	public OrderStateWithTaxiLocation queryOrderStatusById(
			Integer mobileOrderId, String token) throws ErrorResponseException,
			JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		parameters.put("id", mobileOrderId.toString());
		String url = this.endPoint + SVC_QUERY_ORDER_STATUS;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (this.isResultSuccess(result)) {
			// As with "order" above, "order_state" is a JSON string that must be parsed again.
			JSONObject orderState = new JSONObject(
					result.getString("order_state"));
			OrderStateWithTaxiLocation to = new OrderStateWithTaxiLocation(
					orderState);
			System.out.println("Query Order Status Successfully.");
			return to;
		} else {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
	}

	/**
	 * Sends position as "la"/"lo" plus area and an integer radius, and returns one NearbyTaxiInfo
	 * per element of "vehicles".
	 */
	public List<NearbyTaxiInfo> queryTaxiNearby(String token, double lat,
			double lon, String area, int radius)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		parameters.put("la", String.valueOf(lat));
		parameters.put("lo", String.valueOf(lon));
		parameters.put("area", area);
		parameters.put("radius", String.valueOf(radius));
		String url = this.endPoint + SVC_QUERY_TAXI_NEARBY;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		// The list keeps the server's order; an empty "vehicles" array yields an empty list, while
		// a missing array throws JSONException.
		JSONArray vehicles = result.getJSONArray("vehicles");
		List<NearbyTaxiInfo> list = new LinkedList<NearbyTaxiInfo>();
		for (int i = 0; i < vehicles.length(); i++) {
			JSONObject obj = vehicles.getJSONObject(i);
			NearbyTaxiInfo nti = new NearbyTaxiInfo(obj);
			list.add(nti);
		}
		return list;
	}

	/**
	 * Sends no token, only apikey, position and an integer type.
	 */
	public List<NearbyPlacesInfo> queryPlacesNearby(double lat, double lon,
			int type) throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("la", String.valueOf(lat));
		parameters.put("lo", String.valueOf(lon));
		parameters.put("type", String.valueOf(type));
		String url = this.endPoint + SVC_QUERY_PLACES_NEARBY;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		// Entries are read from the "places" array into NearbyPlacesInfo objects in server order.
		JSONArray vehicles = result.getJSONArray("places");
		List<NearbyPlacesInfo> list = new LinkedList<NearbyPlacesInfo>();
		for (int i = 0; i < vehicles.length(); i++) {
			JSONObject obj = vehicles.getJSONObject(i);
			NearbyPlacesInfo nti = new NearbyPlacesInfo(obj);
			list.add(nti);
		}
		return list;
	}

	/**
	 * Returns every order in the response's "orders" array as TaxiOrder objects, which are built
	 * straight from array elements, not from re-parsed strings.
	 */
	public List<TaxiOrder> queryHistotyOrder(String token)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + SVC_QUERY_HISTORY_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		JSONArray order = result.getJSONArray("orders");
		List<TaxiOrder> list = new LinkedList<TaxiOrder>();
		for (int i = 0; i < order.length(); i++) {
			JSONObject obj = order.getJSONObject(i);
			TaxiOrder cm = new TaxiOrder(obj);
			list.add(cm);
		}
		return list;
	}

	/**
	 * Builds one PassengerCommonAddress per element of "addresses"; an empty array gives an empty
	 * list.
	 */
	public List<PassengerCommonAddress> queryPassengerCommonAddress(String token)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("token", token);
		String url = this.endPoint + SVC_QUERY_PASSENGER_COMMON_ADDRESS;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		JSONArray addresses = result.getJSONArray("addresses");
		List<PassengerCommonAddress> list = new LinkedList<PassengerCommonAddress>();
		for (int i = 0; i < addresses.length(); i++) {
			JSONObject obj = addresses.getJSONObject(i);
			PassengerCommonAddress cm = new PassengerCommonAddress(obj);
			list.add(cm);
		}
		return list;
	}

	/**
	 * Origin, destination and city are sent as given strings, with no coordinates.
	 */
	public String[] queryExpectedInformation(String origin,
			String destination, String city) throws ErrorResponseException,
			JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("origin", origin);
		parameters.put("destination", destination);
		parameters.put("city", city);
		String url = this.endPoint + SVC_QUERY_EXPECTED_INFORMATION;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}

		// The array's order is fixed: index 0 is "fee", 1 is "estimated_time", 2 is
		// "estimated_distance"; callers read it by position.
		String[] info = { result.getString("fee"),
				result.getString("estimated_time"),
				result.getString("estimated_distance") };
		return info;
	}

	/**
	 * Returns the occupancy rate as the server's string, unparsed.
	 */
	public String queryOccupancyRate(String area)
			throws ErrorResponseException, JSONException, IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", this.apiKey);
		parameters.put("area", area);
		String url = this.endPoint + SVC_QUERY_OCCUPANCY_RATE;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result)) {
			ErrorResponseException error = new ErrorResponseException();
			error.setErrorType(result.getString("error_type"));
			error.setErrorMessage(result.getString("message"));
			throw error;
		}
		String occupancy_rate = result.getString("occupancy_rate");
		// read only to require the field in the response
		result.getString("vacancy_rate");
		return occupancy_rate;
	}
}
