/*
 * Collects a verification code for the phone number and password passed in by the launching
 * Intent, and submits the registration through HttpConnectionUtil. A button click first checks
 * that both extras are non-empty, then compares the typed code case-insensitively with the code
 * HttpConnectionUtil holds, and only on a match calls register. The outcome comes back later as a
 * String in msg.obj to LocalHandler, which setHandler installs as the application's current
 * handler. Each known result string becomes a text in the error line, and SUCCESS_REGISTER also
 * clears the stored code and moves on to the main screen.
 */
package com.lorvazo.bluebirddriver.activity;

import android.app.AlertDialog;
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
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.util.HttpConnectionUtil;

/**
 * [登陆页面]<BR>
 */
public class RegisterActivity2 extends BaseActivity {

    private static final String TAG = "RegisterActivity";
    private EditText metVerificationCode;                       //认证码输入框
    private Button mbtnRegister; 		                        //注册按钮
    private String phoneNumber;                                 //手机号
    private String password;                                    //密码
    private TextView mTvErrorMsg;                               //错误提示框
    private int[] tipIds = {R.id.register_tips_1, R.id.register_tips_2, R.id.register_tips_3};
    private int mCurrentTipId = tipIds[0]; // 当前显示的tips资源id
    private boolean isAfresh = false;

    private Handler handler = new LocalHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The Intent must carry a Bundle; an absent key gives null here, which the click handler
        // then reports as an empty work id or password instead of failing now.
        phoneNumber = intent.getExtras().getString("phoneNumber");
        password = intent.getExtras().getString("password");
        setContentView(R.layout.activity_login2_2);

        initViews();
        changeTips();
        setListener();
    }

    private void initViews() {
        metVerificationCode = (EditText) findViewById(R.id.register_verification_code);
        mbtnRegister = (Button) findViewById(R.id.register);
        mTvErrorMsg = (TextView) findViewById(R.id.tv_error_msg);
    }

    private void changeTips() {
    }

    private void setListener() {
        mbtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard so the error line below is visible, and clears any earlier
                // message so only the result of this click is shown.
                imm.hideSoftInputFromWindow(metVerificationCode.getWindowToken(), 0);
                mTvErrorMsg.setText("");
                if (phoneNumber == null || phoneNumber.equals("")) {
                    showMsg(getString(R.string.null_work_id));
                } else if (password == null || password.equals("")) {
                    showMsg(getString(R.string.null_password));
                } else {
                    String verificationCode = metVerificationCode.getText().toString();
                    // An empty entry is rejected before the comparison; if no code is stored,
                    // equalsIgnoreCase(null) is false and the error is shown. Example: stored
                    // "AB12" and typed "ab12" match and register is called.
                    if (!verificationCode.equals("") && verificationCode.equalsIgnoreCase(HttpConnectionUtil.getInstance().getVerificationCode())) {
                        // Nothing is shown here; the result reaches LocalHandler as a String
                        // message, for example "SUCCESS_REGISTER" or "FAIL_REGISTER".
                        HttpConnectionUtil.getInstance().register(phoneNumber, password, false);
                    } else {
                        showMsg(getString(R.string.verification_code_error));
                    }
                }
            }
        });

    }

    @Override
    protected void setHandler() {
        AppApplication.getApplication().setCurrentHandler(handler);
    }

    /**
     * 初始化对话框
     */
    private AlertDialog localAlertDialog = null;

    /**
     * A dialog that is still showing is dismissed before the new one is built, so at most one
     * dialog tracked in localAlertDialog is on screen.
     */
    private void showLocalDialog(AlertDialog.Builder builder) {
        if (localAlertDialog != null && localAlertDialog.isShowing()) {
            localAlertDialog.dismiss();
            localAlertDialog = null;
        }
        localAlertDialog = builder.create();
        localAlertDialog.show();
    }

    /**
     * 关闭初始化对话框对话框
     */
    private void dismissLocalDialog() {
        if (localAlertDialog != null && localAlertDialog.isShowing()) {
            localAlertDialog.dismiss();
            localAlertDialog = null;
        }
    }

    /**
     * 提示消息
     *
     * @param text
     */
    private void showMsg(String text) {
        // A null text is ignored and the previous message stays visible.
        if (text != null) {
            mTvErrorMsg.setText(text);
        }
    }

    class LocalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages without obj are ignored; any obj that is present is cast to String, so a
            // different type would throw ClassCastException. Matching is case-insensitive, so
            // "success_register" is treated like "SUCCESS_REGISTER", and unknown strings change
            // nothing.
            if (msg.obj != null) {
                String v = (String) msg.obj;
                if (v.equalsIgnoreCase("SUCCESS_VERIFICATION")) {
                    showMsg(getString(R.string.verify_success));
                } else if (v.equalsIgnoreCase("SUCCESS_REGISTER")) {
                    Log.i(TAG, "register_successful");
                    showMsg(getString(R.string.register_successful));
                    //清空验证码
                    HttpConnectionUtil.getInstance().clearVerificationCode();
                    // Finishing after starting the main screen takes this activity off the back
                    // stack, so Back does not return to the code entry.
                    startActivity(MainActivityGoogle.class);
                    finish();
                } else if (v.equalsIgnoreCase("FAIL_VERIFICATION")) {
                    showMsg(getString(R.string.verify_fail));
                } else if (v.equalsIgnoreCase("INVALID_WORKID_OR_PASSWORD")) {
                    showMsg(getString(R.string.error_workid_and_password));
                } else if (v.equalsIgnoreCase("FAIL_REGISTER")) {
                    showMsg(getString(R.string.register_failed));
                } else if (v.equalsIgnoreCase("INVALID_MOBILE_PHONE")) {
                } else if (v.equalsIgnoreCase("SHOULD_MDT_LOGIN")) {
                    //已登陆mdt，不能登陆手机
                    showMsg(getString(R.string.register_failed_should_mdt_login));
                } else if (v.equalsIgnoreCase("INVOCATION_TOO_FREQUENT")) {
                    //调用太频繁，暂时不接受请求
                    showMsg(getString(R.string.register_failed_invocation_too_frequent));
                } else if (v.equalsIgnoreCase("ALREADY_MAX_TIMES")) {
                    //超过最大连续登录次数
                    showMsg(getString(R.string.register_failed_already_max_times));
                } else if (v.equalsIgnoreCase("DRIVER_ID_NOT_NUMBER")) {
                    //司机编号输入不对
                    showMsg(getString(R.string.register_failed_driver_id_not_number));
                }
            }
        }
    }

}
