/*
 * Checks the stored order history for one driver. HistoryOrderDao receives 41 orders plus a re-add
 * of the last one, and the query must return 40 rows, newest first, with the re-added order
 * updated in place. The natural sort of HistoryListItem is checked separately with a missing call
 * time. HistoryActivity must then list the same 40 rows and route its two row buttons: destination
 * navigation with no destination shows a toast, and pickup navigation, confirmed in a dialog,
 * starts Google Maps.
 */
package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.view.View;
import android.widget.ListView;

import com.lorvazo.bluebirddriver.activity.HistoryActivity;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;

/**
 * The driver's stored orders, newest first and capped, with navigation per row.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Coordinates are in 1/600000 degree, so every order's pickup is -3702000 / 600000 = -6.17 and
	 * 64116000 / 600000 = 106.86, the daddr expected at the end.
	 */
	private static HistoryListItem order(long id, int state, String callTime, String destination) {
		HistoryListItem o = new HistoryListItem();
		o.setId(String.valueOf(id));
		o.setOrderId((int) id);
		o.setType(1);
		o.setDriverId("0812345");
		o.setOrderState(state);
		o.setDescription("Pickup " + id);
		o.setCallTime(callTime);
		o.setCallLatitudeOn(-3702000);
		o.setCallLongitudeOn(64116000);
		o.setDesDescription(destination);
		return o;
	}

	@Test
	public void listsTheDriversOrdersNewestFirstAndNavigates() throws Exception {
		UserInfo.getInstance().setDriverId("0812345");
		HistoryOrderDao dao = new HistoryOrderDao(RuntimeEnvironment.getApplication());
		// Ids 900 to 940 get call times that rise with i. That is one more than the 40 rows the
		// query returns, so order 900 drops out.
		for (int i = 0; i < 41; i++) {
			dao.addOrder(order(900 + i, 0, String.valueOf(20261201080000L + i), ""));
		}
		// the same order again: its state changes, no second row
		dao.addOrder(order(940, 1, "20261201080040", ""));
		List<HistoryListItem> stored = dao.queryOrders("0812345");
		assertEquals(40, stored.size());
		assertEquals(940, stored.get(0).getOrderId());
		assertEquals(1, stored.get(0).getOrderState());
		// an order without a call time sorts after the timed ones
		List<HistoryListItem> mixed = new ArrayList<HistoryListItem>(Arrays.asList(order(1, 0, "20261201080000", ""),
				order(2, 0, null, ""), order(3, 0, "20261201090000", "")));
		// The expected order is 3, 1, 2: the later call time first and the null call time last.
		Collections.sort(mixed);
		assertEquals(Arrays.asList(3L, 1L, 2L), Arrays.asList(mixed.get(0).getOrderId(), mixed.get(1).getOrderId(), mixed.get(2).getOrderId()));

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_history_list);
		assertEquals(40, list.getAdapter().getCount());
		// A null convert view makes the adapter build row 0 afresh.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Pickup 940", ((android.widget.TextView) newest.findViewById(R.id.tv_content)).getText().toString());

		// no destination: a toast; pickup with Google Maps installed and a position known
		newest.findViewById(R.id.btn_desnavi).performClick();
		assertEquals(history.getString(R.string.no_des), ShadowToast.getTextOfLatestToast());
		PackageInfo maps = new PackageInfo();
		maps.packageName = Global.PACKAGENAME_GOOGLE_MAPS;
		// Registering the Maps package lets the app find it installed.
		shadowOf(history.getPackageManager()).installPackage(maps);
		Location here = new Location("gps");
		here.setLatitude(-6.2);
		here.setLongitude(106.8);
		Global.getInstance().setLocation(here);
		newest.findViewById(R.id.btn_navi).performClick();
		// The pickup click shows a dialog, and the Maps intent checked below follows its positive
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent navigate = nextActivity(5);
		assertEquals(Global.PACKAGENAME_GOOGLE_MAPS, navigate.getComponent().getPackageName());
		// The data string is the failure message, so a mismatch prints the whole URI.
		assertTrue(navigate.getDataString(), navigate.getDataString().contains("daddr=-6.17,106.86"));
	}
}
