/*
 * Exercises the two-step registration screens against the harness backend. The first test enters a
 * work id and password and follows the started intent into RegisterActivity2. There it is refused
 * once with a code that cannot match the real one, then uses the code kept by HttpConnectionUtil
 * and expects the main screen, the "register" preference and the stored password. The second test
 * checks the blank-field errors, which show at once, and the server errors, which errorAfter waits
 * for.
 */
package com.lorvazo.bluebirddriver;

import static com.lorvazo.bluebirddriver.AppHarness.click;
import static com.lorvazo.bluebirddriver.AppHarness.nextActivity;
import static com.lorvazo.bluebirddriver.AppHarness.text;
import static com.lorvazo.bluebirddriver.AppHarness.type;
import static com.lorvazo.bluebirddriver.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.activity.RegisterActivity;
import com.lorvazo.bluebirddriver.activity.RegisterActivity2;
import com.lorvazo.bluebirddriver.util.HttpConnectionUtil;

/**
 * Work id and password, verification code, registration, main screen; and the errors shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Rule
	public AppHarness harness = new AppHarness("1.0.9");

	/**
	 * Clearing the message first keeps the wait from passing on the previous error, so the method
	 * returns only the text this request set.
	 */
	private static String errorAfter(Activity a, String workId, String password) throws Exception {
		type(a, R.id.tv_error_msg, "");
		type(a, R.id.register_phone_number, workId);
		type(a, R.id.register_password, password);
		click(a, R.id.register_get_verification_code);
		waitFor("an error", 10, () -> text(a, R.id.tv_error_msg).length() > 0);
		return text(a, R.id.tv_error_msg);
	}

	@Test
	public void registersWithTheVerificationCode() throws Exception {
		Activity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(step1, R.id.register_phone_number, "0812345");
		type(step1, R.id.register_password, "secret");
		click(step1, R.id.register_get_verification_code);
		Intent toStep2 = nextActivity(10);
		assertEquals(RegisterActivity2.class.getName(), toStep2.getComponent().getClassName());

		Activity step2 = Robolectric.buildActivity(RegisterActivity2.class, toStep2).setup().get();
		// Picks "1" when the real code is "000000" and "000000" otherwise, so the typed code never
		// matches.
		type(step2, R.id.register_verification_code, "000000".equals(HttpConnectionUtil.getInstance().getVerificationCode()) ? "1" : "000000");
		click(step2, R.id.register);
		assertEquals(step2.getString(R.string.verification_code_error), text(step2, R.id.tv_error_msg));

		type(step2, R.id.register_verification_code, HttpConnectionUtil.getInstance().getVerificationCode());
		click(step2, R.id.register);
		assertEquals(MainActivityGoogle.class.getName(), nextActivity(10).getComponent().getClassName());
		// The default is false, so a missing key also fails the check.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("BlueBirdDriver", 0).getBoolean("register", false));
		assertEquals("secret", harness.backend.driverPassword("0812345"));
	}

	@Test
	public void showsBlankFieldsAndServerErrors() throws Exception {
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(a, R.id.register_get_verification_code);
		// With both fields empty, the work id is reported rather than the password.
		assertEquals(a.getString(R.string.null_work_id), text(a, R.id.tv_error_msg));
		type(a, R.id.register_phone_number, "123");
		click(a, R.id.register_get_verification_code);
		assertEquals(a.getString(R.string.null_password), text(a, R.id.tv_error_msg));

		assertEquals(a.getString(R.string.register_failed_driver_id_not_number), errorAfter(a, "12a", "secret"));
		// The account exists with another password, so "wrong" is refused against a known account.
		harness.registeredAccount("0899", "right");
		assertEquals(a.getString(R.string.error_workid_and_password), errorAfter(a, "0899", "wrong"));
	}
}
