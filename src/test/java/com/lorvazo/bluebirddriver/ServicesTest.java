/*
 * Covers two services and the map demo. BidnotificationService must post its background
 * notification. Navigation to Google Maps with a current order must start FloatViewService, whose
 * CALL view is found in the windows the shadow window manager holds. That view dials the order's
 * passenger phone, and after clearOrder it starts nothing. MapTestActivity must show two markers
 * and store its demo order for driver 12345678 in HistoryOrderDao.
 */
package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.nextActivity;
import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lorvazo.bluebirddriver.activity.MapTestActivity;
import com.lorvazo.bluebirddriver.activity.MenuActivity;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;
import com.lorvazo.bluebirddriver.service.BidnotificationService;
import com.lorvazo.bluebirddriver.service.FloatViewService;

/**
 * The background notification and the floating call button over navigation; the map
 * test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Walks the view tree depth first and collects each TextView whose text equals the given
	 * string; contentEquals compares any CharSequence, so styled text also matches.
	 */
	private static void find(View v, String text, List<View> into) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			into.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), text, into);
			}
		}
	}

	@Test
	public void backgroundNotificationAndFloatingCall() throws Exception {
		Robolectric.buildService(BidnotificationService.class).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the id R.string.app_name.
		Notification n = shadowOf(notifications).getNotification(R.string.app_name);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.in_the_background), shadowOf(n).getContentText().toString());

		HistoryListItem order = new HistoryListItem();
		order.setOrderId(808);
		order.setDescription("Monas");
		order.setPassengerPhoneNumber("0877123");
		// The passenger phone of this current order is what CALL dials below.
		Global.getInstance().setCurrentOrder(order);
		Robolectric.buildActivity(MenuActivity.class).setup();
		Global.getInstance().navigationByGoogleMaps(-6.2, 106.8, -6.17, 106.82);
		assertEquals(Global.PACKAGENAME_GOOGLE_MAPS, nextActivity(5).getComponent().getPackageName());
		assertEquals(Global.PACKAGENAME_GOOGLE_MAPS, Global.getInstance().getNavigationMap());
		// Other services may have been started first, so the queue is read until the
		// FloatViewService intent comes up.
		Intent floating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!floating.getComponent().getClassName().equals(FloatViewService.class.getName())) {
			floating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}

		// The service is built with that intent, so any extras navigation put in it reach the
		// service.
		Robolectric.buildService(FloatViewService.class, floating).create().startCommand(0, 1);
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> calls = new ArrayList<View>();
		// The floating view is added through WindowManager rather than an activity, so it is
		// searched in the views that shadow holds.
		for (View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
			find(root, "CALL", calls);
		}
		assertEquals(1, calls.size());
		// the floating view listens for calls starting and ending, to hide and show itself
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(FloatViewService.EVENT_START_CALL)));
		calls.get(0).performClick();
		Intent call = nextActivity(5);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0877123", call.getDataString());

		// navigation without a current order (from History, or after engaged): CALL dials nobody
		Global.getInstance().clearOrder();
		calls.get(0).performClick();
		// null means the second click started no activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void mapTestShowsTwoMarkersAndStoresTheDemoOrder() throws Exception {
		MapTestActivity test = Robolectric.buildActivity(MapTestActivity.class).setup().get();
		GoogleMap map = ((SupportMapFragment) test.getSupportFragmentManager().findFragmentById(R.id.map1)).getMap();
		// This is checked right after setup, so both markers must exist once the activity is
		// resumed.
		assertEquals(2, map.getMarkers().size());
		// The demo order is polled because it may be set after setup returns; 123470 is the id the
		// screen gives it.
		waitFor("the demo order", 5, () -> Global.getInstance().getCurrentOrder() != null && Global.getInstance().getCurrentOrder().getOrderId() == 123470);
		assertTrue(Global.getInstance().getCurrentOrder().getDescription().startsWith(test.getString(R.string.demo_address)));
		// Exactly one stored row for 12345678 means the demo order was written once.
		assertEquals(1, new HistoryOrderDao(test).queryOrders("12345678").size());
	}
}
