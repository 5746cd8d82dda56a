/*
 * Keeps an ongoing notification up while the app is in use and watches whether the app is still
 * running. Each start shows the notification and replaces any earlier Timer with one that calls
 * test every 5 seconds, starting immediately. Once no running task has the app's package as both
 * its top and base activity, onDestroy removes the notification, cancels the timer and stops the
 * service. Binding returns a LocalBinder that gives in-process callers the service itself.
 */
package com.lorvazo.bluebirddriver.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BidnotificationService extends Service {
	NotificationManager nm = null;
	/**
	 * Written by test on the timer thread and read right afterwards on the same thread.
	 */
	Boolean isAppRunning = false;
	String MY_PKG_NAME = "com.lorvazo.bluebirddriver";
	Timer sTimer = null;
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		nm = (NotificationManager) AppApplication.getApplication().getSystemService(AppApplication.NOTIFICATION_SERVICE);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showNotification();
		// Cancelling the old timer first keeps repeated start commands from leaving several checks
		// running at once.
		if(sTimer != null){
			sTimer.cancel();
			sTimer = null;
		}
		sTimer = new Timer();
		sTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				test();
				if(!isAppRunning){
					System.out.println("BidnotificationService out");
					onDestroy();
				}
			}
		},0,5000);
		
		// Asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	private void showNotification() {
		CharSequence text = getText(R.string.in_the_background);
		
		// 定义Notification的各种属性
		Notification n = new Notification(R.drawable.ic_launcher, "", 
				System.currentTimeMillis());
		// The ongoing flag keeps the notification from being removed when the user clears
		// notifications.
		n.flags = Notification.FLAG_ONGOING_EVENT;

		// 设置通知的显示内容，单击该通知时执行的Activity
		Intent mintent = new Intent(AppApplication.getApplication(), MainActivityGoogle.class);
		mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK // 从非Activity的Context启动Activity需要此标记
			      | Intent.FLAG_ACTIVITY_CLEAR_TOP); // 如果该Activity已在当前任务中运行，则关闭其上的所有Activity
		PendingIntent contentIntent = PendingIntent.getActivity(
				AppApplication.getApplication(), R.string.app_name, mintent, 
				PendingIntent.FLAG_UPDATE_CURRENT);// 如果该PendingIntent已经存在，则它的内部的Intent实体会被更新
		n.setLatestEventInfo(AppApplication.getApplication(), 
				"MDT Driver", text, contentIntent);
		
		// The same id, R.string.app_name, is used here and in onDestroy, so a repeated start
		// replaces this notification and the cancel there removes it.
		nm.notify(R.string.app_name, n);	// 显示通知
	}
	
	public class LocalBinder extends Binder {
		BidnotificationService getService() {
			return BidnotificationService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onDestroy() {
		System.out.println("BidnotificationService onDestroy");
		nm.cancel(R.string.app_name);
		sTimer.cancel();
		stopSelf();
	}

	public void test() {
		// Reset on each pass so a true left over from an earlier scan cannot keep the service
		// alive.
		isAppRunning = false;
		ActivityManager am = (ActivityManager) AppApplication.getApplication().getSystemService(AppApplication.ACTIVITY_SERVICE);  
        // Looks at up to 100 tasks; a task counts only when both its top and base activities
        // belong to MY_PKG_NAME.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);  
        for (ActivityManager.RunningTaskInfo info : list) {  
                if (info.topActivity.getPackageName().equals(MY_PKG_NAME)  
                                && info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                	isAppRunning =  true; 
                        break;
                }  
        } 
	}

	
}
