/*
 * Tests the app framework's subsystems under Robolectric, which supplies the Android application,
 * its assets and SQLite. The tests drive process-wide singletons (connections, event pools, thread
 * pools, data pools, database), so state carries over from one test to the next; tests that rely
 * on events re-initialise the event pools and clear the shared received queue first. Events reach
 * the tests only through RecordingHandler, which copies each handled event into received;
 * assertions then poll that queue with a timeout, so a missing delivery fails instead of hanging.
 */
package com.lorvazo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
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
import com.lorvazo.android.connection.NoDatabaseOperationTask;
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
import com.lorvazo.bluebirddriver.connection.NationalStandardsProtocolParser;
import com.lorvazo.bluebirddriver.connection.NationalStandardsProtocolXMLMapping;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.util.GatewayMessageUtil;

import standin.Gateway;

/**
 * The framework core: connection registry, protocol codec, event, thread and data pools, database.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkCoreTest {

	/**
	 * Static because the framework creates the handler instances itself through create0, so a test
	 * cannot hand it one.
	 */
	static final BlockingQueue<Event> received = new LinkedBlockingQueue<Event>();

	public static class RecordingHandler extends EventHandler {
		/**
		 * A fresh handler per event; execute then records the event it was given.
		 */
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

		/**
		 * The handler uses no database, so the DAO hooks do nothing.
		 */
		protected void closeAllDAO() {
		}

		protected BaseDatabase createDAO(Class<?> theclass) {
			return null;
		}
	}

	private static InputStream resource(String name) {
		// Resources live under /framework/ on the test classpath; a missing one yields null.
		return FrameworkCoreTest.class.getResourceAsStream("/framework/" + name);
	}

	/** A parser of the app's: its gateway parser on the given mapping, as connections.xml joins them. */
	static NationalStandardsProtocolParser parser(String protocol) throws Exception {
		NationalStandardsProtocolXMLMapping mapping = new NationalStandardsProtocolXMLMapping();
		// The mapping comes from the application's assets, as in the app itself.
		mapping.initXML(RuntimeEnvironment.getApplication().getAssets().open(protocol));
		NationalStandardsProtocolParser parser = new NationalStandardsProtocolParser();
		parser.initial(mapping);
		return parser;
	}

	/** The app's terminal answer 0x0001 to the given flow id, for the given connection. */
	static Message answer(String connection, int responseFlowId) {
		// A fixed driver id and header flowId make the encoded frame predictable byte for byte.
		UserInfo.getInstance().setDriverId("0812345");
		Message m = GatewayMessageUtil.getInstance().buildCommonResponse(responseFlowId, 0x8B01, 0);
		m.getHeader().putValue("flowId", 1);
		m.setConnectionName(new String[] { connection });
		return m;
	}

	/** A platform answer 0x8001 to the given flow id, as the gateway sends it. */
	static byte[] platformAnswer(int responseFlowId) {
		// The body is written big-endian: the 2-byte response flow id, 2 bytes holding 1 as the
		// answered message id, then a 1-byte result of 0, matching the fields asserted after
		// parsing.
		return Gateway.frame(0x8001, new byte[6], 9, java.nio.ByteBuffer.allocate(5).putShort((short) responseFlowId).putShort((short) 1).put((byte) 0).array());
	}

	@Test
	public void protocolMappingEncodesAndDecodesFrames() throws Exception {
		NationalStandardsProtocolParser parser = parser("protocol_gateway.xml");

		// 7E and 7D inside a frame are escaped; the length and the xor are patched in
		byte[] up = parser.encode(answer("gateway", 0x7E7D));
		// The flow id 0x7E7D is chosen so that both of its bytes need escaping, which makes the
		// frame two bytes longer.
		assertArrayEquals(new byte[] { 0x7E, 0, 1, 0, 5, 0x10, 0, 0, (byte) 0x81, 0x23, 0x45, 0, 1, 0x7D, 2, 0x7D, 1, (byte) 0x8B, 1, 0, 0x7B, 0x7E }, up);

		// Two frames, the second split over two reads: the leftover waits for the rest.
		byte[] a = platformAnswer(0x7E01);
		byte[] b = platformAnswer(8);
		// first holds all of frame a plus the first 3 bytes of b.
		byte[] first = new byte[a.length + 3];
		System.arraycopy(a, 0, first, 0, a.length);
		System.arraycopy(b, 0, first, a.length, 3);
		// Only the complete frame comes back; the 3 bytes of b stay inside this parser, which is
		// why the same parser gets the rest.
		List<Message> messages = parser.parse(first);
		assertEquals(1, messages.size());
		Message m = messages.get(0);
		assertEquals(0x8001, m.getMessageId());
		assertEquals(0x7E01, m.getValue("responseFlowId"));
		assertEquals(1, m.getValue("responseMessageId"));

		// The remaining bytes of b complete the frame that was held back.
		messages = parser.parse(java.util.Arrays.copyOfRange(b, 3, b.length));
		assertEquals(1, messages.size());
		assertEquals(8, messages.get(0).getValue("responseFlowId"));

		// A loop in a loop: each count under its own prefix, keys v<row><cell> both ways.
		NationalStandardsProtocolParser grids = parser("protocol_test.xml");
		Message grid = answer("gateway", 0);
		grid.setMessageId(0x0002);
		grid.putValue("rows", 2);
		grid.putValue("cells0", 1);
		grid.putValue("v00", 5);
		grid.putValue("cells1", 2);
		grid.putValue("v10", 6);
		grid.putValue("v11", 7);
		byte[] frame = grids.encode(grid);
		// The six bytes at offset 13 are the loop data in write order: rows 2, then row 0 as 1,5
		// and row 1 as 2,6,7.
		assertArrayEquals(new byte[] { 2, 1, 5, 2, 6, 7 }, java.util.Arrays.copyOfRange(frame, 13, 19));
		// Parsing the same frame twice must give the same values, so a complete frame leaves no
		// state behind in the parser.
		for (int i = 0; i < 2; i++) {
			Message decoded = grids.parse(frame).get(0);
			assertEquals(5, decoded.getValue("v00"));
			assertEquals(7, decoded.getValue("v11"));
		}

		// Conditions on the same key value in two messages each keep their own columns.
		Message kind = answer("gateway", 0);
		kind.setMessageId(0x0003);
		kind.putValue("kind", 1);
		kind.putValue("a", 0x1234);
		// A round trip through encode and parse keeps field a for kind 1 in message 0x0003.
		assertEquals(0x1234, grids.parse(grids.encode(kind)).get(0).getValue("a"));
	}

	@Test
	public void connectionRegistrySendsAndDeliversReplies() throws Exception {
		// Port 0 takes any free port; the timeout makes a connection that never comes fail the
		// test instead of hanging it.
		ServerSocket server = new ServerSocket(0);
		server.setSoTimeout(10000);
		String config = new String(resource("connections.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("PORT", String.valueOf(server.getLocalPort()));
		// Events are loaded before the connections start, so a reply read later already has its
		// routing in place.
		EventPools.getInstance().init(resource("events.xml"));
		Connections.getInstance().init(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)),
				RuntimeEnvironment.getApplication());
		// Starts connecting to the local server configured above.
		Connections.getInstance().autoContent();
		received.clear();

		Socket peer = server.accept();
		// a send before the connection is up starts a reconnect instead
		while (!Connections.getInstance().getConnections().get("echo").connected()) {
			Thread.sleep(20);
		}
		Connections.getInstance().send(answer("echo", 42));

		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] frame = new byte[20];
		// Twenty bytes: the 22 of the first test minus the two escape bytes, since 42 needs none;
		// index 14 holds the flow id's low byte.
		in.readFully(frame);
		assertEquals(0x7E, frame[0]);
		assertEquals(42, frame[14]);
		assertEquals(0x7E, frame[19]);

		OutputStream out = peer.getOutputStream();
		out.write(platformAnswer(43));
		out.flush();

		Event event = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(event);
		// The key is the connection name, two underscores and the message id in decimal: 0x8001 is
		// 32769.
		assertEquals("echo__32769", event.key());
		assertEquals(43, ((Message) event).getValue("responseFlowId"));

		// a disconnect is not undone by the reader's reconnect
		Connections.getInstance().disconnectAll();
		// A shorter timeout suffices here, since a reconnect would arrive quickly.
		server.setSoTimeout(2000);
		try {
			server.accept();
			fail("reconnected after disconnect");
		} catch (SocketTimeoutException expected) {
		}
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
		// tock must not reach the recording handler; the empty poll at the end of this test checks
		// that.
		EventPools.getInstance().broadcastEvent(other);

		Event tick = new Event();
		tick.setSource("system");
		tick.setIdentification("tick");
		tick.putValue("n", 1);
		EventPools.getInstance().broadcastEvent(tick);

		Event got = received.poll(10, TimeUnit.SECONDS);
		assertEquals("system__tick", got.key());
		assertEquals(1, got.getValue("n"));

		// a message's id is its identification
		Message message = new Message();
		message.setSource("system");
		message.setMessageId("tick");
		// A string message id acts as the identification, so this message has the same key as
		// tick.
		EventPools.getInstance().broadcastEvent(message);
		assertSame(message, received.poll(10, TimeUnit.SECONDS));
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void threadPoolRunsTasks() throws Exception {
		final BlockingQueue<String> ran = new LinkedBlockingQueue<String>();
		// Two workers; the thread-name check below relies on the pool name appearing in its
		// threads' names.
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
		// The returned list is expected to be empty once the only task has run.
		assertTrue(ThreadPools.getInstance().destoryPool("worker").isEmpty());
	}

	@Test
	public void dataPoolKeepsLatestByName() {
		// Data is stored under whatever name() returns.
		Data gps = new Data() {
			public Object name() {
				return "GPS";
			}
		};
		DataPools.getInstance().updateData(gps);
		assertSame(gps, DataPools.getInstance().getData("GPS"));
		assertSame(gps, DataPools.getInstance().removeData("GPS"));
		assertNull(DataPools.getInstance().getData("GPS"));
		// 255 is the largest unsigned byte; the BCD round trip keeps the leading zero of "0912".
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
		// The seed row comes from dbSchema.xml.
		assertEquals("Jakarta", c.getString(1));
		assertEquals(21, c.getInt(2));
		c.close();

		// An upgrade from 2 to 3 keeps a table last changed in version 1, with its rows.
		String schema = new String(resource("dbSchema.xml").readAllBytes(), StandardCharsets.UTF_8);
		// The version is raised by plain string replacement of the schema text, giving version 2
		// here and 3 below.
		DBSchema.getInstance().init(new ByteArrayInputStream(schema.replace("database version=\"1\"", "database version=\"2\"").getBytes(StandardCharsets.UTF_8)));
		DatabaseInstance.init(RuntimeEnvironment.getApplication(), "upgrade-test.db", true);
		DatabaseInstance.getInstance().getWritableDatabase().execSQL("INSERT INTO T_CITY (COL_NAME) VALUES ('Bandung')");
		// Closing first makes the next init reopen the file, which triggers the upgrade.
		DatabaseInstance.getInstance().close();
		DBSchema.getInstance().init(new ByteArrayInputStream(schema.replace("database version=\"1\"", "database version=\"3\"").getBytes(StandardCharsets.UTF_8)));
		DatabaseInstance.init(RuntimeEnvironment.getApplication(), "upgrade-test.db");
		c = DatabaseInstance.getInstance().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM T_CITY", null);
		assertTrue(c.moveToFirst());
		// Two rows: the seed row plus the inserted one, both kept across the upgrade.
		assertEquals(2, c.getInt(0));
		c.close();
	}
}
