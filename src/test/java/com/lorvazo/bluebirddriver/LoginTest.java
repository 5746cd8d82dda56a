package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.click;
import static com.lorvazo.bluebirddriver.AppHarness.text;
import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.connection.GatewayConnection;
import com.lorvazo.bluebirddriver.util.HttpConnectionUtil;

/**
 * Login over HTTP and the gateway with its four requests, the
 * heartbeat, the 90 s watchdog's re-login, and logout with its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public AppHarness harness = new AppHarness("1.0.10");

	private int received(int id) {
		return harness.gateway.received.getOrDefault(id, 0);
	}

	@Test
	public void loginHeartbeatWatchdogAndLogout() throws Exception {
		MainActivityGoogle main = harness.loggedInMainScreen("0812345", "secret");
		assertEquals(main.getString(R.string.logout), text(main, R.id.btn_logout));
		waitFor("the four requests", 10, () -> received(0x1C00) == 1 && received(0x1C06) == 1 && received(0x1C04) == 1 && received(0x1C08) == 1);
		// the gateway's 0x9C05 answer offers the newer version
		UpgradeTest.upgradeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		waitFor("a heartbeat", 40, () -> received(0x1C09) >= 1);

		// 90 s without a byte from the gateway: the watchdog logs in again, and the new
		// connection asks for the orders again
		int logins = received(0x1C06);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		waitFor("the re-login", 20, () -> received(0x1C06) == logins + 1 && GatewayConnection.getInstance().isConnected());
		UpgradeTest.upgradeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		click(main, R.id.btn_logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.logout_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the logout", 10, () -> !harness.connected("0812345") && !Global.getInstance().isLogin()
				&& !RuntimeEnvironment.getApplication().getSharedPreferences("BlueBirdDriver", 0).getBoolean("register", true));
		waitFor("the logout toast", 5, () -> main.getString(R.string.logout_user_operate).equals(ShadowToast.getTextOfLatestToast())
				|| main.getString(R.string.logout_successful).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("BlueBirdDriver", 0).getBoolean("register", true));

		// no service info: the login fails and no gateway is started
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Config.getInstance().getConfigMapping().put("service_info", "http://127.0.0.1:" + closed.getLocalPort());
		HttpConnectionUtil.getInstance().login();
		waitFor("the failed login", 10, () -> main.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Global.getInstance().isLogin());

		// a stop while the gateway is unreachable ends the retries: no link once it is back
		GatewayConnection.getInstance().setIpPort("127.0.0.1", closed.getLocalPort());
		GatewayConnection.getInstance().startConnect();
		Thread.sleep(1500);
		GatewayConnection.getInstance().stopConnect();
		ServerSocket back = new ServerSocket(closed.getLocalPort());
		back.setSoTimeout(3000);
		try {
			back.accept();
			fail("connected after stopConnect");
		} catch (SocketTimeoutException expected) {
		} finally {
			back.close();
		}
	}
}
