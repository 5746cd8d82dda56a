/*
 * Drives one logged-in app through three parts in order: a cancelled order's confirm screen that
 * gets its answer, one that gets none, and a server message shown while an order is current. Each
 * part puts an order in the gateway's order map and syncs it with currentOrder, then has the
 * gateway push a command. It picks up the screen this opens with next and checks the history
 * database with stateInHistory. Between parts the confirm screen is finished and the main screen
 * is paused and resumed, so each part starts with the main screen in front again.
 */
package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.click;
import static com.lorvazo.bluebirddriver.AppHarness.text;
import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.activity.OrderCancelConfirmActivity;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;

import standin.Gateway;

/**
 * A cancelled order's confirm screen, the sent and the failed confirmation, the order in
 * history as cancelled; a server message on the message screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelAndMessageTest {

	@Rule
	public AppHarness harness = new AppHarness("1.0.9");

	/**
	 * The order is assigned to driver "0812345", the id the test logs in with; call and send time
	 * are now, in the gateway's BCD form.
	 */
	private void currentOrder(MainActivityGoogle main, long id, String description) throws Exception {
		Gateway.Order order = new Gateway.Order();
		order.id = id;
		order.type = 1;
		order.state = Gateway.VACANT;
		order.lat = -6.1754;
		order.lon = 106.8272;
		order.phone = "0877001";
		order.description = description;
		order.callTime = order.sendTime = Gateway.bcdTime(new Date());
		order.driverId = "0812345";
		harness.gateway.orders.put(id, order);
		harness.gateway.command("sync");
		// Returns only once the app's current order carries this id, or fails after 10 s.
		waitFor("the current order", 10, () -> Global.getInstance().getCurrentOrder() != null && Global.getInstance().getCurrentOrder().getOrderId() == id);
	}

	/** The next screen of the given class the app starts. */
	private static Intent next(Class<?> cls) throws Exception {
		// A one-element array, since the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName(), 10, () -> {
			Intent i;
			// Drains the started-activity queue; intents of other classes taken here are gone for
			// later calls.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Reads driver "0812345"'s history; -1 means the order is absent, which differs from the state
	 * 1 the cancelled order must have.
	 */
	private int stateInHistory(MainActivityGoogle main, long id) {
		for (HistoryListItem item : new HistoryOrderDao(main).queryOrders("0812345")) {
			if (item.getOrderId() == id) {
				return item.getOrderState();
			}
		}
		return -1;
	}

	@Test
	public void cancelConfirmationAndServerMessage() throws Exception {
		MainActivityGoogle main = harness.loggedInMainScreen("0812345", "secret");

		// Sent; the alert plays the sound's own part of the package
		AssetFileDescriptor sound = main.getAssets().openFd("bidtest.mp3");
		// Media info is registered only under the key built from the asset's real start offset
		// with a 1000 ms duration, so isPlaying below holds when the player opened the sound at
		// that offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "bidtest.mp3@" + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("bidtest.mp3@" + sound.getStartOffset()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records each player created, so players.get(0) is the first one the alert made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		currentOrder(main, 701, "Monas south gate");
		harness.gateway.command("cancel 701");
		Activity confirm = Robolectric.buildActivity(OrderCancelConfirmActivity.class, next(OrderCancelConfirmActivity.class)).setup().get();
		// The message carries the offset to show which part of the package was expected.
		assertTrue("sound at " + sound.getStartOffset(), players.get(0).isPlaying());
		assertEquals(main.getString(R.string.cancel_job_confirm_title), text(confirm, R.id.tv_title));
		assertEquals("Monas south gate", text(confirm, R.id.tv_content));
		// The order is already stored in history as cancelled (state 1) before the driver
		// confirms.
		assertEquals(1, stateInHistory(main, 701));
		click(confirm, R.id.btn_ok);
		// The button shows the sending text right after the click, before any answer.
		assertEquals(main.getString(R.string.msg_sending), text(confirm, R.id.btn_ok));
		// The screen finishes when the gateway answers, and the gateway then holds the order as
		// CANCELLED.
		waitFor("the confirmation answer", 10, () -> confirm.isFinishing());
		assertEquals(Gateway.CANCELLED, harness.gateway.orders.get(701L).state);
		waitFor("the sent toast", 5, () -> main.getString(R.string.msg_send_ok).equals(ShadowToast.getTextOfLatestToast()));
		// recreated, as on rotation, after the order was finished and cleared: it still opens
		Robolectric.buildActivity(OrderCancelConfirmActivity.class, confirm.getIntent()).setup().get().finish();
		harness.main.pause().resume();

		// No answer within 10 s
		currentOrder(main, 702, "Blok M west");
		harness.gateway.command("cancel 702");
		Activity unanswered = Robolectric.buildActivity(OrderCancelConfirmActivity.class, next(OrderCancelConfirmActivity.class)).setup().get();
		// Removing the order before the click leaves the gateway nothing to answer, so the app's
		// own 10 s limit runs out inside the 15 s wait.
		harness.gateway.orders.remove(702L);
		click(unanswered, R.id.btn_ok);
		waitFor("send fail", 15, () -> text(unanswered, R.id.btn_ok).equals(main.getString(R.string.msg_send_fail)));
		// On failure the screen stays open and the button shows the fail text; the test closes it
		// itself.
		assertTrue(!unanswered.isFinishing());
		unanswered.finish();
		harness.main.pause().resume();

		// A server message with an order current: the message leaves it current and out of the cancelled ones
		currentOrder(main, 703, "Senayan gate 5");
		// The first word after "msg" becomes the title and the rest the content, as the two checks
		// below show.
		harness.gateway.command("msg Notice Road closed on Jalan Thamrin");
		Activity message = Robolectric.buildActivity(OrderCancelConfirmActivity.class, next(OrderCancelConfirmActivity.class)).setup().get();
		assertEquals("Notice", text(message, R.id.tv_title));
		assertEquals("Road closed on Jalan Thamrin", text(message, R.id.tv_content));
		// The message must not replace the current order or mark 703 as cancelled in history.
		assertEquals(703, Global.getInstance().getCurrentOrder().getOrderId());
		assertTrue(stateInHistory(main, 703) != 1);
		click(message, R.id.btn_ok);
		// OK on a message closes the screen at once, with no sending step.
		assertTrue(message.isFinishing());
	}
}
