package com.lorvazo.bluebirddriver.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.pool.data.Data;
import com.lorvazo.android.pool.data.DataPools;
import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.data.GPS;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.handler.BidResultHandler;
import com.lorvazo.bluebirddriver.handler.LogoutFromCenterHandler;
import com.lorvazo.bluebirddriver.receiver.GpsProviderChangedReceiver;
import com.lorvazo.bluebirddriver.service.BidnotificationService;
import com.lorvazo.bluebirddriver.service.QuerylistViewService;
import com.lorvazo.bluebirddriver.timer.CancelOrderConfirmTimer;
import com.lorvazo.bluebirddriver.util.AlertDialogUtil;
import com.lorvazo.bluebirddriver.util.Autoadd;
import com.lorvazo.bluebirddriver.util.HttpConnectionUtil;
import com.lorvazo.bluebirddriver.util.PassThroughMessageUtil;
import com.lorvazo.bluebirddriver.util.TTSUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivityGoogle extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	public static final String ACTIONS_GONE = "action.desnavi.gone";
	public static final int EVENT_UPDATE_CENTER_PHONE_LIST = 102;
	private static final int EVENT_UPDATE_GPS = 101;
	private static final int EVENT_UPDATE_MDT_STATUS = 4098;
	private static final String TAG = "MainActivity";
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(1000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private static final String MAP_GOOGLE = "Google Maps";
	private static final String MAP_WAZE = "Waze";

	private Button mBtnJobDetail;
	private Button mBtnCall;
	private Button mBtnNavi;
	private Button mBtndesNavi;
	private Button mBtninputNavi;
	private Button mBtnHistory;
	private Button mBtnQuery;
	private Button mBtnLogout;
	private Button mBtnAbout;
	private Button mBtnMenu;
	private Button mBtnPasscode;
	private Button mBtnenagePasscode;
	private Button mBtnPassOk;
	private Button mBtnPassCancle;
	private Button mbtntest;
	private ImageView iv_mdt_status;
	private TextView mTvDetail1;
	private TextView mTvDetail2;
	private TextView mTvDetail3;
	private TextView tvdes_detail;
	private EditText inputdetail;
	private String passcode;

	private ListView mLvPhoneList;
	private GoogleMap mMap;
	private ImageButton imgBtnTraffic;

	private DateFormat parse = new SimpleDateFormat("yyyyMMddHHmmss");
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM");
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private HistoryListItem currentOrder = null;
	private Handler handler = new LocalHandler();

	private Marker mDriverMarker = null;
	private Marker mPassengerMarker = null;
	private SimpleAdapter adapter;
	private List<Map<String, String>> data;
	private RelativeLayout mLayoutMaindetail;
	private LinearLayout mLayoutDesdetail;
	private LinearLayout mLayoutinputdetail;
	private LinearLayout mLayoutenagepasscode;
	private EditText passcodeView;
	private boolean mAutoSize = false;
	private int gpsToggleCount = 0;
	private boolean isShowingDetail = true;
	private boolean isShowquerylist = true;
	private LocaldesReceiver localdesReceiver = new LocaldesReceiver(this);

	String eddetail = null;
	SharedPreferences mySharedPreferences;
	List<Address> addresses;
	double lati = 0;
	double longi = 0;

	Geocoder geoCode;
	NotificationManager nm = (NotificationManager) AppApplication.getApplication().getSystemService(NOTIFICATION_SERVICE);
	Autoadd auto = new Autoadd();
	private Timer mtimer;
	private int count = 0;
	Intent mintent;

	private String[] texts1 = { "PSTN xxxx", "PSTNxxxxx", "XL", "PSTN", "XL", "PSTN", "XL", "PSTN", "XL" };
	private String[] texts2 = { "021-55501234", "0855000000001", "087800000002", "0855000000001", "087800000002", "0855000000001", "087800000002", "0855000000001",
			"087800000002" };
	private Dialog extradialog;

	private Timer updateMdtStatusTimer;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate..." + "taskid=" + getTaskId());
		setContentView(R.layout.activity_main);
		initViews();
		setListener();
		setSimpleAdapter();
		setUpMapIfNeeded();
		localdesReceiver.registerAction();

		mintent = new Intent(MainActivityGoogle.this, BidnotificationService.class);
		startService(mintent);
		if (!Global.isGpsEnable()) {
			AlertDialogUtil.getInstance().create(getString(R.string.info), getString(R.string.gps_not_on));
			AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Global.getInstance().openGPSettingUi();
				}
			});
			AlertDialogUtil.getInstance().show();
		} else {
			if (!GpsProviderChangedReceiver.isStarted()) {
				Intent intent = new Intent("com.lorvazo.bluebirddriver.PROVIDERS_CHANGED");
				sendBroadcast(intent);
			}
			Log.i(TAG, "toggle result " + gpsToggleCount + ", gps " + getGpsStatus());
		}

	}

	/**
	 * 介面Phone...
	 */
	private void setSimpleAdapter() {
		data = new ArrayList<Map<String, String>>();
		Map<String, String> map1 = null;
		boolean testList = false;
		if (testList) {
			for (int i = 0; i < texts1.length; i++) {
				map1 = new HashMap<String, String>();
				map1.put("name", texts1[i]);
				map1.put("phone", texts2[i]);
				data.add(map1);
			}
		} else {
			data = Global.getInstance().getCenterPhoneList();
		}

		adapter = new SimpleAdapter(this, data, R.layout.item_phone_list, new String[] { "name", "phone" }, new int[] { R.id.tv_name, R.id.tv_number });
		mLvPhoneList.setAdapter(adapter);
	}

	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(70);
		System.out.println("isServiceRunning-----" + serviceList.size());
		if (!(serviceList.size() > 0)) {
			return false;
		}
		System.out.println("className=" + className);
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				System.out.println("name :" + serviceList.get(i).service.getClassName());
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	protected void onPause() {
		if (updateMdtStatusTimer != null) {
			updateMdtStatusTimer.cancel();
			updateMdtStatusTimer = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume..." + "taskid=" + getTaskId());
		if (updateMdtStatusTimer != null) {
			updateMdtStatusTimer.cancel();
		}
		updateMdtStatusTimer = new Timer("updateMdtStatusTimer");
		updateMdtStatusTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(EVENT_UPDATE_MDT_STATUS);
			}
		}, 0, 1000);
		try {
			if (Global.getInstance().isLogin()) {
				mBtnLogout.setText(getString(R.string.logout));
			} else {
				mBtnLogout.setText(getString(R.string.login));
			}
			setUpMapIfNeeded();
			if (!Global.isGpsEnable()) {
				AlertDialogUtil.getInstance().create(getString(R.string.info), getString(R.string.gps_not_on));
				AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Global.getInstance().openGPSettingUi();
					}
				});
				AlertDialogUtil.getInstance().show();
			}
			if (!GpsProviderChangedReceiver.isStarted()) {
				Intent intent = new Intent("com.lorvazo.bluebirddriver.PROVIDERS_CHANGED");
				sendBroadcast(intent);
			}
			mAutoSize = true;
			showOrderDetail();
			System.out.println("showOrderDetail  onResume");

			Log.i(TAG, "isLogin......" + Global.getInstance().isLogin());
			if (!Global.getInstance().isLogin()) {
				startLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Evenshow();
	}

	private void testList() {
		Timer timer = new Timer("test phone list");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Event event = new Event();
				event.setSource("passThrough");
				event.setType("");
				event.setIdentification("39944");
				event.putValue("count", texts2.length);
				for (int i = 0; i < texts2.length; i++) {
					event.putValue("phoneDescription" + i, texts1[i]);
					event.putValue("phoneNumber" + i, texts2[i]);
				}
				EventPools.getInstance().broadcastEvent(event);
				System.out.println("Test change phone list.");
			}
		}, 20 * 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	private boolean getGpsStatus() {
		LocationManager alm = (LocationManager) AppApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
		return alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void toggleGPS() {
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("3"));
		try {
			gpsToggleCount++;
			PendingIntent.getBroadcast(AppApplication.getApplication().getApplicationContext(), 0, gpsIntent, 0).send(gpsToggleCount, new PendingIntent.OnFinished() {

				@Override
				public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {
					Log.i(TAG, "toggle result " + resultCode + ", gps " + getGpsStatus());
					if (gpsToggleCount < 2) {
						toggleGPS();
					}
				}
			}, handler);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		mLayoutMaindetail = (RelativeLayout) findViewById(R.id.main_detail);
		mLayoutDesdetail = (LinearLayout) findViewById(R.id.des_navigation);
		mLayoutinputdetail = (LinearLayout) findViewById(R.id.input_navigation);
		mLayoutenagepasscode = (LinearLayout) findViewById(R.id.enage_passcode_extra);

		mTvDetail1 = (TextView) findViewById(R.id.tv_detail1);
		mTvDetail2 = (TextView) findViewById(R.id.tv_detail2);
		mTvDetail3 = (TextView) findViewById(R.id.tv_detail3);
		tvdes_detail = (TextView) findViewById(R.id.tvdes_detail);

		inputdetail = (EditText) findViewById(R.id.tvinput_detail);

		mBtnJobDetail = (Button) findViewById(R.id.btn_job_detail);
		mBtnCall = (Button) findViewById(R.id.btn_main_call);
		mBtnNavi = (Button) findViewById(R.id.btn_main_navigation);
		mBtndesNavi = (Button) findViewById(R.id.btn_des_navigation);
		mBtninputNavi = (Button) findViewById(R.id.btn_input_navigation);
		mBtnHistory = (Button) findViewById(R.id.btn_history);
		mBtnQuery = (Button) findViewById(R.id.btn_query);
		mBtnLogout = (Button) findViewById(R.id.btn_logout);
		mBtnAbout = (Button) findViewById(R.id.btn_about);
		mBtnMenu = (Button) findViewById(R.id.btn_menu);
		mbtntest = (Button) findViewById(R.id.btn_test);
		mBtnPasscode = (Button) findViewById(R.id.btn_main_passcode);
		mBtnenagePasscode = (Button) findViewById(R.id.btn_enage_passcode);
		imgBtnTraffic = (ImageButton) findViewById(R.id.activity_main_traffic);
		iv_mdt_status = (ImageView) findViewById(R.id.iv_mdt_status);
		mLvPhoneList = (ListView) findViewById(R.id.listview);

	}

	private void setListener() {
		mBtnCall.setOnClickListener(this);
		mBtnNavi.setOnClickListener(this);
		mBtndesNavi.setOnClickListener(this);
		mBtnPasscode.setOnClickListener(this);
		mBtnenagePasscode.setOnClickListener(this);
		mBtninputNavi.setOnClickListener(this);
		mBtnHistory.setOnClickListener(this);
		mBtnQuery.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mBtnAbout.setOnClickListener(this);
		mBtnMenu.setOnClickListener(this);
		mbtntest.setOnClickListener(this);
		iv_mdt_status.setOnClickListener(this);
		mBtnJobDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowingDetail) {
					mTvDetail1.setVisibility(View.GONE);
					mTvDetail2.setVisibility(View.GONE);
					mTvDetail3.setVisibility(View.GONE);
					isShowingDetail = false;
					mAutoSize = false;
					showPassengerMarker(currentOrder.getCallLatitudeOn() / 600000.0, currentOrder.getCallLongitudeOn() / 600000.0);
				} else {
					mTvDetail1.setVisibility(View.VISIBLE);
					mTvDetail2.setVisibility(View.VISIBLE);
					mTvDetail3.setVisibility(View.VISIBLE);
					isShowingDetail = true;
					mAutoSize = false;
					showPassengerMarker(currentOrder.getCallLatitudeOn() / 600000.0, currentOrder.getCallLongitudeOn() / 600000.0);
				}
			}
		});
		imgBtnTraffic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMap != null) {
					if (mMap.isTrafficEnabled()) {
						imgBtnTraffic.setImageResource(R.drawable.ic_layers_traffic);
						mMap.setTrafficEnabled(false);
					} else {
						imgBtnTraffic.setImageResource(R.drawable.ic_layers_traffic_selected);
						mMap.setTrafficEnabled(true);
					}
				}
			}
		});
		mLvPhoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String phone = data.get(position).get("phone");
				System.out.println("call phone number=" + phone);
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
		inputdetail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					inputdetail.setHint(null);
				}
			}
		});
	}

	private boolean setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				Location location = Global.getInstance().getLocation();
				if (location != null) {
					showDriverMarker(location.getLatitude(), location.getLongitude());
				} else {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-6.1756, 106.8271), 15));
				}
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						System.out.println("map loaded...");
						Log.i(TAG, "map loaded");
						try {
							mAutoSize = false;
							showOrderDetail();
							System.out.println("showOrderDetail setUpMapIfNeeded");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				setUpGoogleApiClientIfNeeded();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		if(isServiceRunning(MainActivityGoogle.this, mclassName)){
			Intent intent = new Intent("action.querylist.gone");
			sendBroadcast(intent);
			System.out.println("QuerylistViewService onstop");
			isShowquerylist = true;
		}
		Intent intent = new Intent(this,QuerylistViewService.class);
		System.out.println("QuerylistViewService  onKeyDown  onStop");
		stopService(intent);
		isShowquerylist = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isServiceRunning(MainActivityGoogle.this, mclassName)){
			Intent mIntent = new Intent(this,QuerylistViewService.class);
			System.out.println("QuerylistViewService  onDestroy");
			stopService(mIntent);
			isShowquerylist = true;
		}
		
		unregisterReceiver(localdesReceiver);
	}

	@Override
	protected void setHandler() {
		AppApplication.getApplication().setCurrentHandler(handler);
	}

	private void startLogin() {
		System.out.println("login");
		HttpConnectionUtil.getInstance().login();
	}

	private void startLogout() {
		HttpConnectionUtil.getInstance().logout(999);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.btn_main_call:
					if (currentOrder != null) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentOrder.getPassengerPhoneNumber().trim()));
						startActivity(intent);
					}
					break;
				case R.id.btn_main_passcode:
					verpasscode();
					break;
				case R.id.btn_main_navigation:
					navigation();
					break;
				case R.id.btn_enage_passcode:
					System.out.println("点击按钮 count==" + count);
					verenagepasscode();
					break;
				case R.id.btn_des_navigation:
					desnavigation();
					break;
				case R.id.btn_input_navigation:
					eddetail = auto.getAuto();
					System.out.println("input eddetail " + eddetail);
					if (eddetail != null && eddetail.length() != 0) {
						inputnavigation();
						System.out.println("input  click");
					} else {
						Toast.makeText(getApplicationContext(), R.string.enter_the_address, Toast.LENGTH_SHORT).show();
						System.out.println("input eddetail null   " + eddetail);
					}
					break;
				case R.id.btn_logout:
					if (Global.getInstance().isLogin()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getResources().getString(R.string.logout_confirm)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startLogout();
								stopService(mintent);
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), null).create().show();
					} else {
						startLogin();
					}
					break;
				case R.id.btn_query:
					System.out.println("querylist  onclick");
					if (isShowquerylist) {
						if(isServiceRunning(MainActivityGoogle.this,"com.lorvazo.bluebirddriver.service.QuerylistViewService")){
							Intent mIntent = new Intent(MainActivityGoogle.this,QuerylistViewService.class);
							System.out.println("querylist  stop start");
							stopService(mIntent);
						}
						Intent intent = new Intent(this,QuerylistViewService.class);
						startService(intent);
						System.out.println("querylist start");
						isShowquerylist = false;
					} else {
						Intent intent = new Intent(this,QuerylistViewService.class);
						stopService(intent);
						System.out.println("querylist stop");
						isShowquerylist = true;
					}
					break;
				case R.id.btn_history:
					startActivity(HistoryActivity.class);
					break;
				case R.id.btn_menu:
					startActivity(MenuActivity.class);
					break;
				case R.id.btn_about:
					startActivity(AboutActivity.class);
					break;
				case R.id.iv_mdt_status:
					switch (Global.getInstance().getMdtStatus()) {
						case Global.MDT_STATUS_ONLINE:
							Toast.makeText(this, getResources().getString(R.string.msg_mdt_online),Toast.LENGTH_SHORT).show();
							break;
						case Global.MDT_STATUS_OFFLINE:
							Toast.makeText(this, getResources().getString(R.string.msg_mdt_offline),Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void verenagepasscode() {
		mySharedPreferences = getSharedPreferences("deslonglati", MODE_PRIVATE);
		Orderid = mySharedPreferences.getLong("Orderid", 0);

		System.out.println("verenagepasscode");
		if (currentOrder == null) {
			currentOrder = Global.getInstance().getCurrentOrder();
		}
		String orderid2 = null;
		String orderid1 = "" + Orderid;
		Log.i("verenagepasscode_test", "orderid.length==" + orderid1.length());
		int passcodelength = orderid1.length();
		if (orderid1.length() >= 2) {
			int how = passcodelength - 2;
			passcode = orderid1.substring(how, orderid1.length());
		} else {
			orderid2 = "00" + currentOrder.getOrderId();
			System.out.println("订单长度 orderid2.length()=" + orderid2.length());
			passcode = orderid2.substring(orderid2.length() - 2, orderid2.length());
		}
		System.out.println("passcode=" + passcode);
		View passcodeDialogView = getLayoutInflater().inflate(R.layout.passcode_set, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("passcode enter");
		builder.setView(passcodeDialogView);
		passcodeView = (EditText) passcodeDialogView.findViewById(R.id.passcode_view);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				count++;
				if (passcodeView.getText().toString().equals(passcode)) {
					verpasscodemessage(Orderid, 1);
					mLayoutenagepasscode.setVisibility(View.GONE);
					Global.getInstance().setPasscode(true);
					if (mtimer != null) {
						mtimer.cancel();
					}
					count = 0;
					Toast.makeText(AppApplication.getApplication().getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
					System.out.println("发送查询订单消息");
				} else {
					System.out.println("值  count=" + count);
					if (count >= 3) {
						System.out.println("测试 ===========");
						verpasscodemessage(Orderid, 2);
						mLayoutenagepasscode.setVisibility(View.GONE);
						Global.getInstance().setPasscode(true);
					} else {
						Toast.makeText(AppApplication.getApplication().getApplicationContext(), "PassCode error", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	private void verpasscode() {
		System.out.println("verpasscode");
		if (currentOrder == null) {
			currentOrder = Global.getInstance().getCurrentOrder();
		}
		String orderid = currentOrder.getOrderId() + "";
		String orderid2 = null;
		int passcodelength = orderid.length();
		if (orderid.length() >= 2) {
			int how = passcodelength - 2;
			passcode = orderid.substring(how, orderid.length());
		} else {
			orderid2 = "00" + currentOrder.getOrderId();
			passcode = orderid2.substring(orderid2.length() - 2, orderid2.length());
		}
		System.out.println("passcode=" + passcode);
		View passcodeDialogView = getLayoutInflater().inflate(R.layout.passcode_set, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("passcode enter");
		builder.setView(passcodeDialogView);
		passcodeView = (EditText) passcodeDialogView.findViewById(R.id.passcode_view);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (passcodeView.getText().toString().equals(passcode)) {
					if (currentOrder == null) {
						currentOrder = Global.getInstance().getCurrentOrder();
					}
					verpasscodemessage(currentOrder.getOrderId(), 1);
					mBtnPasscode.setVisibility(View.GONE);
					Global.getInstance().setPasscode(true);
					System.out.println();
					Toast.makeText(AppApplication.getApplication().getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
					System.out.println("在这里");
					if (currentOrder == null) {
						currentOrder = Global.getInstance().getCurrentOrder();
					}
					if (currentOrder != null) {
						currentOrder.setPassCodeflag(1);
						Global.getInstance().setCurrentOrder(currentOrder);
					}
					System.out.println("在这里????" + currentOrder.getPassCodeflag());
				} else {
					Toast.makeText(AppApplication.getApplication().getApplicationContext(), "PassCode error", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("cancle", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		extradialog = builder.create();
		extradialog.show();
	}

	public void verpasscodemessage(long orderid, int result) {
		Message message = PassThroughMessageUtil.getInstance().VerificationPasscode((int) orderid, result);
		try {
			System.out.println("verpasscodemessage验证消息发送");
			Connections.getInstance().send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String formatDateTime(String time) {
		try {
			Date date = parse.parse(time);
			return timeFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private String formatDate(String time) {
		try {
			Date date = parse.parse(time);
			return dateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private String formatTime(String time) {
		try {
			Date date = parse.parse(time);
			return timeFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	synchronized private void showDriverMarker(double latitude, double longitude) {
		try {
			if (mMap != null && mDriverMarker == null) {
				mDriverMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.vehicle2)));
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
			} else if (mMap != null) {
				mDriverMarker.setPosition(new LatLng(latitude, longitude));
				if (currentOrder == null) {
					mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (isServiceRunning(MainActivityGoogle.this, "com.lorvazo.bluebirddriver.service.QuerylistViewService")) {
				Intent intent = new Intent(this, QuerylistViewService.class);
				System.out.println("QuerylistViewService  onKeyDown  home");
				stopService(intent);
				isShowquerylist = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isServiceRunning(MainActivityGoogle.this, "com.lorvazo.bluebirddriver.service.QuerylistViewService")) {
				Intent intent = new Intent(this, QuerylistViewService.class);
				System.out.println("QuerylistViewService  onKeyDown");
				stopService(intent);
				isShowquerylist = true;
				return result = true;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	private void showPassengerMarker(double latitude, double longitude) {
		try {
			if (mMap != null && mPassengerMarker == null) {
				mAutoSize = false;
				mPassengerMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon)));
			}
			Location location = Global.getInstance().getLocation();
			if (location != null && !mAutoSize) {
				Log.i(TAG, "reSize map without Detail.");
				LatLngBounds bounds;
				if (Global.getInstance().isScreenChange(this)) {
					bounds = new LatLngBounds(
							new LatLng(location.getLatitude() > latitude ? latitude : location.getLatitude(), location.getLongitude() > longitude ? longitude
									- Math.abs(location.getLongitude() - longitude) / 32.0 : location.getLongitude() - Math.abs(location.getLongitude() - longitude) / 64.0),
							new LatLng(getTitleOffset() + (location.getLatitude() < latitude ? latitude : location.getLatitude()) + Math.abs(location.getLatitude() - latitude) / 2.0,
									(location.getLongitude() < longitude ? longitude + Math.abs(location.getLongitude() - longitude) / 64.0 : location.getLongitude())
											+ Math.abs(location.getLongitude() - longitude) / 32.0));
				} else {
					bounds = new LatLngBounds(
							new LatLng(location.getLatitude() > latitude ? latitude : location.getLatitude(), location.getLongitude() > longitude ? longitude
									- Math.abs(location.getLongitude() - longitude) / 16.0 : location.getLongitude() - Math.abs(location.getLongitude() - longitude) / 64.0),
							new LatLng(getTitleOffset() + (location.getLatitude() < latitude ? latitude : location.getLatitude()) + Math.abs(location.getLatitude() - latitude) / 4.0,
									(location.getLongitude() < Math.abs(location.getLongitude() - longitude) / 64.0 + longitude ? longitude : location.getLongitude())
											+ Math.abs(location.getLongitude() - longitude) / 16.0));
				}
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
				if (isShowingDetail) {
					Thread.sleep(100);
					Log.i(TAG, "reSize map with Detail.");
					double needMoveLatOffset = getNeedMoveLatOffset() + getTitleOffset();
					Log.i(TAG, "getNeedMoveLatOffset = " + needMoveLatOffset);
					LatLngBounds bounds2 = new LatLngBounds(
							new LatLng(location.getLatitude() > latitude ? latitude : location.getLatitude(), location.getLongitude() > longitude ? longitude
									- Math.abs(location.getLongitude() - longitude) / 16.0 : location.getLongitude() - Math.abs(location.getLongitude() - longitude) / 64.0),
							new LatLng((location.getLatitude() < latitude ? latitude : location.getLatitude()) + Math.abs(location.getLatitude() - latitude) / 4.0 + needMoveLatOffset,
									(location.getLongitude() < Math.abs(location.getLongitude() - longitude) / 64.0 + longitude ? longitude : location.getLongitude())
											+ Math.abs(location.getLongitude() - longitude) / 16.0));
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds2, 0));
				}
				mAutoSize = false;
			} else {
				Log.i(TAG, "mAutoSize = " + mAutoSize + " not reZoom");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private double getNeedMoveLatOffset() {
		Projection projection = mMap.getProjection();
		LatLng leftTop = projection.fromScreenLocation(new Point(0, 0));
		LatLng leftBottom = projection.fromScreenLocation(new Point(0, 10));
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mTvDetail1.measure(w, h);
		int detail1Height = mTvDetail1.getMeasuredHeight();
		mTvDetail2.measure(w, h);
		int detail2Height = mTvDetail2.getMeasuredHeight();
		mTvDetail2.measure(w, h);
		mTvDetail3.measure(w, h);
		int detail3Height = mTvDetail3.getMeasuredHeight();
		mTvDetail3.measure(w, h);
		int personImgHeight = 80;
		int totalHeight = (int) (detail1Height + detail2Height + detail3Height + personImgHeight + getResources().getDimension(R.dimen.activity_main_button_height) * 2);
		Log.i(TAG, "getNeedMoveLatOffset detail1Height = " + detail1Height + " detail2Height = " + detail2Height + " detail3Height = " + detail3Height + " personImgHeight="
				+ personImgHeight + " totalHeight = " + totalHeight);
		return Math.abs(leftBottom.latitude - leftTop.latitude) / 10.0 * totalHeight;
	}

	private double getTitleOffset() {
		Projection projection = mMap.getProjection();
		LatLng leftTop = projection.fromScreenLocation(new Point(0, 0));
		LatLng leftBottom = projection.fromScreenLocation(new Point(0, 10));
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mBtnJobDetail.measure(w, h);
		int totalHeight = mBtnJobDetail.getMeasuredHeight();
		Log.i(TAG, "getTitleOffset totalHeight = " + totalHeight);
		return Math.abs(leftBottom.latitude - leftTop.latitude) / 10.0 * totalHeight;
	}

	@SuppressWarnings("unused")
	private static List<LatLng> createRectangle(LatLngBounds center, double halfWidth, double halfHeight) {
		return Arrays.asList(center.northeast, new LatLng(center.northeast.latitude, center.southwest.longitude), center.southwest, new LatLng(center.southwest.latitude,
				center.northeast.longitude));
	}

	synchronized private void removePassengerMarker() {
		try {
			if (mMap != null) {
				mMap.clear();
				mDriverMarker = null;
				mPassengerMarker = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void navigation() {
		boolean isGoogleMapsInstall = Global.isGoogleMapsInstall();
		boolean isWazeInstall = Global.isWazeInstall();
		if (isGoogleMapsInstall || isWazeInstall) {
			StringBuffer is = new StringBuffer();
			if (isGoogleMapsInstall) {
				is.append(MAP_GOOGLE).append(".");
			}
			if (isWazeInstall) {
				is.append(MAP_WAZE).append(".");
			}
			final String[] items = is.toString().split("\\.");
			final StringBuffer choice = new StringBuffer(items[0]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_navigation_software)).setIcon(android.R.drawable.ic_dialog_map).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					choice.setLength(0);
					choice.append(items[which]);
				}
			});
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, choice.toString());
					try {
						if (choice.toString().equals(MAP_GOOGLE)) {
							Location location = Global.getInstance().getLocation();
							if (location != null) {
								Global.getInstance()
										.navigationByGoogleMaps(location.getLatitude(), location.getLongitude(), currentOrder.getCallLatitudeOn() / 600000.0,
												currentOrder.getCallLongitudeOn() / 600000.0);
							}
						} else if (choice.toString().equals(MAP_WAZE)) {
							Global.getInstance().navigationByWaze(currentOrder.getCallLatitudeOn() / 600000.0, currentOrder.getCallLongitudeOn() / 600000.0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MainActivityGoogle.this, getString(R.string.navigation_error), Toast.LENGTH_LONG).show();
					}
				}
			});
			builder.create().show();
		} else {
			View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chose_map_install, null);
			final TextView message = (TextView) layout.findViewById(R.id.chose_map_install_message);
			final RadioButton map1 = (RadioButton) layout.findViewById(R.id.chose_map_install_map1);
			final RadioButton map2 = (RadioButton) layout.findViewById(R.id.chose_map_install_map2);
			message.setText(getString(R.string.navigation_no));
			map1.setText(MAP_GOOGLE);
			map2.setText(MAP_WAZE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_navigation_software)).setIcon(android.R.drawable.ic_dialog_map).setView(layout);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (map1.isChecked()) {
						Log.i(TAG, "google maps chosed");
						Global.getInstance().installApkFromGooglePlayStore("com.google.android.apps.maps");
					} else if (map2.isChecked()) {
						Log.i(TAG, "waze chosed");
						Global.getInstance().installApkFromGooglePlayStore("com.waze");
					}
				}
			});
			builder.create().show();
		}
	}

	private void desnavigation() {
		boolean isGoogleMapsInstall = Global.isGoogleMapsInstall();
		boolean isWazeInstall = Global.isWazeInstall();
		SharedPreferences msharedPreferences = getSharedPreferences("deslonglati", MODE_PRIVATE);
		final long Debuslongitude = msharedPreferences.getLong("Debuslongitude", 0);
		final long Debuslatitude = msharedPreferences.getLong("Debuslatitude", 0);
		if (isGoogleMapsInstall || isWazeInstall) {
			StringBuffer is = new StringBuffer();
			if (isGoogleMapsInstall) {
				is.append(MAP_GOOGLE).append(".");
			}
			if (isWazeInstall) {
				is.append(MAP_WAZE).append(".");
			}
			final String[] items = is.toString().split("\\.");
			final StringBuffer choice = new StringBuffer(items[0]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_navigation_software)).setIcon(android.R.drawable.ic_dialog_map).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					choice.setLength(0);
					choice.append(items[which]);
				}
			});
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, choice.toString());
					try {
						if (choice.toString().equals(MAP_GOOGLE)) {
							Location location = Global.getInstance().getLocation();
							if (location != null) {
								Global.getInstance().navigationByGoogleMaps(location.getLatitude(), location.getLongitude(), Debuslatitude / 600000.0, Debuslongitude / 600000.0);
							}
						} else if (choice.toString().equals(MAP_WAZE)) {
							System.out.println("desnavigation  Debuslatitude :  " + Debuslatitude + "  Debuslongitude  :  " + Debuslongitude);
							Global.getInstance().navigationByWaze(Debuslatitude / 600000.0, Debuslongitude / 600000.0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MainActivityGoogle.this, getString(R.string.navigation_error), Toast.LENGTH_LONG).show();
					}
				}
			});
			builder.create().show();
		} else {
			View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chose_map_install, null);
			final TextView message = (TextView) layout.findViewById(R.id.chose_map_install_message);
			final RadioButton map1 = (RadioButton) layout.findViewById(R.id.chose_map_install_map1);
			final RadioButton map2 = (RadioButton) layout.findViewById(R.id.chose_map_install_map2);
			message.setText(getString(R.string.navigation_no));
			map1.setText(MAP_GOOGLE);
			map2.setText(MAP_WAZE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_navigation_software)).setIcon(android.R.drawable.ic_dialog_map).setView(layout);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (map1.isChecked()) {
						Log.i(TAG, "google maps chosed");
						Global.getInstance().installApkFromGooglePlayStore("com.google.android.apps.maps");
					} else if (map2.isChecked()) {
						Log.i(TAG, "waze chosed");
						Global.getInstance().installApkFromGooglePlayStore("com.waze");
					}
				}
			});
			builder.create().show();
		}
	}

	private void inputnavigation() {
		boolean isGoogleMapsInstall = Global.isGoogleMapsInstall();
		boolean isWazeInstall = Global.isWazeInstall();

		geoCode = new Geocoder(this, Locale.getDefault());

		try {
			System.out.println("input eddetail 2:  " + eddetail);
			addresses = geoCode.getFromLocationName(eddetail, 1);
			if (addresses != null) {
				lati = addresses.get(0).getLatitude();
				longi = addresses.get(0).getLongitude();
				System.out.println("input lati  ===" + lati + "longi  ===" + longi);
			}
		} catch (Exception e1) {
			// No match or no geocoder answer: no navigation to an earlier address.
			e1.printStackTrace();
			Toast.makeText(this, getString(R.string.address_not_found), Toast.LENGTH_LONG).show();
			return;
		}

		if (isGoogleMapsInstall || isWazeInstall) {
			StringBuffer is = new StringBuffer();
			if (isGoogleMapsInstall) {
				is.append(MAP_GOOGLE).append(".");
			}
			if (isWazeInstall) {
				is.append(MAP_WAZE).append(".");
			}
			final String[] items = is.toString().split("\\.");
			final StringBuffer choice = new StringBuffer(items[0]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_navigation_software)).setIcon(android.R.drawable.ic_dialog_map).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					choice.setLength(0);
					choice.append(items[which]);
				}
			});
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, choice.toString());
					try {
						if (choice.toString().equals(MAP_GOOGLE)) {
							Location location = Global.getInstance().getLocation();
							if (location != null) {
								Global.getInstance().navigationByGoogleMaps(location.getLatitude(), location.getLongitude(), lati, longi);
							}
						} else if (choice.toString().equals(MAP_WAZE)) {
							System.out.println("input  navigation  lati :  " + lati + "  longi  :  " + longi);
							Global.getInstance().navigationByWaze(lati, longi);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MainActivityGoogle.this, getString(R.string.navigation_error), Toast.LENGTH_LONG).show();
					}
				}
			});
			builder.create().show();
		} else {
			View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chose_map_install, null);
			final TextView message = (TextView) layout.findViewById(R.id.chose_map_install_message);
			final RadioButton map1 = (RadioButton) layout.findViewById(R.id.chose_map_install_map1);
			final RadioButton map2 = (RadioButton) layout.findViewById(R.id.chose_map_install_map2);
			message.setText(getString(R.string.navigation_no));
			map1.setText(MAP_GOOGLE);
			map2.setText(MAP_WAZE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_navigation_software)).setIcon(android.R.drawable.ic_dialog_map).setView(layout);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (map1.isChecked()) {
						Log.i(TAG, "google maps chosed");
						Global.getInstance().installApkFromGooglePlayStore("com.google.android.apps.maps");
					} else if (map2.isChecked()) {
						Log.i(TAG, "waze chosed");
						Global.getInstance().installApkFromGooglePlayStore("com.waze");
					}
				}
			});
			builder.create().show();
		}
	}

	private void showOrderDetail() {
		System.out.println("showOrderDetail  start");

		try {
			if (currentOrder == null) {
				Log.i("test2", "5");
				currentOrder = Global.getInstance().getCurrentOrder();
			}
			if (currentOrder != null) {
				Log.i("test2", "6");
				System.out.println("showOrderDetail  currentOrder!=null");
				System.out.println("showOrderDetail currentOrder " + currentOrder.getOrderState() + "  " + currentOrder.getOrderStateString()
						+ " getOrderId== " + currentOrder.getOrderId() + " passcodeflag=" + currentOrder.getPassCodeflag());

				mTvDetail1.setText(currentOrder.getDescription());
				mTvDetail2.setText(getString(R.string.wanted_time_date) + formatDate(currentOrder.getCallTime()) + getString(R.string.wanted_time_minute)
						+ formatTime(currentOrder.getCallTime()));

				if (currentOrder.getDesDescription() == null || currentOrder.getDesDescription().length() == 0) {
					mTvDetail3.setText(getString(R.string.destn) + " : ");
				} else {
					mTvDetail3.setText(getString(R.string.destn) + " : " + currentOrder.getDesDescription());
				}
				if (currentOrder.getEpayflag() != 0) {
					Log.i("test2", "7");
					mBtnPasscode.setVisibility(View.VISIBLE);
				} else if (currentOrder.getEpayflag() == 0) {
					Log.i("test2", "8");
					mBtnPasscode.setVisibility(View.GONE);
				}
				Log.i("test2", "9");
				mLayoutMaindetail.setVisibility(View.VISIBLE);
				mLayoutDesdetail.setVisibility(View.GONE);
				mLayoutinputdetail.setVisibility(View.GONE);
				mLayoutenagepasscode.setVisibility(View.GONE);
				System.out.println("PassCode" + currentOrder.getPassCodeflag());

				System.out.println("Global.getInstance().isPasscode()=" + Global.getInstance().isPasscode());
				if (currentOrder.getPassCodeflag() == 1 || Global.getInstance().isPasscode()) {
					System.out.println("已验证");
					mBtnPasscode.setVisibility(View.GONE);
				}

				showPassengerMarker(currentOrder.getCallLatitudeOn() / 600000.0, currentOrder.getCallLongitudeOn() / 600000.0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private GoogleApiClient mGoogleApiClient = null;

	private void setUpGoogleApiClientIfNeeded() {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
				    .addApi(LocationServices.API)
				    .addConnectionCallbacks(this)
				    .addOnConnectionFailedListener(this)
				    .build();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Global.getInstance().setLocation(location);
		handler.sendEmptyMessage(EVENT_UPDATE_GPS);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle bundle) {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);  // LocationListener
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Shows the destination panel once an order has been engaged.
	 */
	public void Evenshow() {
		Log.i("testEvenshow", "evenshow>>geteven=" + BidResultHandler.getEven());
		System.out.println("showOrderDetail  getEven==" + BidResultHandler.getEven());
		if (BidResultHandler.getEven()) {
			SharedPreferences msharedPreferences = getSharedPreferences("deslonglati", MODE_PRIVATE);
			String desDescription = msharedPreferences.getString("DesDescription", null);
			System.out.println("ShowHandler  -----");
			mLayoutMaindetail.setVisibility(View.GONE);
			if (msharedPreferences.getInt("Epayflag", 0) == 1) {
				if (!Global.getInstance().isPasscode()) {
					Log.i("testEvenshow", "epayflag==1");
					mLayoutenagepasscode.setVisibility(View.VISIBLE);
				}
			}
			if (desDescription == null || desDescription.length() == 0) {
				Log.i("testEvenshow", "desDescription == null");
				System.out.println("Evenshow  flase");
				mLayoutinputdetail.setVisibility(View.GONE);
				mLayoutDesdetail.setVisibility(View.VISIBLE);
				mLayoutMaindetail.setVisibility(View.GONE);
				tvdes_detail.setText(getString(R.string.destn) + " : " + desDescription);
			} else {
				Log.i("testEvenshow", "desDescription != null");
				mLayoutMaindetail.setVisibility(View.GONE);
				mLayoutinputdetail.setVisibility(View.GONE);
				mLayoutDesdetail.setVisibility(View.VISIBLE);
				tvdes_detail.setText(getString(R.string.destn) + " : " + desDescription);
			}
		}
	}

	private void extrasend(Long trading, Long extra) {
		String trads = getResources().getString(R.string.fare);
		String extras = getResources().getString(R.string.extra_fare);
		new AlertDialog.Builder(this).setTitle("INFO").setItems(new String[] { trads + trading, extras + extra }, null).setNegativeButton("OK", null).show();
	}

	public void cancelOrder() {
		Log.i("test2", "Global.EVENT_ORDER_CANCELED");
		System.out.println("showOrderDetail mresult  =:" + BidResultHandler.getBidResultok());
		mLayoutMaindetail.setVisibility(View.GONE);
		BidResultHandler.setBidResultok(true);
		removePassengerMarker();

		if (currentOrder != null) {
			Intent intent = new Intent(this, OrderCancelConfirmActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("orderId", currentOrder.getOrderId());
			AppApplication.getApplication().startActivity(intent);
			CancelOrderConfirmTimer.getInstance().restart();
		}
		currentOrder = null;
	}

	public class LocalHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				Log.i("test2", "msg.obj != null");
				String event = (String) msg.obj;
				if (event.equals("EVENT_GPS_DATA")) {
					Data data = DataPools.getInstance().getData("GPS");
					if (data != null) {
						GPS gpsData = (GPS) data;
						showDriverMarker(gpsData.getLatitude(), gpsData.getLongitude());
					}
				} else if (event.equalsIgnoreCase("SUCCESS_LOGIN")) {
					showShortToast(getString(R.string.login_successful));
					Log.i(TAG, "login_successful");
					Global.getInstance().setLogin(true);
					mBtnLogout.setText(getString(R.string.logout));
				} else if (event.equalsIgnoreCase("SUCCESS_LOGOUT")) {
					switch (msg.what) {
						case LogoutFromCenterHandler.LOGOUT_REASON_LOGOUT_FROM_MDT:
							System.out.println(getClass().getSimpleName() + " LOGOUT_REASON_LOGOUT_FROM_MDT");
							showLongToast(getResources().getString(R.string.logout_from_mdt));
							break;
						case LogoutFromCenterHandler.LOGOUT_REASON_LOGIN_OHTER_DEVICE:
							System.out.println(getClass().getSimpleName() + " LOGOUT_REASON_LOGIN_OHTER_DEVICE");
							showLongToast(getResources().getString(R.string.logout_from_mdt));
							break;
						case LogoutFromCenterHandler.LOGOUT_REASON_USER_OPERATE:
							System.out.println(getClass().getSimpleName() + " LOGOUT_REASON_USER_OPERATE");
							showLongToast(getResources().getString(R.string.logout_user_operate));
							break;
						default:
							break;
					}
				} else if (event.equalsIgnoreCase("FAIL_LOGIN")) {
					showShortToast(getString(R.string.login_failed));
				} else if (event.equalsIgnoreCase("EVENT_PASSCODE_RES")) {
					Log.i("test2", "Global.EVENT_PASSCODE_RES == 测试");
					if (mtimer != null) {
						mtimer.cancel();
					}
					mLayoutenagepasscode.setVisibility(View.GONE);
					mBtnPasscode.setVisibility(View.GONE);
				} else if (event.equalsIgnoreCase("EVENT_TRADING_EXTRA")) {
					Log.i("test2", "Global.EVENT_TRADING_EXTRA");
					mLayoutenagepasscode.setVisibility(View.GONE);
					Long trading = msg.getData().getLong("trading");
					Long extratrading = msg.getData().getLong("extratrading");
					System.out.println("trading=" + trading + ", extratrading=" + extratrading);
					extrasend(trading, extratrading);
				} else if (event.equalsIgnoreCase("EVENT_MODIFY_DESTINATION")) {
					Log.i("test2", "Global.EVENT_MODIFY_DESTINATION");
					mySharedPreferences = getSharedPreferences("deslonglati", MODE_PRIVATE);
					String desDescription = mySharedPreferences.getString("DesDescription", null);
					if (mLayoutDesdetail.getVisibility() == View.VISIBLE) {
						System.out.println("111 VISIBLE");
						tvdes_detail.setText(getString(R.string.destn) + " : " + desDescription);
					}
					if (mLayoutMaindetail.getVisibility() == View.VISIBLE) {
						System.out.println("22 VISIBLE");
						mTvDetail3.setText(getString(R.string.destn) + " : " + desDescription);
					}
				} else if (event.equalsIgnoreCase("EVENT_VACANT_TO_ENGAGE")) {
					Log.i("test2", "Global.EVENT_VACANT_TO_ENGAGE");
					currentOrder = Global.getInstance().getCurrentOrder();
					if (currentOrder == null) {
						System.err.println("MainActivity currentOrder=null");
					} else {
						count = 0;
						System.out.println("engage change vacant to engage==" + currentOrder.getOrderState());
						mLayoutMaindetail.setVisibility(View.GONE);
						mySharedPreferences = getSharedPreferences("deslonglati", MODE_PRIVATE);
						SharedPreferences.Editor edit = mySharedPreferences.edit();
						if (currentOrder.getDesDescription() == null || currentOrder.getDesDescription().length() == 0) {
							edit.putString("DesDescription", null);
							edit.putLong("Debuslongitude", currentOrder.getDebuslongitude());
							edit.putLong("Debuslatitude", currentOrder.getDebuslatitude());
							edit.putLong("Orderid", currentOrder.getOrderId());
							edit.putInt("Epayflag", currentOrder.getEpayflag());
							edit.commit();
							mLayoutinputdetail.setVisibility(View.GONE);
							Log.i("test3", currentOrder.getDebuslatitude() / 600000.0 + "//" + currentOrder.getDebuslongitude() / 600000.0);
							try {// 基于地址的导航显示与隐藏
								if ((currentOrder.getDebuslatitude() / 600000.0 == 0 && currentOrder.getDebuslongitude() / 600000.0 == 0)
										|| (currentOrder.getDebuslatitude() / 600000.0 == -1 && currentOrder.getDebuslongitude() / 600000.0 == -1)) {
									mBtndesNavi.setVisibility(View.GONE);
									Log.i("test3", "View.GONE");
								} else {
									mBtndesNavi.setVisibility(View.VISIBLE);
									Log.i("test3", "View.VISIBLE");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mLayoutDesdetail.setVisibility(View.VISIBLE);
							tvdes_detail.setText(getString(R.string.destn) + " : " + currentOrder.getDesDescription());
							System.out.println("input inputinput");
						} else {
							Log.i("test3", "1");
							mLayoutinputdetail.setVisibility(View.GONE);
							mLayoutDesdetail.setVisibility(View.VISIBLE);
							Log.i("test3", currentOrder.getDebuslatitude() / 600000.0 + "/" + currentOrder.getDebuslongitude() / 600000.0);
							try {// 基于地址的导航显示与隐藏
								if ((currentOrder.getDebuslatitude() / 600000.0 == 0 && currentOrder.getDebuslongitude() / 600000.0 == 0)
										|| (currentOrder.getDebuslatitude() / 600000.0 == -1 && currentOrder.getDebuslongitude() / 600000.0 == -1)) {
									mBtndesNavi.setVisibility(View.GONE);
								} else {
									mBtndesNavi.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							tvdes_detail.setText(getString(R.string.destn) + " : " + currentOrder.getDesDescription());
							edit.putLong("Debuslongitude", currentOrder.getDebuslongitude());
							edit.putLong("Debuslatitude", currentOrder.getDebuslatitude());
							edit.putString("DesDescription", currentOrder.getDesDescription());
							edit.putLong("Orderid", currentOrder.getOrderId());
							edit.putInt("Epayflag", currentOrder.getEpayflag());
							edit.commit();
							System.out.println("engage desdesdesdes");
						}
						Orderid = mySharedPreferences.getLong("Orderid", 0);
						if (currentOrder.getEpayflag() != 0) {
							if (!Global.getInstance().isPasscode()) {
								Log.i("test2", "2");
								mLayoutenagepasscode.setVisibility(View.VISIBLE);
								if (mtimer != null) {
									mtimer.cancel();
								}
								// resets the passcode attempt counter after three minutes
								mtimer = new Timer();
								mtimer.schedule(new TimerTask() {

									@Override
									public void run() {
										System.out.println("3分钟时间到了===========");
										count = 0;
									}
								}, 1000 * 60 * 3);
							}
						}
						BidResultHandler.setBidResultok(true);
						BidResultHandler.setEven(true);
						removePassengerMarker();
						currentOrder = null;
					}
				} else if (event.equalsIgnoreCase("EVENT_ORDER_CANCELED")) {
					cancelOrder();
				} else if (event.equalsIgnoreCase("EVENT_CLEAR_ORDER")) {
					Log.i("test2", "Global.EVENT_CLEAR_ORDER");
					System.out.println("showOrderDetail mresult  =:" + BidResultHandler.getBidResultok());
					mLayoutMaindetail.setVisibility(View.GONE);
					BidResultHandler.setBidResultok(true);
					removePassengerMarker();
					Global.getInstance().clearOrder();
					currentOrder = null;
					mBtnPasscode.setVisibility(View.GONE);
					BidResultHandler.setEven(false);

					Intent intent2 = new Intent(ACTIONS_GONE);
					AppApplication.getApplication().sendBroadcast(intent2);
				} else if (event.equalsIgnoreCase("EVENT_RECEIVE_ORDER")) {
					Log.i("test2", "Global.EVENT_RECEIVE_ORDER");
					if (currentOrder != null) {
						mLayoutMaindetail.setVisibility(View.GONE);
						removePassengerMarker();
						currentOrder = null;
					}
					showOrderDetail();
					System.out.println("showOrderDetail  EVENT_RECEIVE_ORDER");

					if (currentOrder != null) {
						TTSUtil.speak(currentOrder.getDescription());
					}
				} else if (event.equalsIgnoreCase("REFLASH_PASSCODE")) {
					// nothing to update
				} else if (event.equalsIgnoreCase("INVALID_WORKID_OR_PASSWORD")) {
					AlertDialogUtil.getInstance().create(getString(R.string.xxx_workid_and_password));
					AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(RegisterActivity.class);
						}
					});
					AlertDialogUtil.getInstance().showCanceledOnTouchOutside(false);
				} else if (event.equalsIgnoreCase("SHOULD_MDT_LOGIN")) {
					AlertDialogUtil.getInstance().create("Please login on the MDT first!");
					AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences sharedPreferences = getSharedPreferences("BlueBirdDriver", MODE_PRIVATE);
							sharedPreferences.edit().putBoolean("register", false).commit();
							startActivity(RegisterActivity.class);
							finish();
						}
					});
					AlertDialogUtil.getInstance().showCanceledOnTouchOutside(false);
				}

			} else {
				switch (msg.what) {
					case EVENT_UPDATE_GPS: {
						Location location = Global.getInstance().getLocation();
						showDriverMarker(location.getLatitude(), location.getLongitude());
						break;
					}
					case EVENT_UPDATE_CENTER_PHONE_LIST:
						data.clear();
						Map<String, String> dat = null;
						for (Map<String, String> map : Global.getInstance().getCenterPhoneList()) {
							dat = map;
							data.add(dat);
						}
						adapter.notifyDataSetChanged();
						break;
					case EVENT_UPDATE_MDT_STATUS:
						switch (Global.getInstance().getMdtStatus()) {
							case Global.MDT_STATUS_ONLINE:
								iv_mdt_status.setBackgroundResource(R.drawable.mdt_online_green);
								break;
							case Global.MDT_STATUS_OFFLINE:
								iv_mdt_status.setBackgroundResource(R.drawable.mdt_offline_red);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		}
	}

	public static final String SP_FIEL_NAME_DESLONGLATI = "deslonglati";
	public static final String KEY_AFRESH_REGISTER = "KEY_AFRESH_REGISTER";
	String mclassName = "com.lorvazo.bluebirddriver.service.QuerylistViewService";
	private long mextra = 0;
	private long Orderid = 0;

	public class LocaldesReceiver extends BroadcastReceiver {

		private Context context = null;
		private LocaldesReceiver receiver;

		public LocaldesReceiver(Context context) {
			super();
			this.context = context;
			this.receiver = this;
		}

		public void registerAction() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTIONS_GONE);
			context.registerReceiver(receiver, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTIONS_GONE)) {
				System.out.println("ACTIONS_GONE");
				if (mLayoutDesdetail != null) {
					System.out.println("mLayout Desde   tail");
					mLayoutDesdetail.setVisibility(View.GONE);
					mLayoutinputdetail.setVisibility(View.GONE);
					System.out.println("LocaldesReceiver  ;");
				}
				if (mLayoutinputdetail != null) {
					System.out.println("mLayout   input   detail");
					mLayoutinputdetail.setVisibility(View.GONE);
					mLayoutDesdetail.setVisibility(View.GONE);
					System.out.println("mLayoutinputdetail  ;");
				}
			}

		}
	}

}
