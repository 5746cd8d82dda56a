/*
 * Wraps the driver account endpoints of a REST service. Each public method copies its arguments
 * and the inherited apiKey into a string map, appends one path constant to the inherited endPoint,
 * and sends the map by GET or POST through RestServiceClient. It then checks the reply with the
 * inherited isResultSuccess, and a failed reply becomes an ErrorResponseException carrying the
 * reply's error_type and message. The only state kept between calls is requestResult: the
 * verification methods fill it when the server reports VERSION_TOO_OLD, and callers read it
 * afterwards through getResult.
 */
package com.lorvazo.android.sc.driver;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.driver.entity.DriverAccount;
import com.lorvazo.android.sc.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverAccountServiceClient extends ServiceClientBase {

	/**
	 * This error_type value makes the verification methods copy version_new and download_url into
	 * requestResult before they throw.
	 */
	public final static String ERROR_VERSION_TOO_OLD = "VERSION_TOO_OLD";
	public final static String DRIVER_LOGIN = "/driverBB/login"; 
	public final static String DRIVER_LOGOUT = "/driverBB/logout";
	public final static String DRIVER_REGIST = "/driverBB/register";
	public final static String DRIVER_VERIFICATION = "/driverBB/send-sms-verification";
	
	/**
	 * Never cleared: entries from an earlier VERSION_TOO_OLD reply stay until the next such reply
	 * overwrites them, so the map alone does not show whether the latest call failed that way.
	 */
	private HashMap<String, Object> requestResult = new HashMap<String, Object>();
	
	/**
	 * Returns the field itself, not a copy, so a caller's changes to the map are seen by later
	 * calls on this client, and the reverse.
	 */
	public HashMap<String, Object> getResult(){
		return requestResult;
	}
	public DriverAccountServiceClient(){
		
	}
	
	public DriverAccountServiceClient(String endPoint)
	{
		super(endPoint);
	}
	
	public DriverAccountServiceClient(String endPoint, String apiKey)
	{
		super(endPoint, apiKey);
	}
	
	/**
	 * 向司机手机发送验证码
	 */
	public String driverVerificationCode(String mobilePhone)
			throws IOException,JSONException,ErrorResponseException {
		Map<String,String> parameters  = new HashMap<String, String>();
		
		parameters.put("mphone", mobilePhone);
		parameters.put("apikey", apiKey);
		
		String url = endPoint + DRIVER_VERIFICATION;
		JSONObject result;

		result = RestServiceClient.requestByGet(url, parameters);
		if(isResultSuccess(result))
		{
			return JsonUtil.getStringValue("verification_code", result);
		}
		else{
			ErrorResponseException ere = new ErrorResponseException();
			// On a VERSION_TOO_OLD reply, version_new and download_url must both be present; if
			// either is missing, getString throws JSONException and the ErrorResponseException is
			// never thrown.
			if(result.getString("error_type").equals(ERROR_VERSION_TOO_OLD)){
				requestResult.put("version_new", result.getString("version_new"));
				requestResult.put("download_url", result.getString("download_url"));
			}
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
	}
	/**
	 * 向司机手机发送验证码
	 */
	public String driverVerificationCode(String mobilePhone,String password,String version,String imei) throws IOException, JSONException, ErrorResponseException {
		Map<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("mphone", mobilePhone);
		parameters.put("password", password);
		parameters.put("version", version);
		parameters.put("imei", imei);
		parameters.put("apikey", apiKey);
		
		String url = endPoint + DRIVER_VERIFICATION;
		JSONObject result;

		result = RestServiceClient.requestByGet(url, parameters);
		
		if(isResultSuccess(result))
		{
			return JsonUtil.getStringValue("verification_code", result);
		}
		else{
			ErrorResponseException ere = new ErrorResponseException();
			if(result.getString("error_type").equals(ERROR_VERSION_TOO_OLD)){
				requestResult.put("version_new", result.getString("version_new"));
				requestResult.put("download_url", result.getString("download_url"));
			}
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
		
	}
	
	/**
	 *   通过手机号码登陆
	 *    
	 */
	public DriverAccount driverLoginByMobilePhone(String mobilePhone, String deviceNumber)throws ErrorResponseException, Exception{
		Map<String,String> parameters  = new HashMap<String, String>();
		
		parameters.put("apikey", apiKey);
		parameters.put("mphone", mobilePhone);
		parameters.put("device_num", deviceNumber);
		
		String url = endPoint + DRIVER_LOGIN;
		JSONObject result = RestServiceClient.requestByPost(url, parameters);

		if(!isResultSuccess(result)){
			
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
		
		return new DriverAccount(result);
	}
	
	/**
	 * Uses the same DRIVER_LOGIN path as driverLoginByMobilePhone and sends the workid under the
	 * mphone key, so the two requests differ only in carrying password instead of device_num.
	 */
	public DriverAccount driverLoginByWorkidPassword(String workid, String password) throws ErrorResponseException, Exception{
		Map<String,String> parameters  = new HashMap<String, String>();
		
		parameters.put("apikey", apiKey);
		parameters.put("mphone", workid);
		parameters.put("password", password);
		
		String url = endPoint + DRIVER_LOGIN;
		JSONObject result = RestServiceClient.requestByPost(url, parameters);

		if(!isResultSuccess(result)){
			
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
		
		return new DriverAccount(result);
	}
	
	/**
	 * The reply is discarded without an isResultSuccess check, so only an IOException or
	 * JSONException raised by requestByGet reaches the caller.
	 */
	public void driverLogout(String token) throws IOException, JSONException{
		Map<String,String> parameters = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("token", token);
		
		String url = endPoint + DRIVER_LOGOUT;
		RestServiceClient.requestByGet(url, parameters);
	}
	
	/**
	 *    注册司机账户  
	 *    
	 */
	public DriverAccount driverRegist(Map<String,String> map)throws ErrorResponseException, JSONException, IOException, Exception{
		String mphone = map.get("mphone"); 
		checkParameterNull("mphone",mphone);
		
		String device_num = map.get("device_num"); 
		checkParameterNull("device_num",device_num);
		
		String name = map.get("name");
		checkParameterNull("name",name);
		
		String company = map.get("company");
		checkParameterNull("company",company);
		
		String vehicle = map.get("vehicle");
		checkParameterNull("vehicle",vehicle);
		
		
		Map<String,String> parameters  = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("mphone", mphone);
		parameters.put("device_num", device_num);
		
		parameters.put("name", name);
		parameters.put("company", company);
		parameters.put("vehicle", vehicle);
		
		
		// The optional gender is read from and sent under the key gener, so the caller's map must
		// use that exact key for it to be forwarded.
		String gender = map.get("gener");
		if(gender!=null){
			parameters.put("gener", gender);
		}
		String area = map.get("area");
		if(area!=null){
			parameters.put("area", area);
		}
		String os_version = map.get("os_version");
		if(os_version!=null){
			parameters.put("os_version", os_version);
		}
		String os_type = map.get("os_type");
		if(os_type!=null){
			parameters.put("os_type", os_type);
		}
		String vendor = map.get("vendor");
		if(vendor!=null){
			parameters.put("vendor", vendor);
		}
		String model = map.get("model");
		if(model!=null){
			parameters.put("model", model);
		}
		
		
		String url = endPoint + DRIVER_REGIST;
		JSONObject result = RestServiceClient.requestByPost(url, parameters);

		if(!isResultSuccess(result)){
			
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
		
		return new DriverAccount(result);
	}
	
	
	/**
	 *	检测调用函数的参数是否为空
	 */
	private void checkParameterNull(String name,String parameter) throws Exception{
		if (parameter==null) {
			
			throw new Exception("parameter : "+name+" is null ");
		}
	}
}
