/*
 * A singleton that starts a timer which, every 30 seconds, builds a heartbeat message and sends it
 * through Connections. It sends only when the gateway connection reports itself connected.
 */
package com.lorvazo.bluebirddriver.util;

import android.util.Log;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.bluebirddriver.connection.GatewayConnection;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在网络畅通的时候发送心跳包
 */
public class HeartbeatTimer {

	public static final int interval = 30 * 1000;// 三十秒
	private static final String TAG = "HeartbeatTimer";

	private static final HeartbeatTimer instance = new HeartbeatTimer();

	private HeartbeatTimer() {
	}

	public static HeartbeatTimer getInstance() {
		return instance;
	}

	private SimpleDateFormat localFormater = new SimpleDateFormat("ddMMyyHHmmss");

	/**
	 * Each call creates another timer thread; the first heartbeat is attempted 30 s after the
	 * call.
	 */
	public void start() {
		Timer heartbeatTimer = new Timer("HeartbeatTimer");
		heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The check runs on each tick, so ticks while disconnected are skipped instead of
				// queued.
				if (GatewayConnection.getInstance().isConnected()) {
					Message msg = PassThroughMessageUtil.getInstance().buildHeartbeat();
					try {
						Log.i(TAG, "send heartbeat to server");
						Connections.getInstance().send(msg);
					} catch (Exception e) {
						// A send failure is only printed, and the timer keeps running for the next
						// tick.
						e.printStackTrace();
					}
				}
			}
		}, HeartbeatTimer.interval, HeartbeatTimer.interval);
	}
}
