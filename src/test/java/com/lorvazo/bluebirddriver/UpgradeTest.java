/*
 * Builds a partly downloaded APK on external storage, records it in the download cache, then
 * drives the registration screen under Robolectric until the upgrade dialog appears and its
 * positive button is pressed. It then checks the installer intent, the start offset the backend
 * served from, and the finished file. The harness rule, built with "1.0.10", supplies the backend
 * whose port goes into the cached URL. The cache row is written before the activity starts, so it
 * is already stored when the download begins after the dialog.
 */
package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.click;
import static com.lorvazo.bluebirddriver.AppHarness.nextActivity;
import static com.lorvazo.bluebirddriver.AppHarness.type;
import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lorvazo.android.util.HttpDownloadResult;
import com.lorvazo.bluebirddriver.activity.RegisterActivity;
import com.lorvazo.bluebirddriver.database.HTTPDownloadCacheDAO;

import standin.Backend;

/**
 * An older app is offered the upgrade by the verification call (the gateway's 0x9C05 in
 * LoginTest); the APK download resumes from its cached offset and goes to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Rule
	public AppHarness harness = new AppHarness("1.0.10");

	static AlertDialog upgradeDialog() throws Exception {
		// Polls until the latest alert dialog exists and is showing. Its message must contain
		// 1.0.10, the version in the APK name the test downloads.
		waitFor("the upgrade dialog", 15, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.10"));
		return dialog;
	}

	@Test
	public void tooOldVerificationLeadsToResumedDownloadAndInstaller() throws Exception {
		String name = "bluebirddriver-1.0.10.apk";
		byte[] apk = Backend.apk(name);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream part = new FileOutputStream(file);
		// Only the first 1000 bytes are written, so the file on disk is an incomplete download
		// that matches the cached offset set below.
		part.write(apk, 0, 1000);
		part.close();
		HttpDownloadResult cached = new HttpDownloadResult();
		cached.setUrl(new URL("http://127.0.0.1:" + harness.backend.getPort() + "/download/" + name));
		cached.setFile(file.getPath());
		cached.setOffset(1000);
		cached.setState(2);
		new HTTPDownloadCacheDAO(RuntimeEnvironment.getApplication()).addOrUpdateCache(cached);

		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_phone_number, "0812345");
		type(a, R.id.register_password, "secret");
		click(a, R.id.register_get_verification_code);
		upgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = nextActivity(20);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The backend saw a request starting at byte 1000, not 0, so the client resumed from the
		// cache entry instead of starting over.
		assertEquals(1000, harness.backend.lastDownloadFrom);
		// The whole APK is on disk, so the remaining bytes were appended after the first 1000
		// written above.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Runs the work still posted to the main looper, such as closing the progress dialog,
		// before the notification is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// the progress dialog closed by the finished download leaves no "downloading" notice
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(2));
	}
}
