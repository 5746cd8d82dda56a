/*
 * Base for a named connection that moves data of type E between a transport and the event system.
 * After initial sets the names and the parser, connect opens the transport and starts a reader
 * task on the connection's stream pool; each chunk read is handed to the decode pool, parsed into
 * messages and broadcast. Sends are encoded on the calling thread and written by tasks on the same
 * stream pool. Failures can trigger reConnect, which queues a disconnect-then-connect on the
 * shared "common" pool, and connectionLock serialises connect and disconnect.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.configure.GlobalConfigure;
import com.lorvazo.android.exception.IllegallyMessageException;
import com.lorvazo.android.pool.data.AdvancedMessage;
import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.android.pool.thread.ThreadPools;
import com.lorvazo.android.util.AdvancedLinkedBlockingQueue;
import com.lorvazo.android.util.CommonUtil;
import com.lorvazo.android.util.ExceptionInfoUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class BaseConnection<E> implements Connection<E> {

	private static final int PJBOX_MAX = 100;
	protected boolean connected;
	protected ProtocolParser<E> protocolParser;
	protected String streamThreadPoolName;
	protected String decodeThreadPoolName;
	protected String connectionName;
	private final int DECODE_POOL_MIN_SIZE = 0;
	private final int DECODE_POOL_MAX_SIZE = 3;
	/**
	 * 60*1000 = 60000, passed as the decode pool's keep-alive value.
	 */
	private final long DECODE_POOL_ALIVE_TIME = 60*1000;
	protected boolean autoReconnect;
	private ConnectionReader reader;
	protected boolean reconnecting = false;
	private Object connectionLock = new Object();// 连接状态控制锁
	/**
	 * Filled by senders on PJBOX connections in the SHANG_HAI area; each entry added is matched by
	 * one permit released on pjboxSemphore.
	 */
	protected AdvancedLinkedBlockingQueue<AdvancedMessage<E>> pjboxMessages = new AdvancedLinkedBlockingQueue<AdvancedMessage<E>>(PJBOX_MAX);// 发送消息(平机盒)
	protected Semaphore pjboxSemphore = new Semaphore(0);// 可用发送消息

	public BaseConnection() {

	}

	protected abstract boolean initParas(Map<Object, Object> paras);

	protected abstract E read() throws IOException;

	protected abstract int send(Message message, E finalMessage)
			throws IOException;

	protected abstract void connect0() throws Exception;

	protected abstract void disconnect0() throws Exception;

	/**
	 * Returns false without touching any field if the name is blank or the parser or paras is
	 * null; otherwise the result comes from initParas. For name "box" the pools become
	 * "box-streamThreadpool" and "box-decodeThreadpool".
	 */
	@Override
	public boolean initial(String name, ProtocolParser<E> protocolParser,
			Map<Object, Object> paras) {
		boolean temp = false;
		if (CommonUtil.isBlankString(name) || protocolParser == null
				|| paras == null) {
			System.out.println("illegal parameter for connection:" + name + ","
					+ protocolParser + "," + paras);
		} else {
			this.connectionName = name;
			this.streamThreadPoolName = name + "-streamThreadpool";
			this.decodeThreadPoolName = name + "-decodeThreadpool";
			this.protocolParser = protocolParser;
			temp = initParas(paras);
		}
		return temp;
	}

	@Override
	public void connect() throws Exception {
		synchronized (connectionLock) {
			if (connected == false) {
				// connect0 runs first, so if it throws, connected stays false and no pools or
				// reader are created.
				connect0();
				connected = true;
				ThreadPools.getInstance().createPool(streamThreadPoolName, 2);
				reader = createReader();
				ThreadPools.getInstance().addTask(streamThreadPoolName, reader);
				ThreadPools.getInstance().createPool(decodeThreadPoolName,
						DECODE_POOL_MIN_SIZE, DECODE_POOL_MAX_SIZE,
						DECODE_POOL_ALIVE_TIME);
			}
		}
	}

	@Override
	public void disconnect() throws Exception {
		synchronized (connectionLock) {
			if (connected == true) {
				// disconnect0 runs before the reader is stopped, because the stop flag alone
				// cannot end a reader blocked in read().
				disconnect0();
				connected = false;
				if(reader!=null)
				{
					reader.stop();
				}
				ThreadPools.getInstance().destoryPool(streamThreadPoolName);
				ThreadPools.getInstance().destoryPool(decodeThreadPoolName);
			}
		}
	}

	@Override
	public void autoReConnect(boolean auto) {
		autoReconnect = auto;
	}

	@Override
	public boolean isAutoReConnect() {
		return autoReconnect;
	}

	@Override
	public boolean connected() {
		return connected;
	}

	@Override
	public void reConnect() throws Exception {
		// Partial frame data left from the old stream is dropped so it is not combined with bytes
		// from the new one.
		protocolParser.clear();// 重连后将协议缓冲数据清空
		ConnectionReconnector connectionReconnector = new ConnectionReconnector();
		// Running this on "common" keeps the disconnect, which destroys the stream pool, off the
		// reader and sender threads that call reConnect.
		ThreadPools.getInstance().addTask("common", connectionReconnector);
	}

	@Override
	public int send(Message data) throws Exception {
		E encoded = protocolParser.encode(data);
		ConnectionSender sender = createSender(data, encoded);
		ThreadPools.getInstance().addTask(streamThreadPoolName, sender);
		// Always returns 0; the write happens later on the stream pool, so write errors never
		// reach this caller.
		return 0;
	}

	private ConnectionReader createReader() {
		return new ConnectionReader();
	}

	private ConnectionSender createSender(Message message, E data) {
		return new ConnectionSender(message, data);
	}

	// 发送任务线程
	private class ConnectionSender extends NoDatabaseOperationTask {
		private Message message;
		private E data;

		private ConnectionSender(Message message, E data) {
			this.message = message;
			this.data = data;
		}

		@Override
		public ExecuteResult execute() {
			try {
				// Only connections whose name contains "PJBOX", and only in the SHANG_HAI area,
				// also record the message in pjboxMessages before it is sent.
				if (streamThreadPoolName.contains("PJBOX")
						&& (GlobalConfigure.area == GlobalConfigure.SHANG_HAI)) {
					AdvancedMessage<E> adMessage = new AdvancedMessage<E>(
							message, data);
					int id = (Integer) message.getMessageId();
					// A message with id 0x91 whose "id" value is 3 is appended at the tail; every
					// other message is put at the head.
					if (id == 0x91) {
						int id1 = (Integer) message.getValue("id");
						if (id1 != 3) {
							pjboxMessages.putFirst(adMessage);
						} else {
							pjboxMessages.put(adMessage);
						}
					} else {
						pjboxMessages.putFirst(adMessage);
					}
					// Released only after the message is queued, so a permit never exists without
					// a queued entry.
					pjboxSemphore.release();
				}
				excuteSendAction(message, data);
			} catch (Exception e) {
				e.printStackTrace();
				if (autoReconnect) {
					try {
						reConnect();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		public String name() {
			return connectionName + "-sender";
		}

	}

	private class ConnectionReader extends NoDatabaseOperationTask {
		/**
		 * Volatile because stop() is called from the disconnecting thread while this loop runs on
		 * the stream pool.
		 */
		private volatile boolean stop;

		@Override
		public String name() {
			return connectionName + "-reader";
		}

		@Override
		public ExecuteResult execute() {
			try {
				// Each chunk read is handed to the decode pool, so this loop returns to read()
				// without waiting for parsing.
				while (!stop) {
					E e = read();
					ThreadPools.getInstance().addTask(decodeThreadPoolName,
							new DecodeBroadcastTask(e));
				}
			} catch (IOException ex) {
				System.out.println(connectionName+ " connection was already closed ");
				ExceptionInfoUtil.saveExceptionStackTrace(ex);
				ex.printStackTrace();
				// A disconnect closes the stream under read() on purpose and is not undone here. It
				// holds the lock until it has stopped this reader.
				boolean stopped;
				synchronized (connectionLock) {
					stopped = stop;
				}
				if (autoReconnect && !stopped) {
					try {
						// Marks this reader finished before queueing the reconnect; the later
						// connect creates a new reader.
						this.stop=true;
						reConnect();
						System.out.println("connection reConnected  ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		private void stop() {
			stop = true;
		}
	}

	public class DecodeBroadcastTask extends NoDatabaseOperationTask {
		private E data;

		public DecodeBroadcastTask(E data) {
			this.data = data;
		}

		@Override
		public ExecuteResult execute() {
			List<Message> messages;
			try {
				messages = protocolParser.parse(data);
				if (messages != null) {
					for (int i = 0; i < messages.size(); i++) {
						Message message = messages.get(i);
						message.setConnectionName(new String[] { connectionName });
						EventPools.getInstance().broadcastEvent(message);
					}

				}
			} catch (IllegallyMessageException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public String name() {
			return connectionName + "-decoder";
		}

	}

	protected void excuteSendAction(Message message, E data) throws IOException {
		try {
			// When not connected, a reconnect is queued and this message is dropped; if queueing
			// throws, connected is cleared and the message is still sent.
			if (connected != true) {
				reConnect();
				return;
			}
		} catch (Exception e) {
			connected = false;
			e.printStackTrace();
		}

		send(message, data);

	}

	private class ConnectionReconnector extends NoDatabaseOperationTask {


		@Override
		public String name() {
			return connectionName + "-reconnector";
		}

		@Override
		public ExecuteResult execute() {
			// The reconnecting flag makes a reconnect that starts while another is running do
			// nothing; it is cleared even when disconnect or connect throws, because the catch is
			// inside.
			if (reconnecting == false) {
				reconnecting = true;
				try {
					disconnect();
					connect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				reconnecting = false;
			}
			return null;
		}

	}

}
