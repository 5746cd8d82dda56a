/*
 * Test screen that shows a map with two markers and, one second after each resume, builds a sample
 * order with fixed values, makes it the global current order and writes it to the order history
 * through HistoryOrderDao. The order's get position comes from the "GPS" entry of DataPools when
 * one is present, else zero, and its get time is the current clock formatted by the format field.
 * The same delayed task then runs a geocoder name lookup and prints the matches. The map is
 * fetched once in onCreate from the map1 fragment, and markers are added only when that call
 * returns a map.
 */
package com.lorvazo.bluebirddriver.activity;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvazo.android.pool.data.Data;
import com.lorvazo.android.pool.data.DataPools;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.data.GPS;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MapTestActivity extends BaseActivity {
	private static final String TAG = "MapTestActivity"; 
	/**
	 * Formats the order's get time as 12 digits: two-digit year, then month, day, hour (0-23),
	 * minute and second.
	 */
	DateFormat format = new SimpleDateFormat("yyMMddHHmmss");
	 private GoogleMap mMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_test);
		String info = "GooglePlayStore:"+Global.isGooglePlayStoreInstall()+", GooglePlayService:"+Global.isGooglePlayServiceInstall();
		
		// Duration 1 is the value of Toast.LENGTH_LONG; the same text is also logged below.
		Toast.makeText(this, info, 1).show();
		setUpMapIfNeeded();
		Log.i(TAG, info);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		 // The handler was built on the main thread at construction, so this runs on the UI thread
		 // after 1000 ms; each resume schedules another run, so coming back to the screen stores
		 // another order.
		 handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG,"add order");
				HistoryListItem hli=new HistoryListItem();
				hli.setId("123460");
				hli.setOrderId(123470);
				hli.setType(2);
				hli.setPassengerPhoneNumber("13000000000");
				hli.setDescription(getResources().getString(R.string.demo_address)+"\n test \n TO: \n TIME:" );
				hli.setMdtId("115300");
				hli.setDriverId("12345678");
				hli.setCallLongitudeOn(64156260);
				hli.setCallLatitudeOn(-3765360);
				hli.setCallTime("20150407150000");
				
				hli.setDetailTime("20150407150200");
				Global.getInstance().setCurrentOrder(hli);
				// When nothing is pooled under "GPS", the get position is stored as 0,0.
				Data gpsObj = DataPools.getInstance().getData("GPS");
				if(gpsObj==null){
					hli.setGetLatitudeOn(0);
					hli.setGetLongitudeOn(0);
				}else{
					GPS gps=(GPS)gpsObj;
					// Scales the reading by 600000 and truncates toward zero through the long
					// cast, e.g. 1.5 becomes 900000 and -1.5 becomes -900000.
					hli.setGetLongitudeOn((long)(gps.getLongitude()*10000*60));
					hli.setGetLatitudeOn((long)(gps.getLatitude()*10000*60));
				}
				hli.setGetTime(format.format(new Date()));
				System.out.println("time="+hli.getGetTime()+", "+format.format(new Date()));
				Global.getInstance().setCurrentOrder(hli);
				
				System.out.println("time 1="+hli.getGetTime()+", "+format.format(new Date()));
				HistoryOrderDao dao=new HistoryOrderDao(AppApplication.getApplication());
				// The DAO is built on the application context rather than on this activity.
				dao.addOrder(hli);
				Geocoder gc = new Geocoder(getBaseContext());
				try {
					
					// Asks for at most five matches; only IOException is caught, and each match is
					// just printed.
					List<Address> list = gc.getFromLocationName("air", 5);
					for (Address address : list) {
						System.out.println("address:"+address.toString());
					}
				
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				
			}
		}, 1000);
	
	}
	 private void mark() {
	        // Both markers sit at fixed coordinates; only the first can be dragged by the user.
	        mMap.addMarker(new MarkerOptions()
	                .position(new LatLng(10, 10))
	                .title("Hello world").draggable(true));
	        mMap.addMarker(new MarkerOptions()
	        .position(new LatLng(30, 30))
	        .title("Hello"));
	           
	    }
	    private void setUpMapIfNeeded() {
	        // Do a null check to confirm that we have not already instantiated the map.
	        if (mMap == null) {
	            // Try to obtain the map from the SupportMapFragment.
	            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1))
	                    .getMap();
	            // Check if we were successful in obtaining the map.
	            if (mMap != null) {
	            	mark();     
	            }
	        }
 		}
	    @Override
	    protected void setHandler() {
	    	// The handler field below is initialised at construction, so it is already set
	    	// whenever this registration runs.
	    	AppApplication.getApplication().setCurrentHandler(handler);
	    }
	    private Handler handler=new Handler();

		public void main(View v){
			// Opens MainActivityGoogle through the base class helper that takes an activity class;
			// the View parameter is not read.
			startActivity(MainActivityGoogle.class);
		}
	
}
