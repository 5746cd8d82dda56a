/*
 * Lets the driver change the phone number and the password, each with its own form, button and
 * result line. Input is checked locally, and each failure is posted to this activity's own handler
 * as an empty message whose what is an ERROR_ code. A valid request is built by
 * PassThroughMessageUtil, tagged with a new flow id kept in a static field that the static getters
 * expose, and sent through Connections, while the requested value waits in a static temp field.
 * When a message with what RESPONSE_UPDATE_PHONE (100) or RESPONSE_UPDATE_PASSWORD (101) reaches
 * LocalHandler, that staged value is applied to Global, or to the stored preferences and UserInfo.
 */
package com.lorvazo.bluebirddriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.connection.FlowIdUtil;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.util.PassThroughMessageUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout mLlBack;
    private EditText etPhone;
    private EditText etCurrentPassword;
    private EditText etNewPassword;
    private EditText etRetypePassword;
    private TextView tvCellphone;
    private TextView tvResultMsg1;
    private TextView tvResultMsg2;
    private Button btnSubmit;
    private Button btnChange;

    /**
     * OPERATE_ values select the request type for the message builder and are never handler codes,
     * even though OPERATE_UPDATE_PHONE and ERROR_PHONE_IS_NULL are both 0.
     */
    public final static int OPERATE_UPDATE_PHONE = 0;
    public final static int OPERATE_UPDATE_PASSWORD = 1;

    public final static int RESPONSE_UPDATE_PHONE = 100;
    public final static int RESPONSE_UPDATE_PASSWORD = 101;

    /**
     * Handler what codes: ERROR_ values 0 to 3 come from local checks and RESPONSE_ values 100 and
     * 101 from replies, so the two sets cannot collide.
     */
    public final static int ERROR_PHONE_IS_NULL = 0;
    public final static int ERROR_PASSWORD_IS_NULL = 1;
    public final static int ERROR_TWO_PASSWORD_NOT_EQUALS = 2;
    public final static int ERROR_CURRENT_PASSWORD_WRONG = 3;

    /**
     * Static, so these are shared by every instance and keep only the latest request of each kind;
     * a second submit before the reply replaces both the flow id and the staged value.
     */
    private static int updatePhoneFlowId;
    private static int updatePasswordFlowId;
    private static String tempPhoneNumber = "";
    private static String tempPassword = "";

    Handler handler = new LocalHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        setListener();
    }

    private void initViews() {
        mLlBack = (LinearLayout) findViewById(R.id.title_layout_back);
        etPhone = (EditText) findViewById(R.id.et_update_phone_number);
        etCurrentPassword = (EditText) findViewById(R.id.et_current_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etRetypePassword = (EditText) findViewById(R.id.et_retype_password);
        tvCellphone = (TextView) findViewById(R.id.tv_cellphone);
        tvResultMsg1 = (TextView) findViewById(R.id.tv_result_msg1);
        tvResultMsg2 = (TextView) findViewById(R.id.tv_result_msg2);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnChange = (Button) findViewById(R.id.btn_change);

        tvCellphone.setText(Global.getInstance().getCellPhoneNumber());
    }

    private void setListener() {
        mLlBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnChange.setOnClickListener(this);
    }

    @Override
    protected void setHandler() {
        AppApplication.getApplication().setCurrentHandler(handler);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
            case R.id.btn_submit:
                // updatePhone only queues its error with sendEmptyMessage, and the handler runs
                // after this click returns, so clearing the text next does not erase that error.
                updatePhone();
                tvResultMsg1.setText("");
                break;
            case R.id.btn_change:
                updatePassword();
                tvResultMsg2.setText("");
                break;
        }
    }

    private void updatePhone() {
        if(TextUtils.isEmpty(etPhone.getText().toString())){
            handler.sendEmptyMessage(ERROR_PHONE_IS_NULL);
        }else{
            Message msg = PassThroughMessageUtil.getInstance().buildUpdatePhonePassword(OPERATE_UPDATE_PHONE, etPhone.getText().toString(), null);
            // Staged so the RESPONSE_UPDATE_PHONE case can apply the number once the reply
            // arrives.
            tempPhoneNumber = etPhone.getText().toString();
            updatePhoneFlowId = FlowIdUtil.getInstance().nextFlowId();
            msg.getHeader().putValue("flowId", updatePhoneFlowId);
            try {
                Connections.getInstance().send(msg);
                // The flow id is logged in hex, for example 26 prints as "0x1a".
                System.out.println(getClass().getSimpleName()+" try to updatePhone "+" flowId=0x"+Integer.toHexString(updatePhoneFlowId));
            } catch (Exception e) {
                // A send failure is only printed: no result text is shown, while the flow id and
                // staged number are already updated.
                e.printStackTrace();
            }
        }
    }

    private void updatePassword() {
        // Reads the password stored under "password" in the "BlueBirdDriver" preferences,
        // defaulting to ""; with nothing stored, every non-empty current password fails the check
        // below.
        String AppPassword = AppApplication.getApplication().getSharedPreferences("BlueBirdDriver", 0).getString("password", "");

        // Checks run in this order and report only the first failure. Example: all fields filled
        // and current password right, but new "abc" and retype "abd", gives
        // ERROR_TWO_PASSWORD_NOT_EQUALS.
        if(TextUtils.isEmpty(etCurrentPassword.getText().toString())
                ||TextUtils.isEmpty(etNewPassword.getText().toString())
                ||TextUtils.isEmpty(etRetypePassword.getText().toString())){
            handler.sendEmptyMessage(ERROR_PASSWORD_IS_NULL);
        }else if(!AppPassword.equals(etCurrentPassword.getText().toString())){
            handler.sendEmptyMessage(ERROR_CURRENT_PASSWORD_WRONG);
        }else if(!etNewPassword.getText().toString().equals(etRetypePassword.getText().toString())){
            handler.sendEmptyMessage(ERROR_TWO_PASSWORD_NOT_EQUALS);
        }else{
            // By this point the retyped password equals the new one, so either field could supply
            // it.
            Message msg = PassThroughMessageUtil.getInstance().buildUpdatePhonePassword(OPERATE_UPDATE_PASSWORD, null, etRetypePassword.getText().toString());
            tempPassword = etRetypePassword.getText().toString();
            updatePasswordFlowId = FlowIdUtil.getInstance().nextFlowId();
            msg.getHeader().putValue("flowId", updatePasswordFlowId);
            try {
                Connections.getInstance().send(msg);
                System.out.println(getClass().getSimpleName()+" try to updatePassword "+" flowId=0x"+Integer.toHexString(updatePasswordFlowId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the flow id of the latest phone request, or 0 before any request has been sent.
     */
    public static int getupdatePhoneFlowId() {
        return updatePhoneFlowId;
    }

    public static int getupdatePasswordFlowId() {
        return updatePasswordFlowId;
    }

    /**
     * Result line for the phone form; changeResult2 does the same for the password form. Both also
     * hide the keyboard so the text is not covered.
     */
    private void changeResult1(String result){
        tvResultMsg1.setText(result);
        tvResultMsg1.setVisibility(View.VISIBLE);

        //Close the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tvResultMsg1.getWindowToken(), 0);
    }

    private void changeResult2(String result){
        tvResultMsg2.setText(result);
        tvResultMsg2.setVisibility(View.VISIBLE);

        //Close the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tvResultMsg2.getWindowToken(), 0);
    }

    class LocalHandler extends Handler{
        @Override
        public void handleMessage(android.os.Message msg) {
            // App-wide events carry a String obj with what 0; this screen's codes carry none.
            if (msg.obj != null) {
                return;
            }
            // Any other what value is ignored.
            switch (msg.what){
                case ERROR_PHONE_IS_NULL:
                    changeResult1(getResources().getString(R.string.error_phone_is_null));
                    break;
                case RESPONSE_UPDATE_PHONE:
                    // Global is updated first and the label then reads back from it, so the label
                    // shows exactly what Global holds.
                    Global.getInstance().setCellPhoneNumber(tempPhoneNumber);
                    tvCellphone.setText(Global.getInstance().getCellPhoneNumber());
                    changeResult1(getResources().getString(R.string.response_update_phone));
                    break;
                case ERROR_PASSWORD_IS_NULL:
                    changeResult2(getResources().getString(R.string.error_password_is_null));
                    break;
                case RESPONSE_UPDATE_PASSWORD:
                    // commit writes the new password synchronously, so the current-password check
                    // in updatePassword and the saved login that WelcomeActivity loads both use it
                    // from now on.
                    AppApplication.getApplication().getSharedPreferences("BlueBirdDriver", 0).edit().putString("password", tempPassword).commit();
                    UserInfo.getInstance().setPassword(tempPassword);
                    changeResult2(getResources().getString(R.string.setting_tv_result_successfully));
                    break;
                case ERROR_TWO_PASSWORD_NOT_EQUALS:
                    changeResult2(getResources().getString(R.string.error_two_password_not_equals));
                    break;
                case ERROR_CURRENT_PASSWORD_WRONG:
                    changeResult2(getResources().getString(R.string.error_current_password_wrong));
                    break;
            }
        }
    }

}
