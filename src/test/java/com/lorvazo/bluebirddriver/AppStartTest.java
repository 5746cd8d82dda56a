/*
 * Tests run under Robolectric with the app's own application class. One test checks what startup
 * has already built: the database tables, the "gateway" connection, the config addresses and the
 * route from a decoded pass-through frame to its event handler. The two splash tests share
 * splashLeadsTo, which starts WelcomeActivity and returns the first explicit screen it launches.
 * They differ only in whether the "BlueBirdDriver" preferences hold a saved registration before
 * the splash starts.
 */
package com.lorvazo.bluebirddriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.database.DBSchema;
import com.lorvazo.android.database.DatabaseInstance;
import com.lorvazo.android.database.Table;
import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.activity.RegisterActivity;
import com.lorvazo.bluebirddriver.activity.WelcomeActivity;
import com.lorvazo.bluebirddriver.connection.PassThroughParser;

/**
 * The app's start: its assets and the splash screen's way on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startLoadsEveryAsset() throws Exception {
		// Robolectric creates the application from the manifest before the test body runs, so
		// AppApplication's startup work is already done here.
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
		List<String> tables = new ArrayList<String>();
		for (Table t : DBSchema.getInstance().getAllTables()) {
			tables.add(t.getName());
		}
		// Both sides are compared as sets, so the order in which DBSchema lists its tables does
		// not matter, but any extra or missing table fails.
		assertEquals(java.util.Set.of("T_ORDER_DETAIL", "T_CENTER_PHONE_LIST", "T_DOWNLOAD_RESULT"), new java.util.HashSet<String>(tables));
		// rawQuery throws if T_ORDER_DETAIL lacks COL_FARE, so this proves the column was created;
		// the cursor is closed at once.
		DatabaseInstance.getInstance().getReadableDatabase().rawQuery("SELECT COL_FARE FROM T_ORDER_DETAIL", null).close();
		assertNotNull(Connections.getInstance().getConnections().get("gateway"));
		// No harness rewrites the config in this class, so the value is the one loaded at startup.
		assertEquals("http://127.0.0.1:8080", Config.getInstance().getConfigMapping().get("service_info"));

		// the pass-through protocol decodes a 0x9C18, and events.xml routes it to its handler
		Global.getInstance().setMdtStatus(0);
		// The message id is read from the first two bytes, high byte first: 0x9C then 0x18 gives
		// 0x9C18.
		Message mdt = PassThroughParser.getInstance().parse(new byte[] { (byte) 0x9C, 0x18, 1 }).get(0);
		assertEquals(0x9C18, mdt.getMessageId());
		EventPools.getInstance().broadcastEvent(mdt);
		// The handler does not run on the test thread, so this polls up to 50 times at 100 ms,
		// about 5 s; the status was reset to 0 first, so a 1 can only come from the handler.
		for (int i = 0; i < 50 && Global.getInstance().getMdtStatus() != 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, Global.getInstance().getMdtStatus());
	}

	/**
	 * Sleeps 1.2 s of real time, then runs the main looper's queued tasks, so what the splash
	 * scheduled can start its next screen.
	 */
	private static Intent splashLeadsTo() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// Intents without a component are drained and skipped; only an explicit screen counts.
			if (next.getComponent() != null) {
				return next;
			}
		}
		// Null when no explicit screen was started, which makes the callers' getComponent throw
		// and the test fail.
		return null;
	}

	@Test
	public void splashLeadsToRegistrationWithoutOne() throws Exception {
		assertEquals(RegisterActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
		// no Play Store on this device: the splash said so
		android.app.AlertDialog warning = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_play_store_not_installed),
				shadowOf(warning).getMessage().toString());
	}

	@Test
	public void splashLeadsToMainScreenWithSavedRegistration() throws Exception {
		// commit writes the saved registration synchronously, before the splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("BlueBirdDriver", 0).edit().putBoolean("register", true)
				.putString("phoneNumber", "0812345").putString("password", "pw").commit();
		assertEquals(MainActivityGoogle.class.getName(), splashLeadsTo().getComponent().getClassName());
		// The splash copies the saved phoneNumber into UserInfo as the driver id.
		assertEquals("0812345", com.lorvazo.bluebirddriver.data.UserInfo.getInstance().getDriverId());
	}
}
