package com.lorvazo.bluebirddriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.util.Log;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.listener.GPSListener;

public class GpsProviderChangedReceiver extends BroadcastReceiver {
	private static final String TAG = "GpsProviderChangedReceiver";
	public static final String PROVIDERS_CHANGED = "com.lorvazo.bluebirddriver.PROVIDERS_CHANGED";
	private static GPSListener listener = null;
	
	public static boolean isStarted() {
		return AppApplication.getGpsListener() != null;
	}
	
	private Criteria getCriteria(){
		Criteria criteria = new Criteria();
		// set criteria according to your own app feature
		
		//Accuracy, Constants.ACCURACY_FINE for fine accuracy; ACCURACY_COARSE for coarse accuracy
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		
		//altitude required
		criteria.setAltitudeRequired(true);

		//Direction info required
		criteria.setBearingRequired(true);
		//direction accuracy, ACCURACY_HIGH(high), ACCURACY_MEDIUM(medium), ACCURACY_LOW(low)
		criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);

		//speed?
		criteria.setSpeedRequired(true);
		//speed accuracy,ACCURACY_HIGH(high),ACCURACY_MEDIUM(medium),ACCURACY_LOW(low)
		criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);

		//is cost required?
		criteria.setCostAllowed(false);
		
		//power requirement,Constants.NO_REQUIREMENT(no power requirement),Constants.POWER_LOW(POWER_LOW), Constants.POWER_MEDIUM(POWER_MEDIUM), Constants.POWER_HIGH(POWER_HIGH)
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		
		criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
		criteria.setVerticalAccuracy(Criteria.ACCURACY_MEDIUM);
		return criteria;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		Log.i(TAG, "action=" + intent.getAction() + ", provider=" + intent.toString());
		AppApplication.getApplication().useAndroidGpsFrameworks();
	}
}
