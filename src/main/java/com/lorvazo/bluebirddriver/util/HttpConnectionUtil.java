/*
 * Runs the driver account requests (verification code, registration, login and logout) each on a
 * new background thread, and reports each outcome to the application's current Handler as a
 * Message whose obj is a result string. A static busy flag per operation makes a second request of
 * the same kind do nothing, sending no message, while one is still running. Login stores the
 * server token in a static field that logout later sends, then asks for the gateway host and port,
 * starts the gateway connection and starts location reporting. Logout stops the gateway connection
 * and location reporting whatever the server answers. A received verification code is kept in a
 * field and cleared by a timer three minutes later.
 */
package com.lorvazo.bluebirddriver.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.android.sc.ErrorResponseException;
import com.lorvazo.android.sc.driver.DriverAccountServiceClient;
import com.lorvazo.android.sc.driver.entity.DriverAccount;
import com.lorvazo.android.sc.gm.MobileLocationServiceClient;
import com.lorvazo.android.sc.gm.entity.ServiceInfo;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Config;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.connection.GatewayConnection;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.event.SystemEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HttpConnectionUtil {
	private static final String TAG = "HttpConnectionUtil";

	private static final String USER_ACCOUNT = "user_account";

	/**
	 * Lifetime of a received verification code: 3*60*1000 = 180000 ms, after which the expiry
	 * timer empties verificationCode.
	 */
	private static final int INDATE=3*60*1000;
	private static HttpConnectionUtil instance = new HttpConnectionUtil();

	/**
	 * These flags are static, so every thread instance shares them; each run checks and sets its
	 * flag at the start and resets it at the end.
	 */
	private static boolean isGetVerificationCode=false;
	private static boolean isRegisterRunning=false;
	private static boolean isLoginRunning=false;
	private static boolean isLogoutRunning=false;
	/**
	 * Last code returned by the server; an empty string means none was received or it has expired.
	 */
	private String verificationCode="";

	/**
	 * Set only by a successful login; logout sends whatever value it holds, which is null before
	 * any login.
	 */
	private static String loginToken;
	/**
	 * At most one expiry timer is kept, so a code received later is never cleared by the timer of
	 * an earlier one.
	 */
	private Timer verificationCodeIndateTimer=null;

	private HttpConnectionUtil() {
	}

	public static HttpConnectionUtil getInstance() {
		return instance;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void clearVerificationCode(){
		verificationCode="";
	}

	/**
	 * Returns at once; the handler later gets SUCCESS_VERIFICATION (with phoneNumber and password
	 * in its Bundle), a server error type, or FAIL_VERIFICATION.
	 */
	public void verification(String dirverId,String dirverPSW) {
	    new VerificationThread(dirverId,dirverPSW).start();
	}

	/**
	 * With afreshRegister the request sends vehicle "000000", otherwise an empty vehicle.
	 */
	public void register(String dirverId,String dirverPSW,boolean afreshRegister) {
		new RegisterThread(dirverId,dirverPSW,afreshRegister).start();
	}

	/**
	 * Takes no credentials; the thread reads them from UserInfo, falling back to
	 * SharedPreferences.
	 */
	public void login() {
		new LoginThread().start();
	}

	/**
	 * logoutReason becomes Message.what of the result, so the receiver can tell which logout
	 * finished.
	 */
	public void logout(int logoutReason) {
		new LogoutThread(logoutReason).start();
	}
	
	
	/*
	 * Requests a verification code for the driver.
	 *
	 * */
	class VerificationThread extends Thread{
		private String driverId=null;
		private String password=null;

		public VerificationThread(String driverId,String password){
			this.driverId=driverId;
			this.password=password;

		}

		public void run() {
			if(!isGetVerificationCode){
				isGetVerificationCode=true;
				Handler handler = AppApplication.getApplication().getCurrentHandler();
				DriverAccountServiceClient client=null;
				try {
					String endPoint = Config.getInstance()
							.getConfigMapping().get(USER_ACCOUNT);
					System.out.println("endPoint>>>>>>>>>"+endPoint);
					client = new DriverAccountServiceClient(endPoint,
							"ABCDEFG123456");
					// A server error arrives as ErrorResponseException and is handled by the first
					// catch; any other exception leads to FAIL_VERIFICATION.
					verificationCode =client.driverVerificationCode(driverId, password,SoftwareVersionManager.VERSION,Global.getInstance().getDeviceId());
					Log.i(TAG, "verificationCode received");
					Message message = handler.obtainMessage(0,
							"SUCCESS_VERIFICATION");

					Bundle bundle=new Bundle();
					bundle.putString("phoneNumber",driverId);
					bundle.putString("password",password);
					message.setData(bundle);

					handler.sendMessage(message);
					Log.i(TAG, "SUCCESS_VERIFICATION");

					// The verification code expires after INDATE milliseconds
					if(verificationCodeIndateTimer !=null){
						verificationCodeIndateTimer.cancel();
						verificationCodeIndateTimer =null;
					}
					verificationCodeIndateTimer =new Timer("Indate timer");
					verificationCodeIndateTimer.schedule(new TimerTask(){

						@Override
						public void run() {
							verificationCode="";
						}
					}, INDATE);
				} catch (ErrorResponseException e) {
					// An error type ending in VERSION_TOO_OLD broadcasts an upgrade SystemEvent,
					// with the new version and download URL read from the client's result, instead
					// of messaging the handler.
					if(e.getErrorType().endsWith("VERSION_TOO_OLD") && client!=null){

						SystemEvent event = new SystemEvent();
						event.setIdentification("39941");

						event.putValue("version",(String) client.getResult().get("version_new"));
						event.putValue("versionCommand",1);
						event.putValue("downloadUrl",(String) client.getResult().get("download_url"));

						System.out.println("HttpConnection...version:"+event.getValue("version")+", downloadUrl:"+event.getValue("downloadUrl"));
						EventPools.getInstance().broadcastEvent(event);

					}else {
						Message message = handler.obtainMessage(0,
								e.getErrorType());
						handler.sendMessage(message);
						e.printStackTrace();
					}
				} catch (Exception e) {
					Message message = handler.obtainMessage(0,
							"FAIL_VERIFICATION");
					handler.sendMessage(message);
					Log.i(TAG, "FAIL_VERIFICATION");
					e.printStackTrace();
				}

				// Reached after success and after either catch, so the flag is released in every
				// handled case.
				isGetVerificationCode=false;
			}

		}
	}


	/*
	 * Registers the driver.
	 * 
	 * */
	class RegisterThread extends Thread {
		/**
		 * Request fields for driverRegist; mphone carries the driver id and device_num the
		 * password, and on success these two values are what get saved.
		 */
		private Map<String, String> map=new HashMap<String,String>();

		public RegisterThread(String dirverId,String dirverPSW,boolean afreshRegister) {
			map.put("company","");

			if(afreshRegister){
				map.put("vehicle","000000");
			}else{

				map.put("vehicle","");
			}
			map.put("mphone",dirverId);
			map.put("device_num",dirverPSW);
			map.put("gener","");
			map.put("name","");
			map.put("imei",Global.getInstance().getDeviceId());

		}

		public void run() {
			if(!isRegisterRunning){
				isRegisterRunning=true;
				String endPoint = Config.getInstance()
						.getConfigMapping().get(USER_ACCOUNT);
				DriverAccountServiceClient client = new DriverAccountServiceClient(endPoint,
						"ABCDEFG123456");
				Handler handler = AppApplication.getApplication().getCurrentHandler();

				DriverAccount driverAccount = null;
				try {
					driverAccount = client.driverRegist(map);

					// After a successful registration the id and password are written to the
					// "BlueBirdDriver" preferences and to UserInfo, which is where LoginThread
					// looks for them.
					Global.getInstance().setCellPhoneNumber(driverAccount.getDriver()
							.getMobilePhone());
					String driverId = map.get("mphone");
					SharedPreferences pref = AppApplication.getApplication()
							.getSharedPreferences("BlueBirdDriver", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("register", true);

					editor.putString("phoneNumber", driverId);

					editor.putString("password", map.get("device_num"));
					editor.commit();
					UserInfo.getInstance().setDriverId(driverId);
					UserInfo.getInstance().setPassword(map.get("device_num"));

					Log.i(TAG, "register success");
					Message message = handler.obtainMessage(0,
							"SUCCESS_REGISTER");

					handler.sendMessage(message);
				} catch (ErrorResponseException e) {
					Message message = handler.obtainMessage(0, e.getErrorType());
					handler.sendMessage(message);
					e.printStackTrace();
				} catch (Exception e) {
					Message message = handler.obtainMessage(0, "FAIL_REGISTER");
					handler.sendMessage(message);
					e.printStackTrace();
				}

				isRegisterRunning=false;
			}

		}
	}

	/*
	 * Logs the driver in and connects to the gateway.
	 * 
	 * */
	class LoginThread extends Thread {

		private static final String SERVICE_INFO = "service_info";

		public void run() {

			Log.i(TAG, "isLogoutRunning:" + isLogoutRunning
					+ ", isConnected:"
					+ GatewayConnection.getInstance().isConnected());
			if (!isLoginRunning) {
				isLoginRunning = true;
				// When the gateway is already connected the whole login is skipped and no message
				// is sent; only the flag is released.
				if (!GatewayConnection.getInstance().isConnected()) {
					String endPoint = Config.getInstance()
							.getConfigMapping().get(USER_ACCOUNT);
					DriverAccountServiceClient client = new DriverAccountServiceClient(endPoint,
							"ABCDEFG123456");
					Handler handler = AppApplication.getApplication().getCurrentHandler();

					try {
						String dr_Id = UserInfo.getInstance().getDriverId();
						String password = UserInfo.getInstance().getPassword();
						//getSharePreference
						SharedPreferences pref = AppApplication
								.getApplication().getSharedPreferences(
										"BlueBirdDriver", 0);
						// In-memory credentials come first; the saved preferences fill in
						// whichever is null or empty and are copied back into UserInfo.
						if(dr_Id==null||dr_Id.equals("")){
							dr_Id=pref.getString("phoneNumber", null);
							UserInfo.getInstance().setDriverId(dr_Id);
						}
						if(password==null||password.equals("")){
							password=pref.getString("password", null);
							UserInfo.getInstance().setPassword(password);
						}
						DriverAccount account = client.driverLoginByWorkidPassword(dr_Id, password);

						loginToken=account.getToken();

						// Order matters: the token is stored first, then the gateway connection is
						// started, then location reporting; if the gateway lookup throws, the
						// catch sends FAIL_LOGIN or the error type and location reporting never
						// starts.
						loginToGetServiceIp(account.getToken());
						LocationReportUtil.getInstance().start();

						Log.i(TAG, "login success");
						Message message = handler.obtainMessage(0,
								"SUCCESS_LOGIN");
						handler.sendMessage(message);

					} catch (ErrorResponseException e) {
						Message message = handler.obtainMessage(0, e.getErrorType());
						handler.sendMessage(message);
						e.printStackTrace();
					} catch (Exception e) {
						Message message = handler.obtainMessage(0, "FAIL_LOGIN");
						handler.sendMessage(message);
						e.printStackTrace();
					}
				}
				isLoginRunning = false;
			}

		}

		/**
		 * Uses the login token to fetch the gateway host and port from the service_info endpoint,
		 * sets them on GatewayConnection and starts connecting; any failure is rethrown to
		 * LoginThread.run.
		 */
		private void loginToGetServiceIp(String loginToken) throws Exception {
			String endPoint = Config.getInstance()
					.getConfigMapping().get(SERVICE_INFO);

			MobileLocationServiceClient client = new MobileLocationServiceClient(
					endPoint, "ABCDEFG123456");
			
			try {
				ServiceInfo info =client.getServiceInfo(loginToken);
				Log.i(TAG, "gateway ip=" + info.getHost() + ", port="
						+ info.getPort());
				GatewayConnection.getInstance().setIpPort(info.getHost(),
						info.getPort());
				GatewayConnection.getInstance().startConnect();
			} catch (Exception e) {
				e.printStackTrace();
				// The login fails with it: without a gateway the driver is not logged in.
				throw e;
			}
		}
	}

	/*
	 * Logs the driver out and shuts down the connection.
	 * 
	 * */
	class LogoutThread extends Thread {
		int logoutReason;

		public LogoutThread(int logoutReason){
			this.logoutReason=logoutReason;
		}
		public void run() {
			if (!isLogoutRunning) {
				isLogoutRunning = true;
				String endPoint = Config.getInstance()
						.getConfigMapping().get(USER_ACCOUNT);
				DriverAccountServiceClient client = new DriverAccountServiceClient(endPoint,
						"ABCDEFG123456");
				Handler handler = AppApplication.getApplication().getCurrentHandler();

				try {
					// Sends the token kept from the last successful login.
					client.driverLogout(loginToken);
					Message message = handler.obtainMessage(logoutReason,
							"SUCCESS_LOGOUT");
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = handler.obtainMessage(logoutReason,
							"FAIL_LOGOUT");
					handler.sendMessage(message);
					e.printStackTrace();
				} finally {
					// Runs after success or failure, so the gateway connection, location reporting
					// and Global are always shut down even when the server logout fails.
					GatewayConnection.getInstance().stopConnect();
					LocationReportUtil.getInstance().stop();
					Global.getInstance().quit();
				}
				isLogoutRunning = false;
			}

		}
	}
	

}
