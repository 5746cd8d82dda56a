/*
 * Keeps one process-wide record of the driver ID, the password, and a device ID read from the
 * phone. The single instance is built when the class loads. Construction reads the telephony
 * service and saves the ID to the app's private "BlueBirdDriver" preferences the first time, and
 * other code reaches the instance through getInstance.
 */
package com.lorvazo.bluebirddriver.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.lorvazo.bluebirddriver.AppApplication;

public class UserInfo {
	public static final String DEVICE_ID = "deviceId"; 
	/**
	 * Built eagerly at class load, so AppApplication.getApplication() must already return the
	 * application when this class is first used.
	 */
	private static UserInfo me = new UserInfo();
	/**
	 * Starts as an empty string, so getDriverId returns "" rather than null until setDriverId is
	 * called.
	 */
	private String driverId = "";
	private String deviceId;
	private String password;
	private UserInfo(){
		TelephonyManager tm = (TelephonyManager) AppApplication.getApplication().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE); 
		deviceId=tm.getDeviceId();
		// deviceId holds the SIM serial number read here, and that value is what gets stored
		// below.
		deviceId = tm.getSimSerialNumber();
		SharedPreferences sharedPreferences=AppApplication.getApplication().getSharedPreferences("BlueBirdDriver",  
                Context.MODE_PRIVATE);
		String oldDeviceId=sharedPreferences.getString(DEVICE_ID , null);
		// The ID is written only when nothing is stored under DEVICE_ID yet, so the first saved
		// value stays. getDeviceId still returns the value read in this run, not the stored one.
		if(oldDeviceId==null){
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString(DEVICE_ID, deviceId);
			editor.commit();
		}
	}

	public static UserInfo getInstance(){
		return me;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
