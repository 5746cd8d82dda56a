/*
 * Wraps the passenger-side login, verification, feedback and app-version endpoints of a REST
 * service. Each method builds a string map of query fields, usually including the inherited
 * apiKey, appends one path constant to the inherited endPoint, and sends the map by GET or POST
 * through RestServiceClient. A reply that fails isResultSuccess becomes an ErrorResponseException
 * built from its error_type and message. A successful reply is mapped to an entity (UserAccount,
 * ForgotPassword or DownloadInfo), reduced to one string, or reported as true. No state is held
 * between calls apart from the inherited endPoint and apiKey.
 */
package com.lorvazo.android.sc.passport;

import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.RestServiceClient;
import com.lorvazo.android.sc.ServiceClientBase;
import com.lorvazo.android.sc.passport.entity.DownloadInfo;
import com.lorvazo.android.sc.passport.entity.ForgotPassword;
import com.lorvazo.android.sc.passport.entity.UserAccount;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportServiceClient extends ServiceClientBase {

	public  final static String SVC_LOGIN = "/security/login";
	public static final String SVC_REGISTER_AND_LOGIN = "/security/login-or-reg-by-mphone";
	public static final String SVC_SEND_SMS_VERIF = "/security/send-sms-verification";
	public static final String SVC_VERIF_BY_PHONE = "/security/verify-mobile-phone";
	public static final String SVC_APP_QUERY = "/app/query";
	public static final String SVC_FOR_PASSWROD = "/fp/forgot-password";
	public static final String SVC_COMMENT = "/comment/submit";
	public static final String SVC_EVALUATION_DRIVER = "/rating/rate-order";
	public static final String SVC_RE_LOGIN = "/security/re_login";
	public PassportServiceClient()
	{
		
	}
	
	public PassportServiceClient(String endPoint)
	{
		super(endPoint);
	}
	
	public PassportServiceClient(String endPoint, String apiKey)
	{
		super(endPoint, apiKey);
	}
	
	/**
	 * Logs in by POST to SVC_LOGIN, sending the display name under display and the gender under
	 * male. On success only the nested logon_user object goes to UserAccount, so a success reply
	 * without that object throws JSONException.
	 */
	public UserAccount loginByMobilePhone(String mobilePhone,String deviceNumber,String DisplayName,String gender)throws ErrorResponseException, JSONException, IOException
	{
		Map<String,String> parameters  = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("mphone", mobilePhone);
		parameters.put("device_num", deviceNumber);
		parameters.put("display", DisplayName);
		parameters.put("male", gender);
		
		String url = endPoint + SVC_LOGIN;
		JSONObject result = RestServiceClient.requestByPost(url, parameters);
		if(!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));

			throw ere;
		}
		else
		{
			JSONObject userObj = result.getJSONObject("logon_user");
			return new UserAccount(userObj);
		}
	}

	/**
	 * Adds device details as os_version, vendor, model and area, with type fixed to "Android".
	 * Like loginByMobilePhone, it returns the UserAccount built from logon_user.
	 */
	public UserAccount registerAndLoginByMobilePhone(String mobilePhone,String deviceNumber,String verson_SDK,String brand, String modle,String area,String gender,String DisplayName)throws ErrorResponseException, JSONException, IOException
	{
		Map<String,String> parameters  = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("mphone", mobilePhone);
		parameters.put("device_num", deviceNumber);
		
		parameters.put("os_version", verson_SDK);
		parameters.put("vendor", brand);
		parameters.put("model", modle);
		parameters.put("area", area);
		parameters.put("type", "Android");
		
		parameters.put("display", DisplayName);
		parameters.put("male", gender);
		
		String url = endPoint + SVC_REGISTER_AND_LOGIN;
		
		JSONObject result = RestServiceClient.requestByPost(url, parameters);
		if(!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));

			throw ere;
		}
		else
		{
			JSONObject userObj = result.getJSONObject("logon_user");
			return new UserAccount(userObj);
		}
	}

	/**
	 * Identifies the user by token rather than by phone number; a success reply without
	 * verification_code makes getString throw JSONException.
	 */
	public String sendSMSForVerification(String token)throws ErrorResponseException, JSONException, IOException
	{
		Map<String,String> parameters  = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("apikey", apiKey);
		
		String url = endPoint + SVC_SEND_SMS_VERIF;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		if(!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));

			throw ere;
		}
		else
		{
			return result.getString("verification_code");
		}
	}

	/**
	 * Never returns false: a failing reply throws, so the boolean only signals that the call
	 * completed.
	 */
	public boolean VerifByPhone(String token,String code,String deviceID)throws ErrorResponseException, JSONException, IOException
	{
		Map<String,String> parameters  = new HashMap<String, String>();
		parameters.put("token", token);
		parameters.put("apikey", apiKey);
		parameters.put("code", code);
		parameters.put("device_num", deviceID);
		
		String url = endPoint + SVC_VERIF_BY_PHONE;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		
		if(!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));

			throw ere;
		}
		else
		{
			return true;
		}
	}
	/**
	 * 发送忘记密码的请求
	 */
	public ForgotPassword forgotPassword(String mobilePhone) throws IOException, JSONException, ErrorResponseException{
		Map<String,String> parameters  = new HashMap<String, String>();
		parameters.put("mphone", mobilePhone);
		
		String url = endPoint + SVC_FOR_PASSWROD;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);

		if(!isResultSuccess(result)){		
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
		
		return new ForgotPassword(result);		
	}

	/**
	 * Sends the phone number as uid and the int rating as decimal text, so 5 becomes "5". This
	 * call uses POST, whereas evaluationDriverComment uses GET.
	 */
	public boolean PassengerComment(String mobilePhone,String content,int rating) throws IOException, JSONException, ErrorResponseException{
		Map<String,String> parameters  = new HashMap<String, String>();
		
		parameters.put("apikey", apiKey);
		parameters.put("uid", mobilePhone);
		parameters.put("content", content);
		parameters.put("rating", String.valueOf(rating));
		
		String url = endPoint + SVC_COMMENT;
		JSONObject result = RestServiceClient.requestByPost(url, parameters);

		if(!isResultSuccess(result)){		
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
		
		return true;
	}

	/**
	 * Rates an order: orderID goes under id and rate under rate, both as decimal text, so orderID
	 * 1024 and rate 4 give id=1024 and rate=4. Returns true or throws.
	 */
	public boolean evaluationDriverComment(String token,int orderID,String message,int rate) throws IOException, JSONException, ErrorResponseException{
		Map<String,String> parameters  = new HashMap<String, String>();
		
		parameters.put("apikey", apiKey);
		parameters.put("token", token);
		parameters.put("id", String.valueOf(orderID));
		parameters.put("message", message);
		parameters.put("rate", String.valueOf(rate));
		
		String url = endPoint + SVC_EVALUATION_DRIVER;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);

		if(!isResultSuccess(result)){		
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
		return true;
	}

	/**
	 * The platform string is passed through unchanged; only the application part of a success
	 * reply is used.
	 */
	public DownloadInfo queryApplicationVersion(String deviceType) throws IOException, JSONException, ErrorResponseException{
		Map<String,String> parameters  = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("platform", deviceType);
		
		String url = endPoint + SVC_APP_QUERY;
		JSONObject result = RestServiceClient.requestByGet(url, parameters);
		
		if(!isResultSuccess(result)){		
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));
			
			throw ere;
		}
		
		// The application field is read with getString and parsed again, so its string form must
		// be a JSON object; otherwise the JSONObject constructor throws JSONException.
		JSONObject application = new JSONObject(result.getString("application"));
		return new DownloadInfo(application);
	}
	
	
	/**
	 * Renews a session by POST with the old token plus mphone and device_num. Like VerifByPhone,
	 * it only returns true or throws, and no new token or account is read from the reply.
	 */
	public boolean reLoginByMobilePhone(String token,String mobilePhone,String deviceNumber)throws ErrorResponseException, JSONException, IOException
	{
		Map<String,String> parameters  = new HashMap<String, String>();
		parameters.put("apikey", apiKey);
		parameters.put("mphone", mobilePhone);
		parameters.put("device_num", deviceNumber);
		parameters.put("token", token);
		
		String url = endPoint + SVC_RE_LOGIN;
		JSONObject result = RestServiceClient.requestByPost(url, parameters);
		if(!isResultSuccess(result))
		{
			ErrorResponseException ere = new ErrorResponseException();
			ere.setErrorType(result.getString("error_type"));
			ere.setErrorMessage(result.getString("message"));

			throw ere;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Throws a plain Exception whose message names the field; for example, name "token" gives
	 * "parameter : token is null ".
	 */
	private void checkParameterNull(String name,String parameter) throws Exception{
		if (parameter==null) {
			
			throw new Exception("parameter : "+name+" is null ");
		}
	}
	
}
