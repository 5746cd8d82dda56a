package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.click;
import static com.lorvazo.bluebirddriver.AppHarness.nextActivity;
import static com.lorvazo.bluebirddriver.AppHarness.text;
import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;

import com.lorvazo.bluebirddriver.activity.BidtestActivity;
import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;
import com.lorvazo.bluebirddriver.handler.ConciseHandler;
import com.lorvazo.bluebirddriver.handler.ModifyDes_9C10_Handler;
import com.lorvazo.bluebirddriver.handler.OrderDetailHandler;
import com.lorvazo.bluebirddriver.handler.QueryCenterPhoneListHandler;
import com.lorvazo.bluebirddriver.handler.QueryOrderHandler;
import com.lorvazo.bluebirddriver.util.BidQueueUtil;

import standin.Gateway;

/**
 * Broadcast and bid with a queued dispatch, the order on the main screen, the trip:
 * destination, engaged with the e-pay passcode, fare, back to vacant.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

	@Rule
	public AppHarness harness = new AppHarness("1.0.9");

	private int received(int id) {
		return harness.gateway.received.getOrDefault(id, 0);
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void broadcastBidDetailAndTrip() throws Exception {
		MainActivityGoogle main = harness.loggedInMainScreen("0812345", "secret");
		Location here = new Location("gps");
		here.setLatitude(-6.2);
		here.setLongitude(106.8166);
		Global.getInstance().setLocation(here);
		// no screen in front, as with the app in the background
		AppApplication.getApplication().setCurrentActivity(null);

		// The popup with time, description and e-pay label; a dispatch queued behind it
		harness.gateway.command("order 601 1 -6.2 106.82 1 0811 Grand Indonesia lobby");
		Intent popup = nextActivity(10);
		assertEquals(BidtestActivity.class.getName(), popup.getComponent().getClassName());
		harness.main.pause();
		BidtestActivity bid = Robolectric.buildActivity(BidtestActivity.class, popup).setup().get();
		assertTrue(text(bid, R.id.EditText2).endsWith("Grand Indonesia lobby"));
		assertTrue(text(bid, R.id.EditText1).startsWith(bid.getString(R.string.wanted_time_date)));
		assertTrue(visible(bid, R.id.tv_epay));
		assertEquals(bid.getString(R.string.epay), text(bid, R.id.tv_epay));
		harness.gateway.command("order 602 2 -6.17 106.86 1 0822 Monas north");
		waitFor("the queued dispatch", 10, () -> !BidQueueUtil.getInstance().empty());

		// another driver took 601: the bid is lost and the queued dispatch is shown
		Gateway.Order taken = harness.gateway.orders.get(601L);
		taken.state = Gateway.VACANT;
		taken.driverId = "0899";
		click(bid, R.id.buttonsend);
		assertTrue(text(bid, R.id.EditText2).endsWith("Monas north"));
		waitFor("the bid", 5, () -> received(0x1C0C) == 1);

		// accepting the dispatch answers 0x1C14, not a bid, and goes back to the main screen
		while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
		}
		click(bid, R.id.buttonsend);
		Intent back = nextActivity(5);
		assertEquals(MainActivityGoogle.class.getName(), back.getComponent().getClassName());
		waitFor("the assignment", 10, () -> received(0x1C14) == 1 && bid.isFinishing());
		assertEquals(1, received(0x1C0C));
		harness.main.newIntent(back).resume();

		// The detail 0x9C01 becomes the current order on the main screen and is confirmed
		waitFor("the current order", 15, () -> Global.getInstance().getCurrentOrder() != null && visible(main, R.id.main_detail));
		assertEquals(602, Global.getInstance().getCurrentOrder().getOrderId());
		// where the driver took it, in the order's own 1/600000 degree
		assertEquals((long) (106.8166 * 10000 * 60), Global.getInstance().getCurrentOrder().getGetLongitudeOn());
		waitFor("the confirmation", 5, () -> received(0x1C01) == 1);
		while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
		}
		click(main, R.id.btn_main_call);
		Intent call = nextActivity(5);
		assertEquals("tel:0822", call.getData().toString());
		click(main, R.id.btn_main_navigation);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// A new destination, then engaged: the destination panel and the passcode prompt
		harness.gateway.command("dest 602 -6.2444 106.8004 Blok M");
		String destination = main.getString(R.string.destn) + " : Blok M";
		waitFor("the destination", 10, () -> text(main, R.id.tv_detail3).equals(destination));
		harness.gateway.command("engage 602");
		waitFor("the engaged panel", 10, () -> visible(main, R.id.des_navigation) && visible(main, R.id.enage_passcode_extra));
		assertEquals(destination, text(main, R.id.tvdes_detail));
		// a destination changed while engaged is kept signed, as destination navigation reads it
		harness.gateway.command("dest 602 -6.1256 106.6559 Soekarno-Hatta");
		waitFor("the new destination", 10, () -> text(main, R.id.tvdes_detail).endsWith("Soekarno-Hatta"));
		assertEquals(-6.1256, main.getSharedPreferences("deslonglati", 0).getLong("Debuslatitude", 0) / 600000.0, 1e-4);
		assertEquals(106.6559, main.getSharedPreferences("deslonglati", 0).getLong("Debuslongitude", 0) / 600000.0, 1e-4);

		click(main, R.id.btn_enage_passcode);
		AlertDialog passcode = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) passcode.findViewById(R.id.passcode_view)).setText("02");
		passcode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the passcode result", 10, () -> received(0x1C12) == 1 && harness.gateway.orders.get(602L).passcode == 1);
		waitFor("the passcode panel to close", 5, () -> !visible(main, R.id.enage_passcode_extra));

		harness.gateway.command("fare 602 25000 5000");
		waitFor("the fare dialog", 10, () -> ShadowAlertDialog.getLatestAlertDialog() != passcode && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		waitFor("the stored fare", 10, () -> {
			for (HistoryListItem item : new HistoryOrderDao(main).queryOrders("0812345")) {
				if (item.getOrderId() == 602 && item.getFare() == 25000 && item.getExtraFare() == 5000) {
					return true;
				}
			}
			return false;
		});
		harness.gateway.command("vacant 602");
		waitFor("the destination panel to close", 10, () -> !visible(main, R.id.des_navigation));
	}

	@Test
	public void negativeCoordinatesWithALowZeroByte() {
		// 0xFFFFFF00 is -256: the low byte of 0 borrows from the one above it
		assertEquals(256, ConciseHandler.regainValue(0xFFFFFF00L));
		assertEquals(256, OrderDetailHandler.regainValue(0xFFFFFF00L));
		assertEquals(256, QueryOrderHandler.regainValue(0xFFFFFF00L));
		assertEquals(256, QueryCenterPhoneListHandler.regainValue(0xFFFFFF00L));
		assertEquals(65536, ModifyDes_9C10_Handler.regainValue(0xFFFF0000L));
	}
}
