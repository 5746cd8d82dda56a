/*
 * Splash screen that sends the user either to the main screen or to registration. onCreate cancels
 * the download notification and starts an 800 ms Timer whose task posts VAL_TIME_OUT to
 * LocalHandler; a tap on the background image does the same routing at once and cancels the timer.
 * Routing reads the "register" flag from the "BlueBirdDriver" preferences: when true, the saved
 * phone number and password are loaded into UserInfo and MainActivityGoogle is started, otherwise
 * RegisterActivity; in both cases this screen finishes. Each onResume shows a blocking dialog when
 * the Play Store is not installed or the network is down.
 */
package com.lorvazo.bluebirddriver.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.util.AlertDialogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * [Splash界面，程序启动的界面]<BR>
 */
public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";

    private Timer timer = null;
    private Handler handler = new LocalHandler();
    private static final int VAL_TIME_OUT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ImageView iv_bg = (ImageView) findViewById(R.id.iv_bg);
        final SharedPreferences sharedPreferences = getSharedPreferences("BlueBirdDriver", 0);
        // Read once here and captured by the tap listener, while the timeout path reads the flag
        // again when it fires.
        final boolean verification = sharedPreferences.getBoolean("register", false);

        // 取消通知栏提醒
        NotificationManager nm = (NotificationManager) AppApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Global.NOTIFY_DOWNLOADING);

        iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cancelling before routing stops the scheduled task from posting a timeout
                    // after the tap.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (verification) {
                        String driverId = sharedPreferences.getString("phoneNumber", "");
                        String password = sharedPreferences.getString("password", "");
                        UserInfo.getInstance().setDriverId(driverId);
                        UserInfo.getInstance().setPassword(password);
                        startActivity(MainActivityGoogle.class);
                        finish();
                    } else {
                        startActivity(RegisterActivity.class);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts a message and the
        // navigation is done by the handler on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(VAL_TIME_OUT);
            }
        }, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both checks run on every resume, so coming back from the network settings screen tests
        // connectivity again. The dialogs cannot be cancelled by touching outside them.
        if (!Global.isGooglePlayStoreInstall()) {
            AlertDialogUtil.getInstance().create(getString(R.string.info),
                    getString(R.string.google_play_store_not_installed));
            AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialogUtil.getInstance().showCanceledOnTouchOutside(false);
        }

        if (!Global.isNetworkConnected()) {
            AlertDialogUtil.getInstance().create(getString(R.string.info),
                    getString(R.string.network_invalid));
            AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button opens the system network settings instead of closing the
                    // screen.
                    Global.getInstance().openNetworkSettingUi();
                }
            });
            AlertDialogUtil.getInstance().showCanceledOnTouchOutside(false);
        }
    }

    /**
     * 检查 Google Play Services 状态（缺失、版本过低、已禁用、无效）并提示
     */
    private void checkGooglePlayServices() {
        // Only the four statuses below show a dialog; any other status, such as success, shows
        // nothing. For the missing and outdated cases the button opens the Play Store page of the
        // Play Services package, and for the disabled case it opens that package's app details.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (status) {
            case ConnectionResult.SERVICE_MISSING:
                AlertDialogUtil.getInstance().create(getString(R.string.google_play_services_get),
                        getString(R.string.google_play_services_get_message));
                AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.google_play_services_get),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Global.getInstance().installApkFromGooglePlayStore("com.google.android.gms");
                            }
                        });
                AlertDialogUtil.getInstance().showCanceledOnTouchOutside(false);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                AlertDialogUtil.getInstance().create(getString(R.string.google_play_services_update),
                        getString(R.string.google_play_services_update_message));
                AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.google_play_services_update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Global.getInstance().installApkFromGooglePlayStore("com.google.android.gms");
                            }
                        });
                AlertDialogUtil.getInstance().showCanceledOnTouchOutside(false);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                AlertDialogUtil.getInstance().create(getString(R.string.google_play_services_enable),
                        getString(R.string.google_play_services_enable_message));
                AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.google_play_services_enable),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Global.getInstance().openApplicationDetailsUi("com.google.android.gms");
                            }
                        });
                AlertDialogUtil.getInstance().showCanceledOnTouchOutside(false);
                break;
            case ConnectionResult.SERVICE_INVALID:
                AlertDialogUtil.getInstance().create(getString(R.string.google_play_services),
                        getString(R.string.google_play_services_invalid_message));
                AlertDialogUtil.getInstance().setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                AlertDialogUtil.getInstance().showCanceledOnTouchOutside(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared dialog so it does not stay open after this activity is destroyed.
        AlertDialogUtil.getInstance().dismiss();
    }


    @Override
    protected void setHandler() {
        AppApplication.getApplication().setCurrentHandler(handler);
    }

    private class LocalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only VAL_TIME_OUT is acted on; any other message that reaches this handler as the
            // application's current handler is ignored.
            switch (msg.what) {
                case VAL_TIME_OUT:
                    SharedPreferences sharedPreferences = getSharedPreferences("BlueBirdDriver", 0);
                    boolean verification = sharedPreferences.getBoolean("register", false);

                    if (verification) {
                        String driverId = sharedPreferences.getString("phoneNumber", "");
                        String password = sharedPreferences.getString("password", "");
                        UserInfo.getInstance().setDriverId(driverId);
                        UserInfo.getInstance().setPassword(password);
                        // The single task has already run by now; cancelling ends the Timer's
                        // thread and marks the timer as finished.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        startActivity(MainActivityGoogle.class);
                        finish();
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        startActivity(RegisterActivity.class);
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
