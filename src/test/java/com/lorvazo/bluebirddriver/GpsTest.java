package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lorvazo.android.pool.data.DataPools;
import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.activity.MenuActivity;
import com.lorvazo.bluebirddriver.data.GPS;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.receiver.GpsProviderChangedReceiver;
import com.lorvazo.bluebirddriver.util.HttpConnectionUtil;

/**
 * After a provider change, a location from LocationManager reaches GpsReporter, GPSHandler
 * and the current position; the GPS data request 0x1C02 and its 0x9C02 answer, then the stop
 * 0x1C03.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

	@Rule
	public AppHarness harness = new AppHarness("1.0.9");

	@Test
	public void locationReachesTheCurrentPosition() throws Exception {
		LocationManager locations = (LocationManager) AppApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		harness.registeredAccount("0812345", "secret");
		UserInfo.getInstance().setDriverId("0812345");
		UserInfo.getInstance().setPassword("secret");
		Robolectric.buildActivity(MenuActivity.class).setup();
		HttpConnectionUtil.getInstance().login();
		// getOrDefault with 0 keeps an id that was never received from unboxing a null into the
		// comparison.
		waitFor("the GPS data request", 15, () -> harness.gateway.received.getOrDefault(0x1C02, 0) >= 1);

		// a provider change registers the app's GPS listener
		AppApplication.getApplication().sendBroadcast(new Intent(GpsProviderChangedReceiver.PROVIDERS_CHANGED));
		waitFor("the GPS listener", 5, () -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-6.2);
		fix.setLongitude(106.8);
		fix.setSpeed(10);
		fix.setBearing(90);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);

		// The pool entry stays null until the fix is handled, so it is polled before the cast.
		waitFor("the position", 10, () -> DataPools.getInstance().getData("GPS") != null);
		GPS gps = (GPS) DataPools.getInstance().getData("GPS");
		assertEquals(-6.2, gps.getLatitude(), 1e-4);
		assertEquals(106.8, gps.getLongitude(), 1e-4);
		// 10 m/s is 36 km/h
		assertEquals(36.0, gps.getSpeed(), 0.1);
		waitFor("the GPS data stop", 10, () -> harness.gateway.received.getOrDefault(0x1C03, 0) >= 1);

		// the main screen, created and resumed with GPS running, does not start it again
		Global.getInstance().setLogin(true);
		Robolectric.buildActivity(MainActivityGoogle.class).setup();
		// Runs the work the main screen posted to the main looper, so any broadcast it sends is
		// recorded before counting.
		shadowOf(Looper.getMainLooper()).idle();
		int starts = 0;
		// Every broadcast sent through the application is listed, including the one this test sent
		// above, so a count of exactly 1 means the screen added none.
		for (Intent sent : shadowOf(AppApplication.getApplication()).getBroadcastIntents()) {
			if (GpsProviderChangedReceiver.PROVIDERS_CHANGED.equals(sent.getAction())) {
				starts++;
			}
		}
		assertEquals(1, starts);
	}
}
