/*
 * Starts one ServerContainer with the five servers in CONFIG, capturing what the start prints, and
 * tests each server through the container. The tests cover start order, the parameter reply of the
 * lorvazo socket server, command splitting by the default reader and dropping by the invalid one,
 * track simplification, and the tray menu. Socket servers bind port 0 and are reached through
 * getLocalPort. The container builds releasers and tray listeners from class names, so they report
 * through the static queues, which the tests clear or poll.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lorvazo.base.InfoContainer;
import com.lorvazo.server.ServerContainer;
import com.lorvazo.track.TrackIO;

import server.socket.inter.CmdInfo;
import server.socket.inter.ICmdReleaser;
import server.socket.serversocket.FleetySocketServer;
import server.track.TrackSampleServer;
import server.tray.listener.CmdAdapter;

/**
 * The server container and the servers it starts: terminal sockets, track sampling, tray.
 */
public class ServerSideTest {

	/**
	 * Filled by every RecordingReleaser, so the default and unvalid servers share this queue and
	 * their tests must not overlap.
	 */
	static final BlockingQueue<CmdInfo> commands = new LinkedBlockingQueue<CmdInfo>();
	static final BlockingQueue<String> trayCommands = new LinkedBlockingQueue<String>();

	/**
	 * Public, static and nested, so the container can build it from the name
	 * server.ServerSideTest$RecordingReleaser.
	 */
	public static class RecordingReleaser implements ICmdReleaser {
		public void init(Object caller) {
		}

		public void releaseCmd(CmdInfo info) {
			commands.add(info);
		}
	}

	static final BlockingQueue<Boolean> trayStoppedOnExit = new LinkedBlockingQueue<Boolean>();

	public static class RecordingTrayListener extends CmdAdapter {
		public void cmdHappened(String cmd) {
			trayCommands.add(cmd);
			if (SYSTEM_EXIT_CMD.equals(cmd)) {
				// as System.exit: a shutdown hook stops the servers, and the exit waits for it
				Thread hook = new Thread() {
					public void run() {
						trayServer.stopServer();
					}
				};
				hook.start();
				try {
					// Waits at most 5 s. If stopServer blocks, the hook is still alive and false
					// is recorded.
					hook.join(5000);
				} catch (InterruptedException e) {
				}
				trayStoppedOnExit.add(!hook.isAlive());
			}
		}
	}

	/**
	 * Each setup value is key;type;value. The reply test shows them sent to the terminal as key 1
	 * int 30 and key 2 string "abc". The tray gets two listeners, and both are kept.
	 */
	private static final String CONFIG = "<servers>"
			+ "<server name='lorvazo' class='server.socket.serversocket.FleetySocketServer'>"
			+ "<para name='ip' value='127.0.0.1'/><para name='port' value='0'/>"
			+ "<para name='reader' value='server.util.lorvazo.LorvazoCmdReader'/>"
			+ "<para name='releaser' value='server.util.lorvazo.LorvazoParaUpdateReleaser'/>"
			+ "<para name='setup' value='1;I;30'/><para name='setup' value='2;S;abc'/></server>"
			+ "<server name='default' class='server.socket.serversocket.FleetySocketServer'>"
			+ "<para name='ip' value='127.0.0.1'/><para name='port' value='0'/>"
			+ "<para name='reader' value='server.socket.help.DefaultCmdReader'/>"
			+ "<para name='releaser' value='server.ServerSideTest$RecordingReleaser'/></server>"
			+ "<server name='unvalid' class='server.socket.serversocket.FleetySocketServer'>"
			+ "<para name='ip' value='127.0.0.1'/><para name='port' value='0'/>"
			+ "<para name='reader' value='server.socket.help.UnvalidCmdReader'/>"
			+ "<para name='releaser' value='server.ServerSideTest$RecordingReleaser'/></server>"
			+ "<server name='track_sample' class='server.track.TrackSampleServer'>"
			+ "<para name='sample_distance' value='10'/></server>"
			+ "<server name='tray' class='server.tray.WindowTrayServer'>"
			+ "<para name='listener' value='server.tray.listener.PrintCmdListener'/>"
			+ "<para name='listener' value='server.ServerSideTest$RecordingTrayListener'/></server>"
			+ "</servers>";

	private static boolean allStarted;
	private static String containerOutput;

	@BeforeClass
	public static void startContainer() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// startServers prints a "Server <name> started" line per server, and the order test reads
		// those lines from this capture.
		System.setOut(new PrintStream(output, true));
		try {
			// The result is stored, not asserted here, so a failed start shows up as a failing
			// test.
			allStarted = ServerContainer.getSingleInstance().startServers(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));
		} finally {
			System.setOut(out);
		}
		containerOutput = output.toString();
		System.out.print(containerOutput);
	}

	@AfterClass
	public static void stopContainer() {
		ServerContainer.getSingleInstance().stopServers();
	}

	private static Socket connect(String server) throws Exception {
		FleetySocketServer s = (FleetySocketServer) ServerContainer.getSingleInstance().getServer(server);
		Socket socket = new Socket("127.0.0.1", s.getLocalPort());
		// Reads time out after 3 s. The test that expects no reply depends on this to end in
		// SocketTimeoutException.
		socket.setSoTimeout(3000);
		return socket;
	}

	/** A 5-byte head (type 2): message id, length = body + 2, low 16 bits of the terminal id. */
	private static byte[] lorvazoFrame(boolean type4, int msg, int mdtId, byte[] body) {
		// A type-4 frame adds a 6-byte prefix: 0xf0f0, 9, and the high 16 bits of the terminal id.
		// For 0x00051234, the prefix ends with 0x0005 and the head carries 0x1234.
		ByteBuffer b = ByteBuffer.allocate((type4 ? 6 : 0) + 5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		if (type4) {
			b.putShort((short) 0xf0f0).putShort((short) 9).putShort((short) (mdtId >> 16));
		}
		b.put((byte) msg).putShort((short) (body.length + 2)).putShort((short) mdtId).put(body);
		return b.array();
	}

	@Test
	public void containerStartsServersInFileOrder() {
		assertTrue(allStarted);
		int at = -1;
		for (String name : new String[] { "lorvazo", "default", "unvalid", "track_sample", "tray" }) {
			int next = containerOutput.indexOf("Server " + name + " started");
			assertTrue(name + " started after the one before it", next > at);
			at = next;
		}
	}

	@Test
	public void terminalsGetParametersAtMostOncePerConnection() throws Exception {
		Socket t2 = connect("lorvazo");
		OutputStream out = t2.getOutputStream();
		out.write(lorvazoFrame(false, 0x02, 0x1234, new byte[] { 1, 2, 3, 4 }));
		DataInputStream in = new DataInputStream(t2.getInputStream());
		// 5 head bytes plus three TLV parts: 6 (key 1, length 4, int 30), 5 (key 2, length 3,
		// "abc") and the closing 0. The length field is 12 + 2 = 14.
		byte[] reply = new byte[5 + 6 + 5 + 1];
		in.readFully(reply);
		ByteBuffer r = ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0x0b, r.get());
		assertEquals(6 + 5 + 1 + 2, r.getShort());
		assertEquals(0x1234, r.getShort());
		// TLVs: key 1 int 30, key 2 string "abc", then 0
		assertArrayEquals(new byte[] { 1, 4, 30, 0, 0, 0, 2, 3, 'a', 'b', 'c', 0 }, java.util.Arrays.copyOfRange(reply, 5, reply.length));
		// The same setup request is sent again on the same connection. No byte may arrive before
		// the 3 s timeout.
		out.write(lorvazoFrame(false, 0x02, 0x1234, new byte[] { 1, 2, 3, 4 }));
		try {
			in.readByte();
			throw new AssertionError("a second setup within a minute");
		} catch (SocketTimeoutException expected) {
		}
		t2.close();

		Socket t4 = connect("lorvazo");
		t4.getOutputStream().write(lorvazoFrame(true, 0x02, 0x00051234, new byte[] { 9 }));
		in = new DataInputStream(t4.getInputStream());
		byte[] head = new byte[6 + 5];
		// Reads only the 6-byte prefix and the 5-byte head of the reply.
		in.readFully(head);
		ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals((short) 0xf0f0, h.getShort());
		// The reply prefix carries 0 where the request carried 9, and then 5, the high bits of the
		// terminal id.
		assertEquals(0, h.getShort());
		assertEquals(5, h.getShort());
		assertEquals(0x0b, h.get());
		t4.close();
	}

	@Test
	public void defaultReaderSplitsCommandsAndUnvalidReaderDiscards() throws Exception {
		commands.clear();
		Socket s = connect("default");
		// Opening a connection releases a "connect" command before any data arrives.
		assertEquals("connect", commands.poll(3, TimeUnit.SECONDS).getInfo(CmdInfo.CMD_FLAG));
		ByteBuffer b = ByteBuffer.allocate(5 + 3 + 5).order(ByteOrder.LITTLE_ENDIAN);
		// Two frames, each a 1-byte command, a 4-byte little-endian length and the data: command 7
		// with "abc", then command 200 with no data, 13 bytes in all.
		b.put((byte) 7).putInt(3).put(new byte[] { 'a', 'b', 'c' }).put((byte) 200).putInt(0);
		byte[] all = b.array();
		// The first 6 bytes hold the head and one data byte. The rest follows 200 ms later, so the
		// reader must keep a partial frame across reads.
		s.getOutputStream().write(all, 0, 6);
		s.getOutputStream().flush();
		Thread.sleep(200);
		s.getOutputStream().write(all, 6, all.length - 6);
		CmdInfo first = commands.poll(3, TimeUnit.SECONDS);
		assertEquals("7", first.getInfo(CmdInfo.CMD_FLAG));
		ByteBuffer data = (ByteBuffer) first.getInfo(CmdInfo.DATA_FLAG);
		assertEquals("abc", StandardCharsets.US_ASCII.decode(data).toString());
		// The byte 200 is reported as "200", so the command byte is read unsigned.
		assertEquals("200", commands.poll(3, TimeUnit.SECONDS).getInfo(CmdInfo.CMD_FLAG));
		s.close();
		assertEquals("disconnect", commands.poll(3, TimeUnit.SECONDS).getInfo(CmdInfo.CMD_FLAG));

		Socket u = connect("unvalid");
		assertEquals("connect", commands.poll(3, TimeUnit.SECONDS).getInfo(CmdInfo.CMD_FLAG));
		// The same 13 bytes produce no command between connect and disconnect, and the final poll
		// confirms that nothing else arrives.
		u.getOutputStream().write(all);
		u.close();
		assertEquals("disconnect", commands.poll(3, TimeUnit.SECONDS).getInfo(CmdInfo.CMD_FLAG));
		assertNull(commands.poll(300, TimeUnit.MILLISECONDS));
	}

	private static InfoContainer point(double lo, double la) {
		InfoContainer p = new InfoContainer();
		p.setInfo(TrackIO.DEST_LO_FLAG, lo);
		p.setInfo(TrackIO.DEST_LA_FLAG, la);
		return p;
	}

	@Test
	public void trackSimplificationKeepsEndsAndBends() {
		TrackSampleServer sampler = (TrackSampleServer) ServerContainer.getSingleInstance().getServer("track_sample");
		// east along la 31.2, then north from lo 121.503
		InfoContainer[] track = { point(121.500, 31.2), point(121.501, 31.2), point(121.502, 31.2), point(121.503, 31.2),
				point(121.503, 31.201), point(121.503, 31.202), point(121.503, 31.203) };
		// With sample_distance 10, the seven points reduce to the start, the corner at index 3 and
		// the end.
		InfoContainer[] kept = sampler.getSimplifyNodes(track);
		assertEquals(3, kept.length);
		assertSame(track[0], kept[0]);
		assertSame(track[3], kept[1]);
		assertSame(track[6], kept[2]);
		// a straight track keeps its two ends; a single point comes back as it is
		assertEquals(2, sampler.getSimplifyNodes(new InfoContainer[] { track[0], track[1], track[2], track[3] }).length);
		InfoContainer[] one = { track[0] };
		// The very array passed in is returned, not a copy.
		assertSame(one, sampler.getSimplifyNodes(one));
	}

	@Test
	public void trayMenuSendsCommandsToListeners() throws Exception {
		assertTrue(ServerContainer.getSingleInstance().getServer("tray").isRunning());
		// The popup of the first tray icon. Items labeled "-" are separators and carry no command.
		PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		trayCommands.clear();
		for (int i = 0; i < menu.getItemCount(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.getLabel().equals("-")) {
				// on the event thread, as a click on the menu
				EventQueue.invokeAndWait(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
			}
		}
		Set<String> got = new HashSet<String>();
		// Three commands are expected, one per non-separator item. A set is used so the check
		// ignores their order.
		for (int i = 0; i < 3; i++) {
			got.add(trayCommands.poll(10, TimeUnit.SECONDS));
		}
		assertEquals(Set.of("_SHOW", "_HIDE", "_EXIT"), got);
		// Exit: the tray server stops while the exit waits, and its icon is gone
		assertEquals(Boolean.TRUE, trayStoppedOnExit.poll(10, TimeUnit.SECONDS));
		// Stopping the tray server removed its icon.
		assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
	}
}
