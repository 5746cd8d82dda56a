/*
 * Process-wide helper for the driver app, reached through one eagerly created instance and a set
 * of static methods. Static checks query Android system services for network, Wi-Fi, location
 * providers, installed packages and the foreground task. Instance methods open settings screens,
 * show a notification and launch Waze or Google Maps, which also starts FloatViewService after
 * recording the chosen app in navigationMap. Login flags, the current order, the TTS switch and
 * the cell phone number live in memory and, for most of these, in the "BlueBirdDriver" preferences
 * file. quit() resets login state and finishes every activity registered through addActivity.
 */
package com.lorvazo.bluebirddriver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.codec.binary.Base64;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.database.CenterPhoneListDAO;
import com.lorvazo.bluebirddriver.service.FloatViewService;
import com.lorvazo.bluebirddriver.util.DeviceIdUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Global {
	private static final String TAG = "Global";
	public static final String PACKAGENAME_APPLICATION = "com.lorvazo.bluebirddriver";
	public static final String PACKAGENAME_GOOGLE_MAPS = "com.google.android.apps.maps";
	public static final String PACKAGENAME_WAZE = "com.waze";
	public static final String PACKAGENAME_GOOGLE_PLAY_STORE = "com.android.vending";
	public static final String PACKAGENAME_GOOGLE_PLAY_SERVICE = "com.google.android.gms";
	public static final String KEY_CURRENT_ORDER = "currentOrder";
	public static final String KEY_TTS_SWITCH = "tts_switch";

	

	/**
	 * The single shared object, built by the static block below; getInstance() never builds
	 * another.
	 */
	private static Global instance;
	public static final boolean USE_GOOGLE_LOCATION = true;
	/**
	 * Only getYearString uses this pattern; it yields a 14-character stamp that begins with the
	 * four-digit year.
	 */
	private static DateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");

	public static Global getInstance() {
		return instance;
	}

	public static int getSystemVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	static {
		instance = new Global();
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppApplication
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network, which reports false rather than
		// throwing.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

	public static boolean isWifiEnable() {
		WifiManager wifiManager = (WifiManager) AppApplication.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public static boolean isGpsEnable() {
		LocationManager locationManager = (LocationManager) AppApplication
				.getApplication().getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either the GPS or the network location provider is on, so network-only
		// location counts as enabled.
		return gps || network;
	}

	public void toggleGPS() {
		// Sends a broadcast through a PendingIntent to the system settings widget provider; a
		// cancelled intent is only printed.
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(AppApplication.getApplication()
					.getApplicationContext(), 0, gpsIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	public void openGPSettingUi() {  
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {

			// If no activity handles the location settings action, the general settings screen is
			// tried; a failure there is silently ignored.
			AppApplication.getApplication().getCurrentActivity().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setAction(android.provider.Settings.ACTION_SETTINGS);
			try {
				AppApplication.getApplication().getCurrentActivity().startActivity(intent);
			} catch (Exception e) {
			}
		}
	 }

	public void openNetworkSettingUi() {
		try {
		    Intent intent;
		    // Above API level 10 the data roaming settings action is used; on older systems the
		    // phone app's settings activity is named directly.
		    if (android.os.Build.VERSION.SDK_INT > 10) {
			intent = new Intent(
						android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
		    } else {
		    	intent = new Intent();
		    	ComponentName component = new ComponentName("com.android.phone",
		    			"com.android.phone.Settings");
		    	intent.setComponent(component);
		    	intent.setAction("android.intent.action.VIEW");
		    }
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    AppApplication.getApplication().getCurrentActivity().startActivity(intent);  
		  } catch(Exception e) {
		    e.printStackTrace();
		  }
		}
	public void openApplicationDetailsUi(String packageName){
		 try {
			 Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
	         // The "package" URI scheme selects which app's details screen opens.
	         Uri uri = Uri.fromParts("package", packageName, null);  
	         intent.setData(uri);  
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         AppApplication.getApplication().getCurrentActivity().startActivity(intent);  
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	}
	public static final int NOTIFY_MESSAGE = 1;
	public static final int NOTIFY_DOWNLOADING = 2;
	
	

	public void showNotify(String message) {
		Notification notification = new Notification();
		NotificationManager notificationManager = (NotificationManager) AppApplication
				.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.icon = R.drawable.ic_launcher;
		// Auto-cancel removes the notification when tapped, and no-clear keeps it through a
		// clear-all.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.defaults = Notification.DEFAULT_SOUND;
		Context mContext = AppApplication.getApplication()
				.getApplicationContext();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Tapping the notification brings back the current activity
		intent.setComponent(new ComponentName(AppApplication.getApplication().getPackageName(), AppApplication.getApplication().getPackageName()
				+ "." + AppApplication.getApplication().getCurrentActivity().getLocalClassName()));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		notification.setLatestEventInfo(AppApplication.getApplication()
				.getApplicationContext(), message, "", pendingIntent);
		// Reusing the id NOTIFY_MESSAGE replaces any earlier message notification instead of
		// stacking a new one.
		notificationManager.notify(NOTIFY_MESSAGE, notification);
	}
	public static boolean isRunningForeground (String packageName) {  
		try{
		    ActivityManager activityManager = (ActivityManager)AppApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		    // Only the top task is fetched, so the result is true only when that task's top
		    // activity belongs to packageName.
		    List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		    if(tasksInfo.size() > 0){
		        if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
		            return true;
		        }
		    }
		}catch(Exception e){
			// Any failure, including a null packageName or a null top activity, ends here and the
			// method returns false.
			e.printStackTrace();
		}
	    return false;
 } 
	public static boolean isApplicationForeground() {
		return isRunningForeground(PACKAGENAME_APPLICATION);
	}
	public static boolean isGoogleMapsForeground() {
		return isRunningForeground(PACKAGENAME_GOOGLE_MAPS);
	}
	public static boolean isWazeForeground() {
		return isRunningForeground(PACKAGENAME_WAZE);
	}
	private static boolean isApkInstall(String packageName){
		boolean installed = false;
		PackageInfo packageInfo = null;
		try {
			// A missing package throws NameNotFoundException, which leaves packageInfo null and so
			// reports false.
			packageInfo = AppApplication.getApplication().getPackageManager()
					.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) { // 通过返回的包信息是否为空来判断是否安装
			installed = true;
		} else {
			installed = false;
		}
		return installed;
	}
	public static boolean isGooglePlayStoreInstall() {
		return isApkInstall(Global.PACKAGENAME_GOOGLE_PLAY_STORE);
	}
	public static boolean isGooglePlayServiceInstall() {
		return isApkInstall(Global.PACKAGENAME_GOOGLE_PLAY_SERVICE);
	}
	public static boolean isGoogleMapsInstall() {
		return isApkInstall(Global.PACKAGENAME_GOOGLE_MAPS);
	}
	public static boolean isWazeInstall() {
		return isApkInstall(Global.PACKAGENAME_WAZE);
	}
	public static String getHostLanguage() {
		Configuration conf = AppApplication.getApplication().getResources().getConfiguration();
		// Two-letter language code of the current configuration, passed as the hl parameter to
		// Google Maps.
		return conf.locale.getLanguage();
		}
	public static String getYearString(){
		String yearString = "";
		try{
			String dateTimeString = "";
			 dateTimeString = format.format(new Date());
			 // Takes the first two characters of the stamp, which are the first two digits of the
			 // four-digit year; on any exception the empty string is returned.
			 yearString =  dateTimeString.substring(0, 2);
		}catch(Exception e){
			e.printStackTrace();
		}
		return yearString;
	}
	public void installApkFromGooglePlayStore(String packageName) {
		try {  
			// The market: URI opens the Play Store details page for packageName; any failure is
			// printed and otherwise ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));  
	        intent.addFlags(0);  
	        AppApplication.getApplication().getCurrentActivity().startActivity(intent);  
		} catch(Exception e) {  
			e.printStackTrace();
	    }
	}
	public void navigationByWaze(double latitude, double longitude) throws ActivityNotFoundException {
		try {  
			String url = "waze://?ll="+latitude+","+longitude+"&navigate=yes";  
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(0); 
			 AppApplication.getApplication().getCurrentActivity().startActivity(intent);  
			// Runs only if startActivity returned normally, so the floating view is not started
			// when Waze cannot be opened.
			startFloatView(PACKAGENAME_WAZE);
		} catch(ActivityNotFoundException e) {  
			e.printStackTrace();
			// The exception is rethrown after logging so the caller can react to Waze being
			// absent.
			throw e;
	    }
		}
		
	public void navigationByGoogleMaps(double fromLatitude,double fromLongitude ,double toLatitude ,double toLongitude) throws ActivityNotFoundException{
		try {  
			Intent intent = new Intent(Intent.ACTION_VIEW, 
	                Uri.parse("http://ditu.google.cn/maps?"+"f=d&source=s_d" + "&saddr="+fromLatitude+","+fromLongitude+"&daddr="+toLatitude+","+toLongitude+"&hl="+getHostLanguage()));  
	        intent.addFlags(0);  
	        // Naming the Maps activity explicitly means the intent fails with
	        // ActivityNotFoundException when Google Maps is missing, rather than opening some
	        // other handler.
	        intent.setClassName("com.google.android.apps.maps",  
	                "com.google.android.maps.MapsActivity");  
	        AppApplication.getApplication().getCurrentActivity().startActivity(intent);  
			startFloatView(PACKAGENAME_GOOGLE_MAPS);
		} catch(ActivityNotFoundException e) {  
			e.printStackTrace();
			throw e;
	    }
	}

	/**
	 * The floating call/back button stays over the navigation app while it is in front.
	 */
	private void startFloatView(String navigationMap) {
		// The map name is stored before the service starts, so getNavigationMap already reports
		// the chosen app once FloatViewService runs.
		setNavigationMap(navigationMap);
		AppApplication.getApplication().startService(new Intent(AppApplication.getApplication(), FloatViewService.class));
	}
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_PHONE_NUMBER = "phoneNumber";
	public static final String KEY_CELLPHONE_NUMBER = "cellPhoneNumber";
	public static final String KEY_IS_REGISTER = "register";
	/**
	 事件
	 */
	public static final String EVENT_PASSCODE_RES = "EVENT_PASSCODE_RES";
	public static final String EVENT_RECEIVE_ORDER = "EVENT_RECEIVE_ORDER";
	public static final String EVENT_VACANT_TO_ENGAGE = "EVENT_VACANT_TO_ENGAGE";
	public static final String EVENT_TRADING_EXTRA = "EVENT_TRADING_EXTRA";
	public static final String EVENT_ORDER_CANCELED = "EVENT_ORDER_CANCELED";
	public static final String EVENT_CLEAR_ORDER = "EVENT_CLEAR_ORDER";
	public static final String EVENT_MODIFY_DESTINATION = "EVENT_MODIFY_DESTINATION";
	public static final String EVENT_GPS_DATA = "EVENT_GPS_DATA";
	/**
	 * 登录
	 */
	public static final String SUCCESS_LOGIN = "SUCCESS_LOGIN";
	public static final String FAIL_LOGIN = "FAIL_LOGIN";
	/**
	 * 注销
	 */
	public static final String SUCCESS_LOGOUT = "SUCCESS_LOGOUT";
	public static final String FAIL_LOGOUT = "FAIL_LOGOUT";
	/**
	 * 注册
	 */
	public static final String REFLASH_PASSCODE = "REFLASH_PASSCODE";
	public static final String WORKID_PASSWORD_ERROR = "INVALID_WORKID_OR_PASSWORD";
	public static final String REGISTER_DRIVER_ID_NOT_NUMBER = "DRIVER_ID_NOT_NUMBER";
	public static final String REGISTER_ALREADY_MAX_TIMES = "ALREADY_MAX_TIMES";
	public static final String REGISTER_INVOCATION_TOO_FREQUENT = "INVOCATION_TOO_FREQUENT";
	public static final String REGISTER_VERSION_TOO_OLD = "VERSION_TOO_OLD";
	public static final String REGISTER_SHOULD_MDT_LOGIN = "SHOULD_MDT_LOGIN";
	
	/**
	 * 注册相关错误
	 */
	public static final String ERROR_INVALID_MOBILE_PHONE = "INVALID_MOBILE_PHONE";
	public static final String ERROR_PHONE_AFRESH_REGISTER = "PHONE_AFRESH_REGISTER";
	public static final String ERROR_PHONE_UNBIND_MDT = "PHONE_UNBIND_MDT";
	public static final String SUCCESS_REGISTER = "SUCCESS_REGISTER";
	public static final String FAIL_REGISTER = "FAIL_REGISTER";
	/**
	 * 验证
	 */
	public static final String SUCCESS_VERIFICATION = "SUCCESS_VERIFICATION";
	public static final String FAIL_VERIFICATION = "FAIL_VERIFICATION";
	public static final int GPS_PROVIDER_DISABLE = 0;
	public static final int GPS_PROVIDER_ENABLE = 1;
	/**
	 * In-memory only; set by setLogin and reset by quit, and not persisted.
	 */
	private boolean isLogin = false;
	private boolean isFloatViewServiceStarted = false;
	private String navigationMap = "";
	/**
	 * Activities registered by addActivity; quit() finishes them and empties this list.
	 */
	private List<BaseActivity> activityList =  new ArrayList<BaseActivity>();
	/**
	 * Every preference read and write in this class goes to the private "BlueBirdDriver" file
	 * through this handle.
	 */
	private SharedPreferences sharedPreferences = AppApplication.getApplication()
			.getSharedPreferences("BlueBirdDriver", Context.MODE_PRIVATE);
	public void clearOrder() {
		// An empty string is the "no order" marker that getCurrentOrder checks for.
		sharedPreferences.edit().putString(KEY_CURRENT_ORDER, "").commit();
	}
	public HistoryListItem getCurrentOrder(){
		HistoryListItem order = null;
		try{
		String orderBase64 = sharedPreferences.getString(KEY_CURRENT_ORDER, "");
		// An empty value means no stored order, and null is returned without decoding anything.
		if(! orderBase64.equals("")){
			// Reverses setCurrentOrder: Base64 text to bytes, then Java deserialisation back to a
			// HistoryListItem.
			byte[] base64Bytes = Base64.decodeBase64(orderBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			order = (HistoryListItem) ois.readObject();
			ois.close();
			System.out.println("getCurrentOrder HistoryListItem=" + order);
		}
		}catch(Exception e){
			// Corrupt text, a class that no longer matches the stored form, or a wrong type all
			// land here, and the method returns null.
			e.printStackTrace();
		}
		return order;
	}
	public void setCurrentOrder(HistoryListItem order){
		try{
		// The old order is cleared first, so if serialisation then fails the stored order stays
		// empty instead of keeping the previous one.
		Global.getInstance().clearOrder();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		
			// A null order is written as a null reference, and getCurrentOrder later reads it back
			// as null.
			oos.writeObject(order);
		String orderBase64 =  new String(Base64.encodeBase64(baos.toByteArray()));
		SharedPreferences.Editor editor =sharedPreferences.edit();
		editor.putString(KEY_CURRENT_ORDER, orderBase64);
		editor.commit();
		oos.close();
		System.out.println("setCurrentOrder HistoryListItem=" + order);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public boolean getTtsSwitch(){
		
			// Defaults to false when the key has never been stored.
			boolean isSwitch = sharedPreferences.getBoolean(KEY_TTS_SWITCH, false);
			
			return isSwitch;
		
	}
	public void setTtsSwitch(boolean isSwitch){
			sharedPreferences.edit().putBoolean(KEY_TTS_SWITCH, isSwitch).commit();
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public boolean isFloatViewServiceStarted() {
		return isFloatViewServiceStarted;
	}
	public void setFloatViewServiceStarted(boolean isFloatViewServiceStarted) {
		this.isFloatViewServiceStarted = isFloatViewServiceStarted;
	}
	public String getNavigationMap() {
		return navigationMap;
	}
	public void setNavigationMap(String navigationMap) {
		this.navigationMap = navigationMap;
	}
	/**
	 * Activities are appended here and dropped when quit finishes them.
	 */
	public void addActivity(BaseActivity activity){
		// The list is recreated if it is null, so adding never fails on a missing list.
		try{
			if (activityList == null) {
				activityList = new ArrayList<BaseActivity>();
			}
			activityList.add(activity);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void quit(){
		try{
			// The toast is posted to the current handler, so it is shown on that handler's thread
			// instead of the calling one.
			AppApplication.getApplication().getCurrentHandler().post(new Runnable() {
    			
    			public void run() {
    				Toast.makeText(AppApplication.getApplication(),
    						AppApplication.getApplication().getString(R.string.logout_successful), Toast.LENGTH_SHORT).show();
    			}
    		});
			getInstance().setLogin(false);
			// This is the same preferences file as the field handle; register is set to false so
			// the registered state does not survive logout.
			SharedPreferences sharedPreferences = AppApplication.getApplication().getSharedPreferences("BlueBirdDriver", Context.MODE_PRIVATE);
			sharedPreferences.edit().putBoolean(KEY_IS_REGISTER, false).commit();
			// Each non-null activity is finished before the list is cleared; an exception part-way
			// stops the rest of the steps.
			for (BaseActivity item : activityList) {
				if(item != null){
					item.finish();
				}
			}
			activityList.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
	
		
	}
	
	/**
	 * Returns true only for landscape; portrait and any other or undefined orientation give false.
	 */
	public boolean isScreenChange(Context context) {
		Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}
	/**
	 * Last location handed in through setLocation; null until then.
	 */
	private Location location = null;
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	private boolean isPasscode = false;
	public boolean isPasscode() {
		return isPasscode;
	}
	public void setPasscode(boolean isPasscode) {
		this.isPasscode = isPasscode;
	}
	/**
	 * Static, so every caller shares it; -1 until setAssignmentResult is first called, even though
	 * the setter is an instance method.
	 */
	private static int assignmentResult = -1;
	public static int getAssignmentResult() {
		return assignmentResult;
	}
	public void setAssignmentResult(int assignmentResult) {
		Global.assignmentResult = assignmentResult;
	}
	private String deviceId = null;
	private String cellPhoneNumber = null;
	public String getDeviceId() {
		// Fetched from DeviceIdUtil on first use and cached for the life of the process.
		if(deviceId == null){
			deviceId = DeviceIdUtil.getDeviceId(AppApplication.getApplication());
		}
		return deviceId;
	}
	public String getCellPhoneNumber() {
		if(cellPhoneNumber == null){
			// Loaded from preferences on first use; an empty string means no number has been
			// saved.
			cellPhoneNumber = sharedPreferences.getString(KEY_CELLPHONE_NUMBER, "");
		}
		return cellPhoneNumber;
	}
	public void setCellPhoneNumber(String cellPhoneNumber) {
		this.cellPhoneNumber = cellPhoneNumber;
		// The setter writes both the cache and preferences, so the value survives a restart.
		sharedPreferences.edit().putString(KEY_CELLPHONE_NUMBER, cellPhoneNumber).commit();
		System.out.println(this.getClass().getSimpleName() + " setCellPhoneNumber=" + cellPhoneNumber);
	}

	private List<Map<String,String>> centerPhoneList = null;
	public synchronized void setCenterPhoneList(List<Map<String,String>> data){
		// A null argument is ignored, so the cached list can be replaced but never cleared.
		if(data != null){
			this.centerPhoneList = data;
		}
	}
	public synchronized List<Map<String,String>> getCenterPhoneList(){
		// On the first call with nothing cached the list is loaded through CenterPhoneListDAO;
		// synchronisation prevents two threads loading it at once.
		if(centerPhoneList == null){
			centerPhoneList = new CenterPhoneListDAO(AppApplication.getApplication()).queryAdapterList();
		}
		return centerPhoneList;
	}
	public static final int MDT_STATUS_ONLINE = 0; 
	public static final int MDT_STATUS_OFFLINE = 1; 
	private boolean isShowingCancelOrder = false;
	public boolean isShowingCancelOrder() {
		return isShowingCancelOrder;
	}
	public void setShowingCancelOrder(boolean isShowingCancelOrder) {
		this.isShowingCancelOrder = isShowingCancelOrder;
		System.out.println("Global show cancel dialog onDismiss. setShowingCancelOrder ="+isShowingCancelOrder);
	}

	/**
	 * Starts as MDT_STATUS_OFFLINE (1) until setMdtStatus changes it.
	 */
	private int mdtStatus = Global.MDT_STATUS_OFFLINE;
	public int getMdtStatus() {
		return mdtStatus;
	}
	public void setMdtStatus(int mdtStatus) {
		this.mdtStatus = mdtStatus;
	}
	
	
}
