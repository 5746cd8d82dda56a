/*
 * Turns the pad terminal's REST endpoints into blocking Java calls: common orders, reserve orders,
 * nearby vehicles, one-click batch orders, the duty phone number and one-click history. Each
 * method starts a string map with the inherited apiKey plus deviceNumber and groupId, then adds
 * its own fields. It appends a path constant to the inherited endPoint and sends the request
 * through RestServiceClient by GET or POST. The JSON reply is printed and checked with
 * isResultSuccess. In most methods a failed reply becomes a thrown ErrorResponseException, and a
 * successful one yields a single field or a list of entity objects built from an array. The class
 * adds no fields of its own.
 */
package com.lorvazo.android.scp.pad.taxi;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.taxi.entity.NearbyTaxiInfo;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.scp.pad.taxi.entity.OneClickModelDateObject;
import com.lorvazo.android.scp.pad.taxi.entity.TaxiOrderForPad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the base class for the endPoint and apiKey that each request reads, and for
 * isResultSuccess, which decides whether a reply is an error.
 */
public class TaxiOrderServiceClientForPad extends ServiceClientBase

{
	/**
	 * Path suffixes joined to endPoint by plain string concatenation, so each begins with a slash:
	 * an endPoint of "X" plus "/padOrder/new" gives "X/padOrder/new".
	 */
	public final static String SVC_PAD_ONE_CLICK_MODEL_CREATE_ORDER = "/padKeyOrder/new";
	public final static String SVC_PAD_ONE_CLICK_MODEL_CANCEL_ORDER = "/padKeyOrder/cancel";
	public final static String SVC_PAD_QUERY_ONE_CLICK_MODEL_COUNT = "/padKeyOrder/query";
	public final static String SVC_PAD_UPDATE_PHONE_OF_PERSION_ON_DUTY = "/padKeyOrder/updatePhoneNum";
	public final static String SVC_PAD_QUERY_ONE_CLICK_MODEL_HISTORY_ORDER = "/padKeyOrder/queryHistory";
	public final static String SVC_PAD_CREATE_COMMON_ORDER = "/padOrder/new";
	public final static String SVC_PAD_QUERY_BY_GROUPID = "/padOrderQuery/query-by-groupId";
	public final static String SVC_PAD_CANCEL_COMMON_ORDER = "/padOrder/cancel";
	public final static String SVC_PAD_NEARBY_TAXIES = "/padOrder/nearby-taxies";
	public final static String SVC_PAD_CREATE_RESERVE_ORDER = "/padReserve/new";
	public final static String SVC_PAD_CANCEL_RESERVE_ORDER = "/padReserve/cancel";
	public final static String SVC_PAD_PARAMETER_REQUEST="/padService/parameter-request";

	/**
	 * Leaves endPoint and apiKey to the base no-argument constructor; every request method
	 * concatenates endPoint and sends apiKey, so both need values before any call.
	 */
	public TaxiOrderServiceClientForPad()
	{
		super();
	}

	// 请求配置参数；结果不作判断，总是抛出服务端返回的错误信息
	public int queryConfigurationParameter(String deviceNumber, int groupId) throws ErrorResponseException,JSONException, IOException{
		// Sends only the three common fields; groupId is turned into its decimal text, so 42 goes
		// out as "42".
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", groupId + "");
		String url = endPoint + SVC_PAD_PARAMETER_REQUEST;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		isResultSuccess(result);
		ErrorResponseException ere = new ErrorResponseException();
		ere.setErrorType(result.getString("error_type"));
		ere.setErrorMessage(result.getString("message"));
		throw ere;
	}
	/**
	 * Stores the base address and key read by every request below; because joining is plain
	 * concatenation, an endPoint ending in a slash would produce a doubled slash before the path.
	 */
	public TaxiOrderServiceClientForPad(String endPoint, String apiKey)
	{
		super(endPoint, apiKey);
	}

	//创建普通订单
	public int createPadCommonOrder(String deviceNumber, int groupId,
			String name, String phoneNumber, String destinationAddress,
			String roomNo,String gender) throws ErrorResponseException, JSONException, IOException
	{
		// Keys such as pname, mphone and dest are the field names sent to the server and must stay
		// exactly as written; any null argument is stored in the map as is.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", "" + groupId);
		parameters.put("pname", name);
		parameters.put("mphone", phoneNumber);
		parameters.put("gender", gender);
		parameters.put("roomNo", roomNo);
		parameters.put("dest", destinationAddress);
		// new order
		JSONObject result = RestServiceClient.requestByPost(endPoint
				+ SVC_PAD_CREATE_COMMON_ORDER, parameters, 15);
		System.out.println(result);
		// On a failed reply, error_type and message are both read with getString, which throws
		// JSONException if either key is missing, so a malformed error reply surfaces as
		// JSONException rather than ErrorResponseException.
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		// The new id is read from order_id; getInt throws JSONException if it is absent or not
		// numeric, even though the server has already reported success.
		int orderID = result.getInt("order_id");
		System.out.println("Create New Order on Server Successfully");
		return orderID;
	}
	//创建预约单
	public int createPadReserveOrder(String deviceNumber, int groupId, String name,
			String phoneNumber, String rtime,String destinationAddress,String roomNo,String gender) throws ErrorResponseException, JSONException, IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", "" + groupId);
		parameters.put("pname", name);
		parameters.put("mphone", phoneNumber);
		// Same fields as the common order plus rtime, which is passed through unparsed in whatever
		// format the caller supplies.
		parameters.put("rtime", rtime);
		parameters.put("gender", gender);
		parameters.put("roomNo", roomNo);
		parameters.put("dest", destinationAddress);
		// new order
		JSONObject result = RestServiceClient.requestByPost(endPoint
				+ SVC_PAD_CREATE_RESERVE_ORDER, parameters, 15);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		// Reserve replies carry the id under reserved_order_id, not order_id, so this parsing
		// differs from createPadCommonOrder.
		int orderID = result.getInt("reserved_order_id");
		System.out.println("Create Reserve Order on Server Successfully");
		return orderID;
	}
	//查询普通单
	public List<TaxiOrderForPad> queryOrder(String deviceNumber, int groupId)
			throws ErrorResponseException, JSONException, IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", groupId + "");
		String url = endPoint + SVC_PAD_QUERY_BY_GROUPID;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		// Each element of orders becomes a TaxiOrderForPad in server order; an empty array yields
		// an empty list, while a missing orders key throws JSONException.
		JSONArray order = result.getJSONArray("orders");
		List<TaxiOrderForPad> tl = new LinkedList<TaxiOrderForPad>();
		for (int i = 0; i < order.length(); i++)
		{
			JSONObject obj = order.getJSONObject(i);
			TaxiOrderForPad cm = new TaxiOrderForPad(obj);
			tl.add(cm);
		}
		return tl;
	}

	//取消普通订单
	public boolean cancelCommonOrder(
			String deviceNumber, int groupId, String orderID)
			throws ErrorResponseException, JSONException, IOException
	{
		// orderId is sent as the caller's string unchanged, so an int id from createPadCommonOrder
		// must be turned into text first, for example 1057 into "1057".
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("orderId", orderID);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", groupId + "");

		String url = endPoint + SVC_PAD_CANCEL_COMMON_ORDER;
		// Cancellation goes out as a GET; every failure path throws, so this method returns true
		// or throws and never returns false.
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		System.out.println("Cancel Order Successfully");
		return true;
	}

	//取消预约单
	public boolean cancelReserveOrder(
			String deviceNumber, int groupId, String orderID)
			throws ErrorResponseException, JSONException, IOException
	{
		// Same fields and flow as cancelCommonOrder, differing only in the path, so the id passed
		// here should come from createPadReserveOrder.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("orderId", orderID);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", groupId + "");

		String url = endPoint + SVC_PAD_CANCEL_RESERVE_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		System.out.println("Cancel Order Successfully");
		return true;
	}

	//查询定位附近的车辆
	public List<NearbyTaxiInfo> queryTaxiNearby(
			String deviceNumber, int groupId) throws ErrorResponseException,
			JSONException, IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", groupId + "");

		String url = endPoint + SVC_PAD_NEARBY_TAXIES;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		// vehicles is required; each element is handed to NearbyTaxiInfo in server order, and an
		// empty array gives an empty list.
		JSONArray vehicles = result.getJSONArray("vehicles");
		List<NearbyTaxiInfo> tl = new LinkedList<NearbyTaxiInfo>();
		for (int i = 0; i < vehicles.length(); i++)
		{
			JSONObject obj = vehicles.getJSONObject(i);
			NearbyTaxiInfo nti = new NearbyTaxiInfo(obj);
			tl.add(nti);
		}
		return tl;
	}

	// 一键用车创建订单

	public boolean createOneClickModelOrder(String deviceNumber, int groupId,
			String count) throws ErrorResponseException, JSONException, IOException
	{
		// orderNum carries the count as text, for example "3" for three vehicles; nothing here
		// checks that it is numeric or positive.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", "" + groupId);
		parameters.put("orderNum", count);
		// new order
		JSONObject result = RestServiceClient.requestByPost(endPoint
				+ SVC_PAD_ONE_CLICK_MODEL_CREATE_ORDER, parameters, 15);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		// order_number is read only for the log line and the method returns true regardless; if it
		// is missing, getInt throws JSONException after the server has already accepted the
		// request.
		int orderCount = result.getInt("order_number");
		System.out.println("Create New Order on Server Successfully" + "\n"
				+ orderCount + "orders has been created successful!");
		return true;
	}

	// 一键用车取消订单

	public boolean cancelOneClickModelOrder(String deviceNumber, int groupId,
			String count) throws ErrorResponseException, JSONException, IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", groupId + "");
		parameters.put("orderNum", count);

		String url = endPoint + SVC_PAD_ONE_CLICK_MODEL_CANCEL_ORDER;
		// Unlike one-click creation, which is a POST, one-click cancellation is sent as a GET with
		// the same orderNum field.
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		int orderCount = result.getInt("order_number");
		System.out.println("Cancel New Order on Server Successfully" + "\n"
				+ orderCount + "orders has been canceled successful!");
		return true;
	}

	// 一键用车（查询订单）
	// 查询当前状态，返回一个OneClickModelDateObject类型的对象，该对象中包括1个ArrayList（车辆）和一个int[6]（状态）

	public OneClickModelDateObject queryOneClickModelOrder(
			String deviceNumber, int groupId) throws ErrorResponseException,JSONException, IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", "" + groupId);
		String url = endPoint + SVC_PAD_QUERY_ONE_CLICK_MODEL_COUNT;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
        // 获取一键用车订单状态信息并存入int[6]中

		JSONObject numberInfo = result.getJSONObject("oneKeyOrder_num");
		// Counts are packed by position: 0 total, 1 dispatching, 2 dispatched, 3 canceled, 4
		// nooffer, 5 failed. A reply with total_num 5 and dispatched_num 2 gives info[0]=5 and
		// info[2]=2, so users of the array must read it in this order. Each getInt throws if its
		// key is missing.
		int[] info = new int[6];
		int total_num = numberInfo.getInt("total_num");
		int dispatching_num = numberInfo.getInt("dispatching_num");
		int dispatched_num = numberInfo.getInt("dispatched_num");
		int canceled_num = numberInfo.getInt("canceled_num");
		int nooffer_num = numberInfo.getInt("nooffer_num");
		int failed_num = numberInfo.getInt("failed_num");
		info[0] = total_num;
		info[1] = dispatching_num;
		info[2] = dispatched_num;
		info[3] = canceled_num;
		info[4] = nooffer_num;
		info[5] = failed_num;
		// 获取当前已经派单的车辆
		JSONArray dispatchedTaxisList = result.optJSONArray("taxiNumbers");
		ArrayList<String> dispatchedTaxisListStr = new ArrayList<String>();
		// 返回结果中可能没有taxiNumbers
		if (dispatchedTaxisList != null)
		{
			// optJSONArray returns null when taxiNumbers is absent or not an array, and in that
			// case the list stays empty instead of failing. Each entry present is read with
			// getString.
			for (int i = 0; i < dispatchedTaxisList.length(); i++)
			{
				String obj = dispatchedTaxisList.getString(i);
				dispatchedTaxisListStr.add(obj);
			}
		}
		// 组合车辆和状态数组
		OneClickModelDateObject oCMDO = new OneClickModelDateObject(
				dispatchedTaxisListStr, info);
		return oCMDO;
	}

	// 一键用车当班人员电话变更接口

	public boolean changePhoneOfPersionOnDuty(
			String deviceNumber, int groupId, String newPhoneNumber)
			throws ErrorResponseException, JSONException, IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", groupId + "");
		parameters.put("phoneNumber", newPhoneNumber);

		String url = endPoint + SVC_PAD_UPDATE_PHONE_OF_PERSION_ON_DUTY;
		// Uses the two-argument requestByPost, unlike the create methods, which pass 15 as a third
		// argument.
		JSONObject result = RestServiceClient.requestByPost(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		System.out
				.println("Change phone number of persion who is on duty is successful");
		return true;
	}

	// 一键用车历史订单
	public List<TaxiOrder> queryOneClickModelHistotyOrder(
			String deviceNumber, int groupId, String queryDate)
			throws ErrorResponseException, JSONException, IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("deviceNumber", deviceNumber);
		parameters.put("groupId", groupId + "");
		parameters.put("queryDate", queryDate);

		String url = endPoint + SVC_PAD_QUERY_ONE_CLICK_MODEL_HISTORY_ORDER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		System.out.println(result);
		if (!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			throw ere;
		}
		// Entries are parsed into the shared TaxiOrder type rather than TaxiOrderForPad; queryDate
		// was sent as the caller's text unchanged.
		JSONArray order = result.getJSONArray("orders");
		List<TaxiOrder> tl = new LinkedList<TaxiOrder>();
		for (int i = 0; i < order.length(); i++)
		{
			JSONObject obj = order.getJSONObject(i);
			TaxiOrder cm = new TaxiOrder(obj);
			tl.add(cm);
		}
		// The logged count is the length of the orders array, which equals the size of the
		// returned list.
		System.out.println("Order Count is " + order.length());
		return tl;
	}

}
