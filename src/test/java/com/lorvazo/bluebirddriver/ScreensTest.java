/*
 * Runs three screens after a full login. On SettingActivity, each blank or mismatched field must
 * show its error at once. A valid phone or password change is answered through the gateway and
 * must appear both on screen and in the backend account. AboutActivity must show
 * SoftwareVersionManager.VERSION and send one more 0x1C04 when its upgrade view is clicked.
 * MenuActivity must flip the TTS switch and open history, settings and about from its rows.
 */
package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.click;
import static com.lorvazo.bluebirddriver.AppHarness.nextActivity;
import static com.lorvazo.bluebirddriver.AppHarness.text;
import static com.lorvazo.bluebirddriver.AppHarness.type;
import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;

import com.lorvazo.bluebirddriver.activity.AboutActivity;
import com.lorvazo.bluebirddriver.activity.HistoryActivity;
import com.lorvazo.bluebirddriver.activity.MenuActivity;
import com.lorvazo.bluebirddriver.activity.SettingActivity;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.util.SoftwareVersionManager;
import com.lorvazo.bluebirddriver.view.SwitchButton;

/**
 * Settings: phone and password changes answered by the gateway, blank and mismatched fields
 * refused; about: the version and the upgrade request; the menu with its TTS row.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Rule
	public AppHarness harness = new AppHarness("1.0.9");

	/**
	 * A message view that is not visible reads as "", so leftover text in a hidden view never
	 * matches an expected message.
	 */
	private static String result(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE ? text(a, id) : "";
	}

	@Test
	public void settingsAboutAndMenu() throws Exception {
		harness.loggedInMainScreen("0812345", "secret");

		// An app-wide event does not show a settings error
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A message with what 0 carrying that event name goes to the app's current handler before
		// any click, so the next assertion shows that msg1 holds only the blank-phone error.
		AppApplication.getApplication().getCurrentHandler().obtainMessage(0, "EVENT_GPS_DATA").sendToTarget();
		click(settings, R.id.btn_submit);
		assertEquals(settings.getString(R.string.error_phone_is_null), result(settings, R.id.tv_result_msg1));
		type(settings, R.id.et_update_phone_number, "08129999");
		click(settings, R.id.btn_submit);
		// The phone answer arrives from the gateway after the click returns, so it is polled.
		waitFor("the phone answer", 10, () -> result(settings, R.id.tv_result_msg1).equals(settings.getString(R.string.response_update_phone)));
		assertEquals("08129999", text(settings, R.id.tv_cellphone));
		assertEquals("08129999", harness.backend.driverPhone("0812345"));

		click(settings, R.id.btn_change);
		assertEquals(settings.getString(R.string.error_password_is_null), result(settings, R.id.tv_result_msg2));
		type(settings, R.id.et_current_password, "wrong");
		type(settings, R.id.et_new_password, "newpw");
		type(settings, R.id.et_retype_password, "newpw");
		click(settings, R.id.btn_change);
		// The current password is checked before the two new ones, which still match here.
		assertEquals(settings.getString(R.string.error_current_password_wrong), result(settings, R.id.tv_result_msg2));
		type(settings, R.id.et_current_password, "secret");
		type(settings, R.id.et_retype_password, "other");
		click(settings, R.id.btn_change);
		assertEquals(settings.getString(R.string.error_two_password_not_equals), result(settings, R.id.tv_result_msg2));
		type(settings, R.id.et_retype_password, "newpw");
		click(settings, R.id.btn_change);
		waitFor("the password answer", 10, () -> result(settings, R.id.tv_result_msg2).equals(settings.getString(R.string.setting_tv_result_successfully)));
		assertEquals("newpw", harness.backend.driverPassword("0812345"));
		// the new password is kept: the next login sends it and the current-password check takes it
		assertEquals("newpw", UserInfo.getInstance().getPassword());
		// The new password now passes the current check, so the retype mismatch is what shows.
		type(settings, R.id.et_current_password, "newpw");
		type(settings, R.id.et_retype_password, "other");
		click(settings, R.id.btn_change);
		assertEquals(settings.getString(R.string.error_two_password_not_equals), result(settings, R.id.tv_result_msg2));

		// About
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.current_version) + SoftwareVersionManager.VERSION, text(about, R.id.tv_version_txt));
		// get is called without a default, so 0x1C04 must already be counted from login, or
		// unboxing the null fails.
		int versions = harness.gateway.received.get(0x1C04);
		// The upgrade view is the third child of the version text's parent, so a change to that
		// layout moves this lookup.
		View upgrade = ((android.view.ViewGroup) about.findViewById(R.id.tv_version_txt).getParent()).getChildAt(2);
		// performClick returns true only when a click listener is set.
		assertTrue(upgrade.performClick());
		waitFor("the upgrade request", 10, () -> harness.gateway.received.get(0x1C04) == versions + 1);

		// The TTS row switches the announcements; the rows open their screens
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertFalse(((SwitchButton) menu.findViewById(R.id.sb_tts)).isChecked());
		click(menu, R.id.menu_tts);
		assertTrue(Global.getInstance().getTtsSwitch());
		assertTrue(((SwitchButton) menu.findViewById(R.id.sb_tts)).isChecked());
		// Drains the started-activity queue so each nextActivity below sees only the intent its
		// row click started.
		while (org.robolectric.Shadows.shadowOf(menu.getApplication()).getNextStartedActivity() != null) {
		}
		click(menu, R.id.menu_history);
		assertEquals(HistoryActivity.class.getName(), nextActivity(5).getComponent().getClassName());
		click(menu, R.id.menu_setting);
		assertEquals(SettingActivity.class.getName(), nextActivity(5).getComponent().getClassName());
		click(menu, R.id.menu_about);
		assertEquals(AboutActivity.class.getName(), nextActivity(5).getComponent().getClassName());
	}
}
