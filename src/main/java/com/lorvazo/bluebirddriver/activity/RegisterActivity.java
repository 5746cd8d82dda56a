/*
 * First sign-in step: it checks that the work id and password fields are filled, then asks
 * HttpConnectionUtil to verify them. Results come back as messages to the handler that setHandler
 * registers with the application, carrying a status string in msg.obj. Verification success moves
 * to RegisterActivity2 with the message's bundle, registration success goes to MainActivityGoogle,
 * and most failure statuses put a string resource text into the error view. On create it also
 * clears the global current order and, for a repeat registration, pre-fills the work id with the
 * stored driver id.
 */
package com.lorvazo.bluebirddriver.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.handler.BidResultHandler;
import com.lorvazo.bluebirddriver.util.HttpConnectionUtil;
import com.lorvazo.bluebirddriver.util.SoftwareVersionManager;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = "RegisterActivity";
	private EditText metPhoneNumber;
	private EditText metPassword;

	private Button mbtnGetVerificationCode;
	private TextView mTvErrorMsg;
	private TextView tvVersion;

	private int[] tipIds = new int[] { R.id.register_tips_1, R.id.register_tips_2, R.id.register_tips_3 };
	private int mCurrentTipId = R.id.register_tips_1;

	private boolean isAfresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.activity_login1_2);
		initViews();
		changeTips();
		setListener();
		// An absent extra means false, so the field stays empty for a first registration.
		isAfresh = intent.getBooleanExtra("KEY_AFRESH_REGISTER", false);
		if (isAfresh) {
			metPhoneNumber.setText(UserInfo.getInstance().getDriverId());
		}
		BidResultHandler.setEven(false);
		Global.getInstance().clearOrder();
	}

	private void initViews() {
		metPhoneNumber = (EditText) findViewById(R.id.register_phone_number);
		metPassword = (EditText) findViewById(R.id.register_password);
		mbtnGetVerificationCode = (Button) findViewById(R.id.register_get_verification_code);
		mTvErrorMsg = (TextView) findViewById(R.id.tv_error_msg);
		tvVersion = (TextView) findViewById(R.id.tv_version_txt);
		tvVersion.setText(getString(R.string.current_version) + SoftwareVersionManager.VERSION);
	}

	private void changeTips() {
	}

	private void setListener() {
		// Each focus listener records the tip for the focused field; the guard skips the refresh
		// when that tip is already current.
		metPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mCurrentTipId != R.id.register_tips_2) {
					mCurrentTipId = R.id.register_tips_2;
					changeTips();
				}
			}
		});

		metPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mCurrentTipId != R.id.register_tips_3) {
					mCurrentTipId = R.id.register_tips_3;
					changeTips();
				}
			}
		});
		mbtnGetVerificationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the password field's window token, which belongs to this same window, to
				// hide the soft keyboard.
				imm.hideSoftInputFromWindow(metPassword.getWindowToken(), 0);
				// Clears any earlier error so only the result of this attempt shows.
				mTvErrorMsg.setText("");
				String workId = metPhoneNumber.getText().toString();
				String password = metPassword.getText().toString();
				// The work id is checked first, so with both fields empty only its message shows;
				// a field holding only spaces is not equal to "" and passes.
				if (workId == null || workId.equals("")) {
					mTvErrorMsg.setText(R.string.null_work_id);
					return;
				}
				if (password == null || password.equals("")) {
					mTvErrorMsg.setText(R.string.null_password);
					return;
				}
				// The outcome is handled in LocalHandler, which matches status strings such as
				// SUCCESS_VERIFICATION.
				HttpConnectionUtil.getInstance().verification(workId, password);
			}
		});

	}

	@Override
	protected void setHandler() {
		AppApplication.getApplication().setCurrentHandler(handler);
	}

	private Handler handler = new LocalHandler();

	/**
	 * 本地消息处理
	 */
	class LocalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages without an object are ignored; any non-null obj must be a String or the
			// cast below throws ClassCastException.
			if (msg.obj == null) {
				return;
			}
			String status = (String) msg.obj;
			// Matching ignores case, so "success_verification" is handled the same way.
			if (status.equalsIgnoreCase("SUCCESS_VERIFICATION")) { 
				Intent intent = new Intent(RegisterActivity.this, RegisterActivity2.class);
				intent.putExtras(msg.getData());
				// Started from the application's current activity; this screen then finishes, so
				// back does not return to it.
				AppApplication.getApplication().getCurrentActivity().startActivity(intent);
				finish();
			} else if (status.equalsIgnoreCase("SUCCESS_REGISTER")) {
				Log.i(TAG, "register_successful");
				showMsg(getString(R.string.register_successful));
				// Drops the stored verification code before leaving for the main screen.
				HttpConnectionUtil.getInstance().clearVerificationCode();
				startActivity(MainActivityGoogle.class);
				finish();
			} else if (status.equalsIgnoreCase("FAIL_VERIFICATION")) {
				showMsg(getString(R.string.verify_fail));
			} else if (status.equalsIgnoreCase("INVALID_WORKID_OR_PASSWORD")) {
				showMsg(getString(R.string.error_workid_and_password));
			} else if (status.equalsIgnoreCase("FAIL_REGISTER")) {
				showMsg(getString(R.string.register_failed));
			} else if (status.equalsIgnoreCase("SHOULD_MDT_LOGIN")) {
				showMsg(getString(R.string.register_failed_should_mdt_login));
			} else if (status.equalsIgnoreCase("INVOCATION_TOO_FREQUENT")) {
				showMsg(getString(R.string.register_failed_invocation_too_frequent));
			} else if (status.equalsIgnoreCase("ALREADY_MAX_TIMES")) {
				showMsg(getString(R.string.register_failed_already_max_times));
			} else if (status.equalsIgnoreCase("DRIVER_ID_NOT_NUMBER")) {
				showMsg(getString(R.string.register_failed_driver_id_not_number));
			} else if (status.equalsIgnoreCase("INVALID_MOBILE_PHONE")) {
			} else if (status.equalsIgnoreCase("PHONE_AFRESH_REGISTER")) {
			} else if (status.equalsIgnoreCase("PHONE_UNBIND_MDT")) {
			}
		}
	}

	private AlertDialog localAlertDialog = null;
	/**
	 * 显示dialog
	 * 
	 * @param builder
	 */
	private void showLocalDialog(AlertDialog.Builder builder) {
		// Keeps one dialog at a time: a showing one is dismissed before the new one replaces the
		// field, while a hidden one is replaced without a dismiss call.
		if (localAlertDialog != null && localAlertDialog.isShowing()) {
			localAlertDialog.dismiss();
			localAlertDialog = null;
		}
		localAlertDialog = builder.create();
		localAlertDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	private void dismissLocalDialog() {
		// Nulls the field only when a dialog was showing; a hidden dialog stays referenced.
		if (localAlertDialog != null && localAlertDialog.isShowing()) {
			localAlertDialog.dismiss();
			localAlertDialog = null;
		}
	}

	private void showMsg(String msg) {
		// A null text is ignored and the previous message stays.
		if (msg != null) {
			mTvErrorMsg.setText(msg);
		}
	}
}
