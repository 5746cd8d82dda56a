/*
 * Starts the app's background services when the process is created: it sets up crash handling,
 * records the app version, loads four XML assets (database schema, event mapping, connections,
 * server config) into their singletons, initialises speech, then starts the GPS reporter and
 * heartbeat threads. It keeps a static reference to itself plus the current activity and handler,
 * which other code sets. useAndroidGpsFrameworks needs a current handler. It posts
 * GpsListenerThread onto that handler's thread, which picks a location provider, swaps out the
 * previous GPS listener and passes the provider to GpsReporter. Without a handler set first, GPS
 * listening never starts.
 */
package com.lorvazo.bluebirddriver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.database.DBSchema;
import com.lorvazo.android.database.DatabaseInstance;
import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.bluebirddriver.listener.GPSListener;
import com.lorvazo.bluebirddriver.util.CrashHandler;
import com.lorvazo.bluebirddriver.util.GpsReporter;
import com.lorvazo.bluebirddriver.util.HeartbeatTimer;
import com.lorvazo.bluebirddriver.util.SoftwareVersionManager;
import com.lorvazo.bluebirddriver.util.TTSUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序的Application类
 */
public class AppApplication extends Application {
    // 应用名称
    public static final String APP_NAME = "BlueBirdDriver";

    // 登录用到的apiKey
    public static final String LOGIN_API_KEY = "ABCDEFG123456";

    private static final String TAG = "AppApplication";

    /**
     * Set in the constructor, so getApplication returns the instance from object creation onward,
     * before onCreate has run.
     */
    private static AppApplication app;

    private Activity currentActivity;
    private Handler currentHandler;

    /**
     * Static so it persists across GpsListenerThread runs; each run replaces it and uses the old
     * value to unregister the earlier listener.
     */
    private static GPSListener listener = null;

    public static AppApplication getApplication() {
        return app;
    }

    /** the GPS listener registered last, or null before GPS is started */
    public static GPSListener getGpsListener() {
        return listener;
    }

    public List<Activity> activityList = new ArrayList<Activity>();

    /**
     * A single LayoutParams created with the application and returned by reference, so every
     * caller reads and changes the same object.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    public AppApplication() {
        super();
        app = this;
    }

    @Override
    public void onCreate() {
        // initial runs before super.onCreate, so all singletons are loaded and the timers started
        // before the framework's onCreate.
        initial();
        super.onCreate();
    }

    private void initial() {
        Log.i(TAG, "initial...");
        // The crash handler is installed before any of the loading steps below.
        CrashHandler.getInstance().init(getApplicationContext());

        initDeviceInfo();
        // Each init helper catches its own exceptions, prints them and returns false, so a missing
        // or bad asset does not stop the later steps.
        initDBSchema();// 初始化数据库结构
        DatabaseInstance.init(getApplication().getApplicationContext(),
                "bluebirddriver.db");// 初始化数据库
        initEventPools();// 初始化后台事件与本地页面的对应关系xml
        initConnections();// 初始化与后台连接的Connection
        initConnectionConfig();// 初始化连接服务器的config.xml
        TTSUtil.initSpeech();
        startSystem();
    }

    // 启动各类定时器
    private void startSystem() {
        // Both timers start here once; GpsReporter gets its provider only later, when
        // GpsListenerThread finds one.
        GpsReporter.getInstance().start();// GPS上报线程启动
        HeartbeatTimer.getInstance().start();// 启动心跳线程
    }

    /**
     * 取出该App的版本信息
     */
    void initDeviceInfo() {
        // 取出该App的版本信息
        try {
            PackageInfo pinfo;
            PackageManager pm = getPackageManager();
            // If the package lookup fails the exception is caught silently and
            // SoftwareVersionManager.VERSION keeps its previous value.
            pinfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            int versionCode = pinfo.versionCode;
            String versionName = pinfo.versionName;
            // 设置到统一的版本信息变量中
            SoftwareVersionManager.VERSION = versionName;
            System.out.println("package=" + this.getPackageCodePath()
                    + " versionCode=" + versionCode + " versionName="
                    + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

    }

    /**
     * 初始化数据库接口文件
     */

    private boolean initDBSchema() {
        boolean result;
        try {
            // AssetManager.open throws IOException for a missing asset, which the catch below
            // turns into a false result.
            InputStream in = getAssets().open("dbSchema.xml");
            DBSchema.getInstance().init(in);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;

    }

    /**
     * 初始化后台事件与本地页面的对应关系
     */
    private boolean initEventPools() {
        boolean result;
        try {
            InputStream in = getAssets().open("events.xml");
            EventPools.getInstance().init(in);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 初始化与后台连接的Connection
     */
    private boolean initConnections() {
        boolean result;
        try {
            InputStream in = getAssets().open("connections.xml");
            Connections.getInstance().init(in, this);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 初始化连接服务器的config.xml配置文件
     */
    private boolean initConnectionConfig() {
        boolean result = false;

        try {
            boolean connectionConfigFlag = true;
            // 连接config.xml
            InputStream in;
            if (connectionConfigFlag) {
                System.out.println("intranet config_in.xml");
                in = getAssets().open("config_in.xml");
            } else {
                System.out.println("extranet config_out.xml");
                in = getAssets().open("config_out.xml");
            }
            // Entries from the chosen asset are added to Config's map, overwriting any with the
            // same name.
            Config.getInstance().init(in);
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Handler getCurrentHandler() {
        return currentHandler;
    }

    public void setCurrentHandler(Handler currentHandler) {
        this.currentHandler = currentHandler;
    }

    public void useAndroidGpsFrameworks() {
        // With no handler set the call does nothing and no listener is registered.
        if (currentHandler != null) {
            // location updates need a looper thread: the current handler's
            currentHandler.post(new GpsListenerThread());
        }
    }

    private class GpsListenerThread implements Runnable {

        /**
         * Fine accuracy with altitude, bearing and speed, no cost and low power;
         * getBestProvider(criteria, true) only considers enabled providers and can return null.
         */
        private Criteria getCriteria() {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(true);
            criteria.setBearingRequired(true);
            criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setSpeedRequired(true);
            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setCostAllowed(false);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
            criteria.setVerticalAccuracy(Criteria.ACCURACY_MEDIUM);
            return criteria;
        }

        @Override
        public void run() {
            try {
                LocationManager locationManager = (LocationManager) AppApplication.this
                        .getSystemService(Context.LOCATION_SERVICE);
                String provider = locationManager
                        .getBestProvider(getCriteria(), true);
                // Removing the old listener from both location and GPS status updates keeps
                // repeated calls from leaving several listeners registered.
                if (listener != null) {
                    locationManager.removeUpdates(listener);
                    locationManager.removeGpsStatusListener(listener);
                }
                GPSListener gpsListener = new GPSListener(locationManager, provider);
                // Stored before the null check, so getGpsListener can return a listener that was
                // never registered for updates.
                listener = gpsListener;
                if (provider == null) {
                    System.err.println("provider = null ,return");
                    return;
                }
                GpsReporter.getInstance().setProvider(provider);
                System.out.println("provider = " + provider);
                // Minimum interval 1000 ms and minimum distance 0 m, so updates are limited by
                // time only, e.g. a stationary vehicle still reports about once a second.
                locationManager.requestLocationUpdates(provider, 1000, 0,
                        gpsListener);
                locationManager.addGpsStatusListener(gpsListener);
            } catch (Exception e) {
                // Any exception, such as a SecurityException when location permission is missing,
                // is printed; steps already done, like replacing the listener, are not undone.
                e.printStackTrace();
            }
        }

    }

}
