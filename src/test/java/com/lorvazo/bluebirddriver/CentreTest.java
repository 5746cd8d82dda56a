/*
 * Runs one logged-in session in which the gateway pushes centre commands and the test watches the
 * main screen react. It covers the MDT icon and its toast, the phone list with dialling and the
 * query overlay service, and an order sync with engage and navigation. It ends with "refresh job"
 * from the menu and a logout sent by the centre. overlays reads the views added through the window
 * manager's shadow, and mdtIcon reads the resource id the icon's background was created from. Each
 * step waits on the state the previous one left.
 */
package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.click;
import static com.lorvazo.bluebirddriver.AppHarness.nextActivity;
import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.activity.MenuActivity;
import com.lorvazo.bluebirddriver.database.CenterPhoneListDAO;
import com.lorvazo.bluebirddriver.service.QuerylistViewService;
import com.lorvazo.bluebirddriver.util.Autoadd;

import standin.Gateway;

/**
 * What the centre pushes to a logged-in driver: MDT status, the centre phone list with the
 * query overlay, the order sync and "refresh job", and logout from the centre.
 */
@RunWith(RobolectricTestRunner.class)
public class CentreTest {

	@Rule
	public AppHarness harness = new AppHarness("1.0.9");

	/**
	 * Lists every view currently added through the window manager, including the activities' own
	 * windows.
	 */
	private static java.util.List<View> overlays(WindowManager windows) {
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
	}

	/**
	 * Compares resource ids rather than drawables, so the checks can name R.drawable constants.
	 */
	private static int mdtIcon(MainActivityGoogle main) {
		return shadowOf(((ImageView) main.findViewById(R.id.iv_mdt_status)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void centreMessagesReachTheMainScreen() throws Exception {
		MainActivityGoogle main = harness.loggedInMainScreen("0812345", "secret");

		// MDT status
		waitFor("the online icon", 5, () -> mdtIcon(main) == R.drawable.mdt_online_green);
		// "mdt 1" turns the icon red; a click then shows the offline toast.
		harness.gateway.command("mdt 1");
		waitFor("the offline icon", 5, () -> mdtIcon(main) == R.drawable.mdt_offline_red);
		click(main, R.id.iv_mdt_status);
		assertEquals(main.getString(R.string.msg_mdt_offline), ShadowToast.getTextOfLatestToast());

		// The centre phone list: the list from login, then a new one; stored, shown, dialled
		ListView list = (ListView) main.findViewById(R.id.listview);
		// Two entries arrive with login; "phones" sends three name:number pairs, which replace
		// them in the order given, so row 1 holds 0212222.
		waitFor("the phone list", 5, () -> list.getAdapter().getCount() == 2);
		harness.gateway.command("phones Dispatch:0211111, Help:0212222, Night:0213333");
		waitFor("the new phone list", 5, () -> list.getAdapter().getCount() == 3);
		assertEquals("0212222", new CenterPhoneListDAO(main).queryAdapterList().get(1).get("phone"));
		// Clicking row 0 starts ACTION_CALL with that row's number as a tel: URI.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent call = nextActivity(5);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0211111", call.getData().toString());

		// Drains earlier started services, so the next one read is the one the query button
		// starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		click(main, R.id.btn_query);
		assertEquals(QuerylistViewService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// The window count before the overlay; each create must add exactly one view at that index
		// and destroy must remove it, checked twice so a second create after a destroy also works.
		int screens = overlays(windows).size();
		for (int i = 0; i < 2; i++) {
			ServiceController<QuerylistViewService> overlay = Robolectric.buildService(QuerylistViewService.class).create();
			assertEquals(screens + 1, overlays(windows).size());
			View root = overlays(windows).get(screens);
			assertEquals(3, ((ListView) root.findViewById(R.id.mlistview)).getAdapter().getCount());
			overlay.destroy();
			assertEquals(screens, overlays(windows).size());
		}

		// The driver's order as the gateway keeps it comes back with the sync
		Gateway.Order order = new Gateway.Order();
		order.id = 4711;
		order.type = 1;
		order.state = Gateway.VACANT;
		order.lat = -6.1754;
		order.lon = 106.8272;
		order.phone = "0877001";
		order.description = "Monas|south gate";
		order.callTime = order.sendTime = Gateway.bcdTime(new Date());
		order.driverId = "0812345";
		// a drop-off point without its name
		order.destLat = -6.2444;
		order.destLon = 106.8004;
		harness.gateway.orders.put(order.id, order);
		Location here = new Location("gps");
		here.setLatitude(-6.2);
		here.setLongitude(106.8166);
		// The location is set before the sync, so the app records it as the pickup point, checked
		// at the longitude below.
		Global.getInstance().setLocation(here);
		// "mdt 0" brings the icon back to green, which the wait after the sync checks.
		harness.gateway.command("mdt 0");
		harness.gateway.command("sync");
		// Waits for both the current order and the visible detail panel, since the panel may show
		// after the order is set.
		waitFor("the synced order", 10, () -> Global.getInstance().getCurrentOrder() != null
				&& Global.getInstance().getCurrentOrder().getOrderId() == 4711 && main.findViewById(R.id.main_detail).getVisibility() == View.VISIBLE);
		waitFor("the online icon", 5, () -> mdtIcon(main) == R.drawable.mdt_online_green);
		// where the driver took it, in the order's own 1/600000 degree
		assertEquals((long) (106.8166 * 10000 * 60), Global.getInstance().getCurrentOrder().getGetLongitudeOn());
		// engaged: the drop-off point is kept for destination navigation, though it has no name
		harness.gateway.command("engage 4711");
		waitFor("the engaged order", 10, () -> main.getSharedPreferences("deslonglati", 0).getLong("Orderid", 0) == 4711);
		// The latitude is stored as a long in 1/600000 degree, so -6.2444 is about -3746640 and is
		// divided back before comparing within 1e-4.
		assertEquals(-6.2444, main.getSharedPreferences("deslonglati", 0).getLong("Debuslatitude", 0) / 600000.0, 1e-4);
		// an entered address the geocoder does not know: no navigation, and the driver is told
		new Autoadd().setAuto("Jalan Tidak Ada 99");
		click(main, R.id.btn_input_navigation);
		assertEquals(main.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());

		// The gateway counts the frames it receives by message id; "refresh job" must add exactly
		// one 0x1C06 and close the menu.
		int queries = harness.gateway.received.get(0x1C06);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.menu_refresh_job);
		waitFor("refresh job", 5, () -> harness.gateway.received.get(0x1C06) == queries + 1);
		assertTrue(menu.isFinishing());

		// logout from the centre: back to registration
		harness.gateway.command("logout 0");
		// Logout holds only when all four hold: the gateway no longer lists the driver, the app is
		// logged out, the "register" flag is false (the default true makes a missing key fail),
		// and the main screen is finishing.
		waitFor("the logout", 10, () -> !harness.connected("0812345") && !Global.getInstance().isLogin()
				&& !RuntimeEnvironment.getApplication().getSharedPreferences("BlueBirdDriver", 0).getBoolean("register", true)
				&& main.isFinishing());
	}
}
