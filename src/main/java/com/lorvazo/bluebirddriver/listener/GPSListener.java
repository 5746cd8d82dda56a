/*
 * Receives location fixes and GPS engine events and forwards them to the GpsReporter singleton.
 * Every fix goes to updateLocation, and every GPS status event hands the most recently fetched
 * GpsStatus to updateGpsStatus. Provider status changes are only printed.
 */
package com.lorvazo.bluebirddriver.listener;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.lorvazo.bluebirddriver.util.GpsReporter;

public class GPSListener implements LocationListener, GpsStatus.Listener {
	private static final String TAG = "r600gps_GPSListener";
	private LocationManager locationManager = null;
	/**
	 * Last satellite snapshot; stays null until the first satellite-status event arrives.
	 */
	private GpsStatus gpsStatus = null;

	public GPSListener(LocationManager locationManager, String provider) {
		this.locationManager = locationManager;
	}

	@Override
	public void onLocationChanged(Location location) {

		Log.i(TAG, "onLocationChanged :" + location.toString());
		
		GpsReporter.getInstance().updateLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		// When the GPS is in service
		case LocationProvider.AVAILABLE:
			System.out.println("the current GPS status is available");
			break;
		// When the GPS is in temp unavailable
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			System.out.println("the current GPS status is temporarily unavailable");
			break;
		// When the GPS is out of service
		case LocationProvider.OUT_OF_SERVICE:
			System.out.println("the current GPS status is out of service");
			break;
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		// GPS starts to locate
		case GpsStatus.GPS_EVENT_STARTED:
			System.out.println("GPS_EVENT_STARTED");
			break;
		// GPS stops to locate
		case GpsStatus.GPS_EVENT_STOPPED:
			System.out.println("GPS_EVENT_STOPPED");
			break;
		// GPS obtains first fix
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			System.out.println("GPS_EVENT_FIRST_FIX");
			break;
		// Periodically report the satellite status
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// Only satellite-status events refresh the snapshot, using the LocationManager kept
			// from the constructor; started, stopped and first-fix events only log.
			gpsStatus = locationManager.getGpsStatus(null);
			break;
		}

		// Runs for every event, so the reporter receives the stored snapshot again, or null before
		// any satellite event, even when nothing was refreshed.
		GpsReporter.getInstance().updateGpsStatus(gpsStatus);
	}
}
