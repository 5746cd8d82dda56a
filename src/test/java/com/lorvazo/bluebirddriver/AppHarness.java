package com.lorvazo.bluebirddriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.data.UserInfo;

import standin.Backend;
import standin.Gateway;

/**
 * Test help: the backend and gateway stand-ins on free ports with the app pointed at them, and
 * ways to drive the app's screens. The app keeps its state in singletons, as on a device, so a
 * test class drives one app run.
 */
public class AppHarness extends org.junit.rules.ExternalResource {

	private final String latestVersion;
	public Backend backend;
	/** the main screen of loggedInMainScreen */
	public org.robolectric.android.controller.ActivityController<MainActivityGoogle> main;
	public Gateway gateway;

	public AppHarness(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	@Override
	protected void before() throws Exception {
		backend = new Backend(latestVersion);
		gateway = new Gateway(backend);
		gateway.start(0);
		backend.gatewayPort = gateway.getPort();
		backend.start(0);
		String base = "http://127.0.0.1:" + backend.getPort();
		Config.getInstance().getConfigMapping().put("user_account", base);
		Config.getInstance().getConfigMapping().put("service_info", base);
	}

	@Override
	protected void after() {
		try {
			gateway.stop();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		backend.stop();
	}

	/** Runs the main looper until the condition holds, at most the given seconds. */
	public static void waitFor(String what, int seconds, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** The next activity the app starts, within the given seconds. */
	public static Intent nextActivity(int seconds) throws Exception {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", seconds, () -> {
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A driver account on the backend. */
	public void registeredAccount(String workId, String password) throws Exception {
		java.util.Map<String, String> account = new java.util.HashMap<String, String>();
		account.put("mphone", workId);
		account.put("device_num", password);
		account.put("name", "");
		account.put("company", "");
		account.put("vehicle", "");
		new com.lorvazo.android.sc.driver.DriverAccountServiceClient("http://127.0.0.1:" + backend.getPort(), Backend.API_KEY).driverRegist(account);
	}

	/** A registered driver with the registration saved, logged in on the main screen. */
	public MainActivityGoogle loggedInMainScreen(String workId, String password) throws Exception {
		registeredAccount(workId, password);
		RuntimeEnvironment.getApplication().getSharedPreferences("BlueBirdDriver", 0).edit().putBoolean("register", true)
				.putString("phoneNumber", workId).putString("password", password).commit();
		UserInfo.getInstance().setDriverId(workId);
		UserInfo.getInstance().setPassword(password);
		main = Robolectric.buildActivity(MainActivityGoogle.class).setup();
		waitFor("the gateway login", 20, () -> Global.getInstance().isLogin() && connected(workId));
		return main.get();
	}

	public boolean connected(String workId) {
		try {
			return gateway.command("drivers").contains(workId);
		} catch (Exception e) {
			return false;
		}
	}
}
