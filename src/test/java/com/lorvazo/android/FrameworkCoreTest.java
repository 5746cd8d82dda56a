package com.lorvazo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.connection.MessageHeader;
import com.lorvazo.android.connection.MessageTail;
import com.lorvazo.android.connection.NoDatabaseOperationTask;
import com.lorvazo.android.connection.ProtocolXMLMapping;
import com.lorvazo.android.database.BaseDatabase;
import com.lorvazo.android.database.DBSchema;
import com.lorvazo.android.database.DatabaseInstance;
import com.lorvazo.android.pool.data.Data;
import com.lorvazo.android.pool.data.DataPools;
import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.android.pool.thread.ThreadPools;

/**
 * The framework core: connection registry, protocol codec, event, thread and data pools, database.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkCoreTest {

	static final BlockingQueue<Event> received = new LinkedBlockingQueue<Event>();

	public static class RecordingHandler extends EventHandler {
		public EventHandler create0(Event event) {
			return new RecordingHandler();
		}

		public ExecuteResult execute() {
			received.add(event);
			return null;
		}

		public String name() {
			return "recording";
		}

		protected void closeAllDAO() {
		}

		protected BaseDatabase createDAO(Class<?> theclass) {
			return null;
		}
	}

	private static InputStream resource(String name) {
		return FrameworkCoreTest.class.getResourceAsStream("/framework/" + name);
	}

	private static ProtocolXMLMapping mapping() throws Exception {
		ProtocolXMLMapping mapping = new ProtocolXMLMapping();
		mapping.initXML(RuntimeEnvironment.getApplication().getAssets().open("protocol_test.xml"));
		return mapping;
	}

	private static Message upMessage(long seq, String text) {
		Message m = new Message();
		m.setHeader(new MessageHeader());
		m.setTail(new MessageTail());
		m.setMessageId(0x0001);
		m.putValue("seq", seq);
		m.putValue("textLength", text.length());
		m.putValue("text", text);
		return m;
	}

	/** A down 0x8001 frame: seq, a loop of INT16 values, a BCD time. */
	private static byte[] downFrame(int seq, short[] values, String time) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1 + 2 + 4 + 1 + values.length * 2 + 3);
		b.put((byte) (b.capacity() - 1)).putShort((short) 0x8001).putInt(seq).put((byte) values.length);
		for (short v : values) {
			b.putShort(v);
		}
		b.put(com.lorvazo.base.Util.bcdStr2ByteArr(time));
		return b.array();
	}

	@Test
	public void protocolMappingEncodesAndDecodesFrames() throws Exception {
		LengthFrameParser parser = new LengthFrameParser();
		parser.initial(mapping());

		byte[] up = parser.encode(upMessage(0xFFFFFFF0L, "hi"));
		assertArrayEquals(new byte[] { 9, 0, 1, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xF0, 2, 'h', 'i' }, up);

		// Two frames, the second split over two reads: the leftover waits for the rest.
		byte[] a = downFrame(7, new short[] { -2, 300 }, "251231");
		byte[] b = downFrame(8, new short[0], "000102");
		byte[] first = new byte[a.length + 3];
		System.arraycopy(a, 0, first, 0, a.length);
		System.arraycopy(b, 0, first, a.length, 3);
		List<Message> messages = parser.parse(first);
		assertEquals(1, messages.size());
		Message m = messages.get(0);
		assertEquals(0x8001, m.getMessageId());
		assertEquals(7L, m.getValue("seq"));
		assertEquals(2, m.getValue("count"));
		assertEquals((short) -2, m.getValue("value0"));
		assertEquals((short) 300, m.getValue("value1"));
		assertEquals("251231", m.getValue("time"));

		messages = parser.parse(java.util.Arrays.copyOfRange(b, 3, b.length));
		assertEquals(1, messages.size());
		assertEquals(8L, messages.get(0).getValue("seq"));
		assertEquals("000102", messages.get(0).getValue("time"));

		// A loop in a loop: each count under its own prefix, keys v<row><cell> both ways.
		Message grid = new Message();
		grid.setHeader(new MessageHeader());
		grid.setTail(new MessageTail());
		grid.setMessageId(0x0002);
		grid.putValue("rows", 2);
		grid.putValue("cells0", 1);
		grid.putValue("v00", 5);
		grid.putValue("cells1", 2);
		grid.putValue("v10", 6);
		grid.putValue("v11", 7);
		byte[] frame = parser.encode(grid);
		assertArrayEquals(new byte[] { 8, 0, 2, 2, 1, 5, 2, 6, 7 }, frame);
		for (int i = 0; i < 2; i++) {
			Message decoded = parser.parse(frame).get(0);
			assertEquals(5, decoded.getValue("v00"));
			assertEquals(7, decoded.getValue("v11"));
		}
	}

	@Test
	public void connectionRegistrySendsAndDeliversReplies() throws Exception {
		ServerSocket server = new ServerSocket(0);
		server.setSoTimeout(10000);
		String config = new String(resource("connections.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("PORT", String.valueOf(server.getLocalPort()));
		EventPools.getInstance().init(resource("events.xml"));
		Connections.getInstance().init(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)),
				RuntimeEnvironment.getApplication());
		Connections.getInstance().autoContent();
		received.clear();

		Socket peer = server.accept();
		// a send before the connection is up starts a reconnect instead
		while (!Connections.getInstance().getConnections().get("echo").connected()) {
			Thread.sleep(20);
		}
		Message request = upMessage(42, "ping");
		request.setConnectionName(new String[] { "echo" });
		Connections.getInstance().send(request);

		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] frame = new byte[in.readUnsignedByte()];
		in.readFully(frame);
		assertEquals("ping", new String(frame, 7, 4, StandardCharsets.UTF_8));
		assertEquals(42, java.nio.ByteBuffer.wrap(frame, 2, 4).getInt());

		OutputStream out = peer.getOutputStream();
		out.write(downFrame(43, new short[] { 5 }, "123456"));
		out.flush();

		Event event = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(event);
		assertEquals("echo__32769", event.key());
		assertEquals(43L, ((Message) event).getValue("seq"));
		assertEquals((short) 5, ((Message) event).getValue("value0"));

		Connections.getInstance().disconnectAll();
		peer.close();
		server.close();
	}

	@Test
	public void eventPoolsRouteByKey() throws Exception {
		EventPools.getInstance().init(resource("events.xml"));
		received.clear();

		Event other = new Event();
		other.setSource("system");
		other.setIdentification("tock");
		EventPools.getInstance().broadcastEvent(other);

		Event tick = new Event();
		tick.setSource("system");
		tick.setIdentification("tick");
		tick.putValue("n", 1);
		EventPools.getInstance().broadcastEvent(tick);

		Event got = received.poll(10, TimeUnit.SECONDS);
		assertEquals("system__tick", got.key());
		assertEquals(1, got.getValue("n"));
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void threadPoolRunsTasks() throws Exception {
		final BlockingQueue<String> ran = new LinkedBlockingQueue<String>();
		ThreadPools.getInstance().createPool("worker", 2);
		ThreadPools.getInstance().addTask("worker", new NoDatabaseOperationTask() {
			public ExecuteResult execute() {
				ran.add(Thread.currentThread().getName());
				return null;
			}

			public String name() {
				return "job";
			}
		});
		String thread = ran.poll(10, TimeUnit.SECONDS);
		assertNotNull(thread);
		assertTrue(thread, thread.contains("worker"));
		assertTrue(ThreadPools.getInstance().destoryPool("worker").isEmpty());
	}

	@Test
	public void dataPoolKeepsLatestByName() {
		Data gps = new Data() {
			public Object name() {
				return "GPS";
			}
		};
		DataPools.getInstance().updateData(gps);
		assertSame(gps, DataPools.getInstance().getData("GPS"));
		assertSame(gps, DataPools.getInstance().removeData("GPS"));
		assertNull(DataPools.getInstance().getData("GPS"));
		assertEquals(255, Data.cast(Data.TYPE_UINT8, "255"));
		assertEquals("0912", Data.toString(Data.TYPE_BCD, Data.cast(Data.TYPE_BCD, "0912")));
	}

	@Test
	public void databaseCreatedFromSchema() throws Exception {
		DBSchema.getInstance().init(resource("dbSchema.xml"));
		DatabaseInstance.init(RuntimeEnvironment.getApplication(), "framework-test.db", true);
		Cursor c = DatabaseInstance.getInstance().getReadableDatabase()
				.rawQuery("SELECT _id, COL_NAME, COL_CODE FROM T_CITY", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals("Jakarta", c.getString(1));
		assertEquals(21, c.getInt(2));
		c.close();
	}
}
