/*
 * Keeps a TCP link to the gateway and registers the first initialized instance as the shared one.
 * setIpPort must supply the endpoint before startConnect, which drops any old link and connects on
 * its own thread. Once a socket opens, connect0 marks the link up and starts a one-second idle
 * check. It also starts a thread that sends startup requests through Connections. The volatile
 * stop flag, the connected flag and the inherited readTime are shared by the caller, the connect
 * thread, the read path and the timer thread, so these flags steer reconnection.
 */
package com.lorvazo.bluebirddriver.connection;

import android.os.SystemClock;
import android.util.Log;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.connection.ProtocolParser;
import com.lorvazo.android.connection.TCPByteAConnection;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.util.HttpConnectionUtil;
import com.lorvazo.bluebirddriver.util.PassThroughMessageUtil;
import com.lorvazo.bluebirddriver.util.SoftwareVersionManager;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GatewayConnection extends TCPByteAConnection {
	private static final String TAG = "GatewayConnection";
	/**
	 * Milliseconds without received data before the idle check treats the link as down.
	 */
	private static final int TIMEOUT = 90000;
	private static GatewayConnection instance = null;
	private String ip = "";
	private int port = 0;
	/**
	 * Starts true, so the first startConnect skips disconnecting a link that was never opened.
	 */
	private volatile boolean isStopConnection = true;
	private boolean isConnected = false;
	private Timer timer = null;
	private Timer mtimers = null;

	public static GatewayConnection getInstance() {
		return instance;
	};

	
	@Override
	public boolean initial(String longName,
			ProtocolParser<byte[]> protocolParser, Map<Object, Object> paras) {
		// Only the first connection initialized becomes the shared instance; later ones do not
		// replace it.
		if (instance == null)
			instance = this;
		return super.initial(longName, protocolParser, paras);
	}

	public void setIpPort(String ip, int port) {
		this.ip = ip;
		this.port = port;
		Map<Object, Object> para = new HashMap<Object, Object>();
		para.put("ip", ip);
		para.put("port", port);
		initParas(para);
	}

	/**
	 * 检查连接状态
	 */
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * 开始连接
	 */
	public void startConnect() {

		// Connecting runs off the caller's thread because connect0 can loop until a socket opens.
		Thread thread = new Thread("GatewayConnection") {
			public void run() {
				try {
					/*
					 * 尝试关闭先前的连接
					 */
					if (isStopConnection == false)
						disconnect();
					/*
					 * 重新连接
					 */
					isStopConnection = false;
					// Cleared before connecting, so isConnected reports false until connect0
					// succeeds.
					isConnected = false;
					connect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * 连接停止
	 */
	public void stopConnect() {
		try {
			// Set first so the connect0 retry loop, the read reconnect and the idle check all see
			// the stop before the socket closes.
			isStopConnection = true;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			disconnect();
			socket.close();
			isConnected = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSocket() throws Exception {
		try {

			this.socket = new Socket(ip, port);
			this.socket.setKeepAlive(true);
			this.inputStream = socket.getInputStream();
			this.outputStream = socket.getOutputStream();

		} catch (IOException e) {

			System.err.println("connect to " + ip + "," + port + " fail");
			isConnected = false;

			// The one-second pause before rethrowing spaces out the retries in connect0.
			Thread.sleep(1000);
			throw e;
		}
		System.out.println("connect to " + ip + "," + port + " success");
	}

	@Override
	protected void connect0() throws Exception {
		// Cancels any detector from a previous connection so only one idle check runs.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer("Gateway Idle Connection Detector");
		// There is no attempt limit. This loops until a socket opens or stopConnect is called.
		while (!isStopConnection) {
			try {
				initSocket();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (isStopConnection) {
			// Stopped while connecting: a socket opened meanwhile is closed, and the link stays
			// down.
			if (socket != null) {
				socket.close();
			}
			throw new IOException("gateway connection stopped");
		}
		// readTime restarts here, so a fresh link gets the full 90 seconds before the idle check
		// can fire. The check first runs after 5 s and then every second.
		isConnected = true;
		readTime = SystemClock.elapsedRealtime();
		timer.schedule(new ReconnectTask(), 5000, 1000);
		new InfoThread().start();
	}

	protected byte[] read() {
		byte[] data = null;
		try {
			data = super.read();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed read returns null and reconnects after one second, unless stopConnect has
			// run.
			if (!isStopConnection) {
				try {
					System.out.println("gateway connection reConnected  ");
					Thread.sleep(1000);
					reConnect();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * 发送消息
	 * 
	 * @param data
	 *            消息内容
	 */
	public int send(Message data) throws Exception {
		
		// A number is drawn only when the header has none, so a message that already carries a
		// flowId keeps it.
		if(data.getHeader().getValue("flowId")==null){
			int flowId = FlowIdUtil.getInstance().nextFlowId();
			
			data.getHeader().putValue("flowId", flowId);
		}
			
		return super.send(data);
		

	}

	protected ByteBuffer createByteBuffer(int size) {
		ByteBuffer buf = ByteBuffer.allocate(size);
		buf.order(ByteOrder.BIG_ENDIAN);
		return buf;
	}

	protected int send(Message message, byte[] data) throws IOException {
		int temp = 0;
		try {
			// Send failures are only printed; the caller then gets 0 instead of an exception.
			temp = super.send(message, data);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return temp;
	}

	private class InfoThread extends Thread {
		public void run() {
			Message messageInfo = PassThroughMessageUtil.getInstance()
					.buildMobilePhoneInformation(
							UserInfo.getInstance().getDriverId(),
							UserInfo.getInstance().getPassword());
			Message messageQueryOrders = PassThroughMessageUtil.getInstance()
					.buildQueryOrders();
			Message messageVersion = PassThroughMessageUtil.getInstance()
					.buildSoftwareVersion(
							SoftwareVersionManager.VERSION,
							1);
			Message messageCenterPhones = PassThroughMessageUtil.getInstance()
					.buildQueryCenterPhoneList();

			try {
				// Pauses one second after connecting, then sends login info, the order query, the
				// software version and the center-phone query in that order.
				Thread.sleep(1000);
				Connections.getInstance().send(messageInfo);
				Connections.getInstance().send(messageQueryOrders);
				System.out.println("---------------------------------------");
				Connections.getInstance().send(messageVersion);
				Connections.getInstance().send(messageCenterPhones);
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

	private class ReconnectTask extends TimerTask {

		@Override
		public void run() {

			// Example: with readTime 10,000 ms and a check at 100,000 ms, the gap is 90,000 ≥
			// TIMEOUT, so the link is marked down.
			if (SystemClock.elapsedRealtime() - readTime >= TIMEOUT) {
				System.out
						.println("Receive from gateway time out, GatewayConnection set to Connections.GATEWAY_OFF ");
				isStopConnection = false;
				isConnected = false;
			}

			if (isStopConnection)
				return;

			if (isConnected)
				return;

			try {
				Log.i(TAG, "gateway ReconnectTask");

				// Drops the current link and triggers an HTTP login.
				disconnect();
				HttpConnectionUtil.getInstance().login();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// readTime is reset even when login fails, so the timeout does not fire again on
				// the very next tick.
				readTime = SystemClock.elapsedRealtime();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
