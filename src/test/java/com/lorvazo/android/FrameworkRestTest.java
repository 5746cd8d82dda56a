/*
 * Drives the framework's connections, events, downloads and helpers against real local peers: a
 * UDP socket, a pseudo-terminal pair made by socat, HTTP servers, and the native JNI libraries.
 * Each connection test builds a 20-byte frame with FrameworkCoreTest.answer and checks that the
 * number it was given appears at index 14. It then feeds back FrameworkCoreTest.platformAnswer,
 * whose parsed event reaches the handler that listen registered under the connection's source
 * name. Events travel through the EventPools singleton, so handlers registered here stay for the
 * rest of the JVM.
 */
package com.lorvazo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.net.InetSocketAddress;
import com.sun.net.httpserver.HttpServer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.lorvazo.android.connection.BlueToothConnection;
import com.lorvazo.android.connection.Connections;
import com.lorvazo.android.connection.Message;
import com.lorvazo.android.connection.SerialPortConnection;
import com.lorvazo.android.connection.UDPByteAConnection;
import com.lorvazo.android.connection.VirtualConnection;
import com.lorvazo.android.jni.CameraJNI;
import com.lorvazo.android.jni.IOControl;
import com.lorvazo.android.jni.JNI;
import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.android.pool.event.HTTPDownloadEvent;
import com.lorvazo.android.pool.event.HTTPDownloadResultEvent;
import com.lorvazo.android.util.ByteBufferUtil;
import com.lorvazo.android.util.Crc;
import com.lorvazo.android.util.DownloadResult;
import com.lorvazo.android.util.HttpDownloadResult;
import com.lorvazo.android.util.HttpDownloader_bak;
import com.lorvazo.android.util.String2ByteUtil;
import com.lorvazo.android.util.Timer;
import com.lorvazo.android.util.UnZipUtil;

import standin.Backend;

/**
 * The framework's other jobs: UDP, serial, Bluetooth and virtual connections, handlers added at
 * run time, resumed downloads, the helpers, and the native libraries.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRestTest {

	private static com.lorvazo.android.connection.ProtocolParser parser() throws Exception {
		// Every connection here frames and parses with the protocol_gateway.xml parser.
		return (com.lorvazo.android.connection.ProtocolParser) FrameworkCoreTest.parser("protocol_gateway.xml");
	}

	/** Replies of a source, registered at run time with a priority no config created. */
	private static BlockingQueue<Event> listen(String source) {
		// Handlers run on pool threads, so a blocking queue hands their events to the test thread,
		// which waits with a timeout.
		final BlockingQueue<Event> got = new LinkedBlockingQueue<Event>();
		// create0 makes a fresh handler for each event. That handler's execute only queues the
		// event and returns null.
		EventPools.getInstance().registerEventHandler(source, "", "32769", 8, new FrameworkCoreTest.RecordingHandler() {
			public com.lorvazo.android.pool.event.EventHandler create0(Event event) {
				return new FrameworkCoreTest.RecordingHandler() {
					public com.lorvazo.android.pool.thread.ExecuteResult execute() {
						got.add(event);
						return null;
					}
				};
			}
		});
		return got;
	}

	private static void waitConnected(com.lorvazo.android.connection.Connection<?> c) throws Exception {
		for (int i = 0; i < 100 && !c.connected(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void udpConnectionSendsAndReceives() throws Exception {
		// Port 0 lets the system pick a free port. The five-second timeout keeps receive from
		// blocking forever.
		DatagramSocket peer = new DatagramSocket(0);
		peer.setSoTimeout(5000);
		UDPByteAConnection udp = new UDPByteAConnection();
		Map<Object, Object> paras = new HashMap<Object, Object>();
		paras.put("ip", "127.0.0.1");
		paras.put("port", String.valueOf(peer.getLocalPort()));
		// initial takes the peer address from the "ip" and "port" entries, both given as strings.
		assertTrue(udp.initial("udp", parser(), paras));
		BlockingQueue<Event> got = listen("udp");
		udp.connect();
		udp.send(FrameworkCoreTest.answer("udp", 9));
		DatagramPacket in = new DatagramPacket(new byte[64], 64);
		peer.receive(in);
		assertEquals(20, in.getLength());
		assertEquals(9, in.getData()[14]);
		byte[] reply = FrameworkCoreTest.platformAnswer(10);
		// The reply goes back to the address the frame came from, so the connection's own socket
		// receives it.
		peer.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
		Event e = got.poll(5, TimeUnit.SECONDS);
		assertNotNull(e);
		// The parsed reply reaches listen's handler with the flow id 10 that platformAnswer was
		// given.
		assertEquals(10, e.getValue("responseFlowId"));
		udp.disconnect();
		peer.close();
	}

	/** A connection over a serial port, reading what arrives. */
	public static class SerialByteAConnection extends SerialPortConnection<byte[]> {
		/**
		 * Reads up to 256 bytes in one call and returns only as many as arrived. A negative count
		 * means end of stream and becomes an IOException.
		 */
		protected byte[] read() throws IOException {
			byte[] buf = new byte[256];
			int n = inputStream.read(buf);
			if (n < 0) {
				throw new IOException("end of stream");
			}
			return Arrays.copyOf(buf, n);
		}

		protected int send(Message message, byte[] data) throws IOException {
			// Writes the whole frame to the port and reports 0.
			outputStream.write(data);
			return 0;
		}
	}

	@Test
	public void serialPortThroughTheNativeLibrary() throws Exception {
		File dir = Files.createTempDirectory("tty").toFile();
		// socat links two raw pseudo-terminals without echo, named app and peer in the temp
		// directory. Bytes written on one come out of the other. The socat program must be
		// installed.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/app", "pty,raw,echo=0,link=" + dir + "/peer").start();
		try {
			// Waits up to five seconds, 50 tries of 100 ms, for socat to create the links.
			for (int i = 0; i < 50 && !new File(dir, "peer").exists(); i++) {
				Thread.sleep(100);
			}
			SerialByteAConnection serial = new SerialByteAConnection();
			Map<Object, Object> paras = new HashMap<Object, Object>();
			// "lib" names the native library, "port" the device path and "baudrate" the speed, all
			// as strings.
			paras.put("lib", "serial_port");
			paras.put("port", dir + "/app");
			paras.put("baudrate", "9600");
			assertTrue(serial.initial("serial", parser(), paras));
			BlockingQueue<Event> got = listen("serial");
			serial.connect();
			serial.send(FrameworkCoreTest.answer("serial", 7));
			InputStream peerIn = new FileInputStream(dir + "/peer");
			byte[] frame = new byte[20];
			int n = 0;
			// A read may return fewer bytes than asked for, so the loop runs until all 20 frame
			// bytes are in.
			while (n < 20) {
				n += peerIn.read(frame, n, 20 - n);
			}
			assertEquals(7, frame[14]);
			// A second stream on the same pty writes the reply toward the app side.
			FileOutputStream peerOut = new FileOutputStream(dir + "/peer");
			peerOut.write(FrameworkCoreTest.platformAnswer(77));
			peerOut.flush();
			assertEquals(77, got.poll(5, TimeUnit.SECONDS).getValue("responseFlowId"));
			serial.disconnect();
			peerIn.close();
			peerOut.close();
		} finally {
			// Destroying socat in finally keeps it from outliving a failed test.
			socat.destroy();
		}
	}

	/** A Bluetooth link as the framework sets it up. */
	public static class BlueToothByteAConnection extends BlueToothConnection<byte[]> {
		/**
		 * All four methods do nothing, because only initial is exercised.
		 */
		protected byte[] read() {
			return null;
		}

		protected int send(Message message, byte[] data) {
			return 0;
		}

		protected void connect0() {
		}

		protected void disconnect0() {
		}
	}

	/** A connection with no link: what it is given to send is kept. */
	public static class LoopbackConnection extends VirtualConnection<byte[]> {
		/**
		 * Holds each frame given to send, for the test to take.
		 */
		final BlockingQueue<byte[]> sent = new LinkedBlockingQueue<byte[]>();

		protected int send(Message message, byte[] data) {
			sent.add(data);
			return 0;
		}
	}

	@Test
	public void bluetoothAndVirtualConnections() throws Exception {
		// Disabling the adapter first shows that initial turns it back on.
		BluetoothAdapter.getDefaultAdapter().disable();
		Map<Object, Object> paras = new HashMap<Object, Object>();
		paras.put("UUID", "00001101-0000-1000-8000-00805F9B34FB");
		paras.put("name", "meter");
		assertTrue(new BlueToothByteAConnection().initial("bt", parser(), paras));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		LoopbackConnection virtual = new LoopbackConnection();
		// A virtual connection needs no parameters.
		virtual.initial("virtual", parser(), new HashMap<Object, Object>());
		virtual.connect();
		// Registering under "virtual" lets Connections.send route a message with that source to
		// this connection.
		Connections.getInstance().getVirtualConnections().put("virtual", (com.lorvazo.android.connection.Connection) virtual);
		Connections.getInstance().send(FrameworkCoreTest.answer("virtual", 5));
		byte[] sent = virtual.sent.poll(5, TimeUnit.SECONDS);
		assertEquals(5, sent[14]);
	}

	@Test
	public void downloadResumesAtItsOffset() throws Exception {
		Backend backend = new Backend("1.0.9");
		backend.start(0);
		try {
			byte[] apk = Backend.apk("app.apk");
			File file = File.createTempFile("app", ".apk");
			// Only the first 5000 bytes are on disk, as after an interrupted download.
			Files.write(file.toPath(), Arrays.copyOf(apk, 5000));
			HttpDownloader_bak downloader = new HttpDownloader_bak(new URL("http://127.0.0.1:" + backend.getPort() + "/download/app.apk"),
					RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
			// The download starts at offset 5000. State 1 marks success, and getOffset reports the
			// bytes fetched by this call.
			DownloadResult result = downloader.download(5000, file.getPath());
			assertEquals(1, result.getState());
			assertEquals(apk.length - 5000, result.getOffset());
			// lastDownloadFrom is the range start the Backend was asked for.
			assertEquals(5000, backend.lastDownloadFrom);
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

			// a server that ignores Range sends the whole file, which is written from the start
			HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// Answers 200 with the full body, whatever the request headers say.
			plain.createContext("/", ex -> {
				ex.sendResponseHeaders(200, apk.length);
				ex.getResponseBody().write(apk);
				ex.close();
			});
			plain.start();
			// The file is cut back to its first 5000 bytes before the second download.
			Files.write(file.toPath(), Arrays.copyOf(apk, 5000));
			result = new HttpDownloader_bak(new URL("http://127.0.0.1:" + plain.getAddress().getPort() + "/app.apk"),
					RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())).download(5000, file.getPath());
			plain.stop(0);
			assertEquals(1, result.getState());
			// The file equals the APK, not the 5000 old bytes followed by the whole APK again.
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

			// the same through the download events: a request event in, a result event out
			final BlockingQueue<Event> results = new LinkedBlockingQueue<Event>();
			// The result handler queues each HTTPDownloadResultEvent for the test thread.
			EventPools.getInstance().registerEventHandler("navigation", "", HTTPDownloadResultEvent.EVENT_ID, 5, new FrameworkCoreTest.RecordingHandler() {
				public com.lorvazo.android.pool.event.EventHandler create0(Event event) {
					return new FrameworkCoreTest.RecordingHandler() {
						public com.lorvazo.android.pool.thread.ExecuteResult execute() {
							results.add(event);
							return null;
						}
					};
				}
			});
			// The request handler downloads on a pool thread and broadcasts the result. This
			// chains the two handlers through EventPools.
			EventPools.getInstance().registerEventHandler("navigation", "", "HttpDownloadEvent", 5, new FrameworkCoreTest.RecordingHandler() {
				public com.lorvazo.android.pool.event.EventHandler create0(Event event) {
					return new FrameworkCoreTest.RecordingHandler() {
						public com.lorvazo.android.pool.thread.ExecuteResult execute() {
							HTTPDownloadEvent request = (HTTPDownloadEvent) event;
							HTTPDownloadResultEvent done = new HTTPDownloadResultEvent();
							done.setResult((HttpDownloadResult) new HttpDownloader_bak(request.getUrl(), RuntimeEnvironment.getApplication(),
									new Handler(Looper.getMainLooper())).download(0, request.getCacheFile()));
							EventPools.getInstance().broadcastEvent(done);
							return null;
						}
					};
				}
			});
			HTTPDownloadEvent request = new HTTPDownloadEvent();
			request.setUrl(new URL("http://127.0.0.1:" + backend.getPort() + "/download/app.apk"));
			File fresh = File.createTempFile("fresh", ".apk");
			request.setCacheFile(fresh.getPath());
			EventPools.getInstance().broadcastEvent(request);
			// Waits up to ten seconds for the chained handlers. If nothing arrives, done is null
			// and the next line throws.
			HTTPDownloadResultEvent done = (HTTPDownloadResultEvent) results.poll(10, TimeUnit.SECONDS);
			assertEquals(1, done.getResult().getState());
			assertArrayEquals(apk, Files.readAllBytes(fresh.toPath()));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void helpers() throws Exception {
		// CRC16 poly 0x1021 init 0: "123456789" gives 0x31C3 (XMODEM)
		assertEquals((short) 0x31C3, Crc.callCrc("123456789".getBytes()));
		// With an odd digit count the leading digit forms a byte of its own: "11aff" is read as 1,
		// 1a, ff.
		assertArrayEquals(new byte[] { 0x01, 0x1a, (byte) 0xff }, String2ByteUtil.byteAString2ByteA("11aff"));
		// With a separator, each piece between commas becomes one byte.
		assertArrayEquals(new byte[] { 0x1a, (byte) 0xff }, String2ByteUtil.byteAString2ByteA("1a,ff", ","));
		// Binary 101 is 4 + 0 + 1 = 5.
		assertEquals(5, String2ByteUtil.binStrToInt("101"));
		// trim and toUpperCase make the check independent of padding and letter case.
		assertEquals("1A FF", ByteBufferUtil.printlnByteArrayToUnsignHexString(new byte[] { 0x1a, (byte) 0xff }).trim().toUpperCase());

		File zipFile = File.createTempFile("data", ".zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
		// The directory entry comes before its file, so unzip has to create maps/ and then write
		// city.txt inside it.
		zip.putNextEntry(new ZipEntry("maps/"));
		zip.putNextEntry(new ZipEntry("maps/city.txt"));
		zip.write("Jakarta".getBytes());
		zip.close();
		File out = Files.createTempDirectory("unzip").toFile();
		UnZipUtil.getInstance().unzip(zipFile.getPath(), out.getPath());
		assertEquals("Jakarta", new String(Files.readAllBytes(new File(out, "maps/city.txt").toPath())));

		final BlockingQueue<String> ticks = new LinkedBlockingQueue<String>();
		// This is the framework's Timer class. Called with a single delay, it runs the task once,
		// after 50 ms.
		new Timer("one-shot").schedule(new TimerTask() {
			public void run() {
				ticks.add("once");
			}
		}, 50);
		assertEquals("once", ticks.poll(5, TimeUnit.SECONDS));
		Timer periodic = new Timer("periodic");
		// A delay of 0 and a period of 50 ms make this task repeat.
		periodic.schedule(new TimerTask() {
			public void run() {
				ticks.add("tick");
			}
		}, 0, 50);
		assertEquals("tick", ticks.poll(5, TimeUnit.SECONDS));
		// a one-shot task on the same timer leaves its periodic tasks running
		final CountDownLatch once = new CountDownLatch(1);
		periodic.schedule(new TimerTask() {
			public void run() {
				once.countDown();
			}
		}, 10);
		assertTrue(once.await(5, TimeUnit.SECONDS));
		// The 300 ms wait and the clear make sure the next tick comes after the one-shot task ran.
		Thread.sleep(300);
		ticks.clear();
		assertEquals("tick", ticks.poll(5, TimeUnit.SECONDS));
		periodic.cancel();
	}

	@Test
	public void logWrittenToTheSdCard() throws Exception {
		// the device's SD card folder, as LogUtil names it
		File log = new File("/mnt/sdcard/r600_log.txt");
		// mkdirs provides the folder on a host machine. The length taken before the write lets the
		// test read only what this call appends, and it is 0 for a new file.
		log.getParentFile().mkdirs();
		long before = log.length();
		com.lorvazo.android.util.LogUtil.writeLogToSDCard("120000", new java.util.Date(0), "gps lost\n");
		String text = new String(Files.readAllBytes(log.toPath()));
		// The expected line is the first argument, then the date formatted as yy-MM-dd HH:mm:ss in
		// the default time zone, then the message, with single spaces between them.
		assertEquals("120000 " + new java.text.SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new java.util.Date(0)) + " gps lost\n",
				text.substring((int) before));
	}

	@Test
	public void nativeLibraries() {
		// init loads the native libraries before any control call.
		JNI.init();
		// Writing 77 into BBRAM slot 5 returns 0, and reading slot 5 then gives 77.
		assertEquals(0, JNI.ioControl(IOControl.WRITE_BBRAM, 5, 77));
		assertEquals(77, JNI.ioControl(IOControl.READ_BBRAM, 5));
		JNI.ioControl(IOControl.DRIVER0_ON, 1);
		// Passing -1 returns the state set by the previous call, which was 1.
		assertEquals(1, JNI.ioControl(IOControl.DRIVER0_ON, -1));
		// stringControl returns the stored string on both write and read.
		assertEquals("860000000000001", JNI.stringControl(IOControl.WRITE_IMEI_MDTID, "860000000000001", 0));
		assertEquals("860000000000001", JNI.stringControl(IOControl.READ_IMEI_MDTID, null, 0));
		// 4 by 2 pixels at 2 bytes each make 16 bytes, and the call returns that count.
		byte[] frame = new byte[4 * 2 * 2];
		assertEquals(16, CameraJNI.takeUsbYuyvPicture(4, 2, frame));
		assertEquals(16, frame[0]);
		assertEquals((byte) 128, frame[1]);
	}
}
