/*
 * Stand-in for the dispatch gateway the driver app connects to over TCP: it speaks the app's
 * frame protocol (7E framing with escaping and xor, pass-through 0x0B10 up and 0x8B01 down),
 * answers every uplink from its state (orders, drivers, MDT status, centre phones, latest
 * version), and pushes messages that an operator types on standard input (see COMMANDS).
 */
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Gateway {

	public static final String COMMANDS = "order ID TYPE(1 bid, 2 dispatch) LAT LON EPAY(0 cash, 1 e-pay) PHONE DESCRIPTION...\n"
			+ "cancel ID | msg TITLE CONTENT... | dest ID LAT LON DESCRIPTION... | engage ID | vacant ID | fare ID FARE EXTRA\n"
			+ "mdt 0|1 | logout REASON(0 MDT, 1 elsewhere) | version VERSION URL | phones NAME:NUMBER,... | sync | drivers";

	static final Charset GBK = Charset.forName("GBK");
	/** order states: 0 done, 1 cancelled, 2 current vacant, 3 current engaged; -1 broadcast, not yet assigned */
	public static final int OPEN = -1, DONE = 0, CANCELLED = 1, VACANT = 2, ENGAGED = 3;

	/** An order as the gateway keeps it; coordinates in degrees, fares in money units. */
	public static class Order {
		public long id;
		public int type;
		public int state = OPEN;
		public double lat, lon, destLat, destLon;
		public String phone = "", description = "", destination = "";
		public String callTime, sendTime;
		public int epay;
		public int passcode;
		public long fare, extra;
		public String driverId = "";
	}

	/** One connected app. */
	class Session {
		final Socket socket;
		final OutputStream out;
		byte[] deviceId = new byte[6];
		String driverId;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(int msgId, byte[] body) throws IOException {
			out.write(frame(msgId, deviceId, nextFlow(), body));
			out.flush();
		}

		void push(int innerId, byte[] body) throws IOException {
			ByteBuffer b = ByteBuffer.allocate(3 + 2 + body.length);
			b.put((byte) 0x10).put((byte) 0x10).put((byte) 0x10).putShort((short) innerId).put(body);
			send(0x8B01, b.array());
			log("push 0x" + Integer.toHexString(innerId).toUpperCase() + " to " + driverId);
		}
	}

	final Backend backend;
	public final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	final List<String[]> phones = new ArrayList<String[]>();
	/** how many of each pass-through uplink arrived */
	public final Map<Integer, Integer> received = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();
	int mdtStatus = 0;
	double mdtLat = -6.1754, mdtLon = 106.8272;
	String latestVersion;
	String downloadUrl;
	private int flow = 0;
	ServerSocket server;

	public Gateway(Backend backend) {
		this.backend = backend;
		this.latestVersion = backend.latestVersion;
		phones.add(new String[] { "Call centre", "02179171234" });
		phones.add(new String[] { "Complaints", "02179175678" });
	}

	synchronized int nextFlow() {
		flow = (flow + 1) & 0xffff;
		return flow;
	}

	static void log(String s) {
		System.out.println("[gateway] " + s);
	}

	// ---- frames ----

	public static byte[] frame(int msgId, byte[] deviceId, int flowId, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(12 + body.length + 1);
		b.putShort((short) msgId).putShort((short) body.length).put(deviceId).putShort((short) flowId).put(body);
		byte xor = 0;
		for (int i = 0; i < b.position(); i++) {
			xor ^= b.get(i);
		}
		b.put(xor);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x7E);
		for (byte x : b.array()) {
			if (x == 0x7E) {
				out.write(0x7D);
				out.write(0x02);
			} else if (x == 0x7D) {
				out.write(0x7D);
				out.write(0x01);
			} else {
				out.write(x);
			}
		}
		out.write(0x7E);
		return out.toByteArray();
	}

	/** The unescaped bytes between two 7E, or null when the xor or the length is wrong. */
	static byte[] unescape(byte[] raw) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length; i++) {
			if (raw[i] == 0x7D && i + 1 < raw.length) {
				out.write(raw[++i] == 0x02 ? 0x7E : 0x7D);
			} else {
				out.write(raw[i]);
			}
		}
		byte[] f = out.toByteArray();
		if (f.length < 13) {
			return null;
		}
		byte xor = 0;
		for (int i = 0; i < f.length - 1; i++) {
			xor ^= f[i];
		}
		int bodyLength = ((f[2] & 0xff) << 8) | (f[3] & 0xff);
		return xor == f[f.length - 1] && bodyLength == f.length - 13 ? f : null;
	}

	public static String bcdTime(Date d) {
		return new SimpleDateFormat("yyMMddHHmmss").format(d);
	}

	static byte[] bcd(String digits) {
		byte[] out = new byte[digits.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
		}
		return out;
	}

	/** A body being built: big-endian numbers, GBK strings with a length before them. */
	static class Body {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Body u8(int v) {
			out.write(v);
			return this;
		}

		Body u16(int v) {
			out.write(v >> 8);
			out.write(v);
			return this;
		}

		Body u32(long v) {
			u16((int) (v >> 16));
			return u16((int) v);
		}

		Body bytes(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		Body str8(String s) {
			byte[] b = s.getBytes(GBK);
			return u8(b.length).bytes(b);
		}

		Body str16(String s) {
			byte[] b = s.getBytes(GBK);
			return u16(b.length).bytes(b);
		}

		byte[] get() {
			return out.toByteArray();
		}
	}

	static String str8(ByteBuffer b) {
		byte[] s = new byte[b.get() & 0xff];
		b.get(s);
		return new String(s, GBK);
	}

	static long coord(double degrees) {
		return Math.round(Math.abs(degrees) * 600000);
	}

	static int flag(Order o) {
		int state = o.state < 0 ? 0 : o.state;
		return (o.lat < 0 ? 1 : 0) | (o.lon < 0 ? 2 : 0) | (state << 2) | (o.destLat < 0 ? 0x10 : 0) | (o.destLon < 0 ? 0x20 : 0);
	}

	// ---- pass-through bodies ----

	byte[] detail(Order o) {
		return new Body().u32(o.id).u8(o.type).u8(flag(o)).str16(o.phone).str16(o.description).u32(mdtId(o.driverId)).str16(o.driverId)
				.u32(coord(o.lon)).u32(coord(o.lat)).u32(coord(o.destLon)).u32(coord(o.destLat)).str16(o.destination)
				.bytes(bcd(o.callTime)).bytes(bcd(o.sendTime)).u8(o.epay).get();
	}

	byte[] broadcast(Order o) {
		return new Body().u32(o.id).u8(o.type).u8(flag(o)).str16(o.description).u32(0).str16("").u32(coord(o.lon)).u32(coord(o.lat))
				.bytes(bcd(o.callTime)).bytes(bcd(o.sendTime)).u8(o.epay).get();
	}

	byte[] orderList(String driverId) {
		Body b = new Body();
		List<byte[]> items = new ArrayList<byte[]>();
		for (Order o : orders.values()) {
			if (o.state >= 0 && driverId != null && driverId.equals(o.driverId)) {
				items.add(new Body().u32(o.id).u8(o.type).u8(flag(o)).str16(o.phone).str16(o.description).u32(mdtId(o.driverId))
						.str16(o.driverId).u32(coord(o.lon)).u32(coord(o.lat)).u32(coord(o.destLon)).u32(coord(o.destLat))
						.str16(o.destination).bytes(bcd(o.callTime)).bytes(bcd(o.sendTime)).u8(o.epay).u8(o.passcode)
						.u32(o.fare * 1000).u32(o.extra * 1000).get());
			}
		}
		b.u8(mdtStatus).u8(items.size());
		for (byte[] item : items) {
			b.u16(item.length).bytes(item);
		}
		return b.get();
	}

	byte[] phoneList() {
		Body b = new Body().u8(phones.size());
		for (String[] p : phones) {
			b.str8(p[0]).str8(p[1]);
		}
		return b.get();
	}

	byte[] version(int command) {
		return new Body().str8(latestVersion).u8(command).str16(downloadUrl()).get();
	}

	String downloadUrl() {
		return downloadUrl != null ? downloadUrl : "http://127.0.0.1:" + backend.getPort() + "/download/bluebirddriver-" + latestVersion + ".apk";
	}

	static long mdtId(String driverId) {
		String digits = driverId == null ? "" : driverId.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits.substring(Math.max(0, digits.length() - 9)));
	}

	// ---- uplinks ----

	void handle(Session s, byte[] f) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(f);
		int msgId = b.getShort() & 0xffff;
		b.getShort();
		b.get(s.deviceId);
		int flowId = b.getShort() & 0xffff;
		if (msgId == 0x0001) {
			log("ack of 0x" + Integer.toHexString(b.getShort(14) & 0xffff).toUpperCase() + " flow " + (b.getShort(12) & 0xffff));
			return;
		}
		if (msgId == 0x0B10) {
			b.position(12 + 3);
			int inner = b.getShort() & 0xffff;
			log("0x" + Integer.toHexString(inner).toUpperCase() + " from " + s.driverId);
			synchronized (this) {
				passThrough(s, inner, b);
			}
			received.merge(inner, 1, Integer::sum);
		}
		// the platform's answer comes once the uplink has been acted on
		s.send(0x8001, new Body().u16(flowId).u16(msgId).u8(0).get());
	}

	void passThrough(Session s, int inner, ByteBuffer b) throws IOException {
		Order o;
		switch (inner) {
		case 0x1C00:
			s.driverId = str8(b);
			String deviceID = str8(b);
			s.push(0x9C00, new Body().str8(s.driverId).str8(deviceID).get());
			break;
		case 0x1C01:
			o = orders.get(b.getInt() & 0xffffffffL);
			if (o != null && o.driverId.equals(s.driverId)) {
				o.state = VACANT;
			}
			break;
		case 0x1C02:
			s.push(0x9C02, new Body().u32(mdtStatus).u32(coord(mdtLon)).u32(coord(mdtLat)).u16(0).u16(0).bytes(bcd(bcdTime(new Date()))).get());
			break;
		case 0x1C04:
			String version = str8(b);
			int command = b.get();
			log("app version " + version + ", command " + command);
			s.push(0x9C05, version(command == 1 ? 1 : 0));
			break;
		case 0x1C06:
			s.push(0x9C06, orderList(str8(b)));
			break;
		case 0x1C08:
			s.push(0x9C08, phoneList());
			break;
		case 0x1C0A:
			int operate = b.get();
			String phone = str8(b), password = str8(b);
			backend.updateDriver(s.driverId, operate == 0 ? phone : null, operate == 1 ? password : null);
			break;
		case 0x1C0C:
			o = orders.get(b.getInt() & 0xffffffffL);
			if (o != null && o.state == OPEN) {
				o.driverId = s.driverId;
				o.state = VACANT;
				o.sendTime = bcdTime(new Date());
				s.push(0x9C0C, new Body().u32(o.id).u8(0).get());
				s.push(0x9C01, detail(o));
			} else if (o != null) {
				s.push(0x9C0C, new Body().u32(o.id).u8(1).get());
			}
			break;
		case 0x1C12:
			o = orders.get(b.getInt() & 0xffffffffL);
			int result = b.get();
			if (o != null) {
				o.passcode = result;
				s.push(0x9C12, new Body().u32(o.id).u8(result).get());
			}
			break;
		case 0x1C14:
			o = orders.get(b.getInt() & 0xffffffffL);
			int answer = b.get();
			if (o == null) {
				break;
			}
			if (answer == 0 && o.state == OPEN) {
				o.driverId = s.driverId;
				o.state = VACANT;
				o.sendTime = bcdTime(new Date());
				s.push(0x9C15, new Body().u32(o.id).u8(0).u8(o.type).get());
				s.push(0x9C01, detail(o));
			} else {
				s.push(0x9C15, new Body().u32(o.id).u8(answer == 0 ? 1 : answer).u8(o.type).get());
			}
			break;
		case 0x1C16:
			o = orders.get(b.getInt() & 0xffffffffL);
			if (o != null) {
				o.state = CANCELLED;
				s.push(0x9C16, new Body().u32(o.id).u8(0).u8(2).get());
			}
			break;
		default:
			break;
		}
	}

	// ---- the server and the console ----

	public void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		log("listening on 127.0.0.1:" + server.getLocalPort());
		Thread t = new Thread(this::accept, "gateway");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Session s = new Session(server.accept());
				sessions.add(s);
				log("app connected from " + s.socket.getRemoteSocketAddress());
				Thread t = new Thread(() -> read(s), "gateway-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void read(Session s) {
		try {
			InputStream in = s.socket.getInputStream();
			ByteArrayOutputStream current = null;
			int x;
			while ((x = in.read()) != -1) {
				if (x == 0x7E) {
					if (current != null && current.size() > 0) {
						byte[] f = unescape(current.toByteArray());
						if (f == null) {
							log("dropped a frame with a wrong length or xor");
						} else {
							handle(s, f);
						}
						current = null;
					} else {
						current = new ByteArrayOutputStream();
					}
				} else if (current != null) {
					current.write(x);
				}
			}
		} catch (IOException e) {
			log("session ended: " + e);
		} finally {
			sessions.remove(s);
			log("app " + s.driverId + " disconnected");
		}
	}

	public void stop() throws IOException {
		server.close();
		for (Session s : sessions) {
			s.socket.close();
		}
	}

	void pushAll(int innerId, byte[] body) throws IOException {
		if (sessions.isEmpty()) {
			log("no app connected");
		}
		for (Session s : sessions) {
			s.push(innerId, body);
		}
	}

	/** Carries out one console command; the answer is what it did. */
	public synchronized String command(String line) throws IOException {
		String[] a = line.trim().split("\\s+");
		Order o;
		switch (a[0]) {
		case "order":
			o = new Order();
			o.id = Long.parseLong(a[1]);
			o.type = Integer.parseInt(a[2]);
			o.lat = Double.parseDouble(a[3]);
			o.lon = Double.parseDouble(a[4]);
			o.epay = Integer.parseInt(a[5]);
			o.phone = a[6];
			o.description = rest(a, 7);
			o.callTime = o.sendTime = bcdTime(new Date());
			orders.put(o.id, o);
			pushAll(0x9C0B, broadcast(o));
			return "order " + o.id + " broadcast";
		case "cancel":
			o = order(a[1]);
			o.state = CANCELLED;
			pushAll(0x9C03, new Body().u32(o.id).get());
			return "order " + o.id + " cancelled";
		case "msg":
			pushAll(0x9C17, new Body().str16(a[1]).str16(rest(a, 2)).get());
			return "message sent";
		case "dest":
			o = order(a[1]);
			o.destLat = Double.parseDouble(a[2]);
			o.destLon = Double.parseDouble(a[3]);
			o.destination = rest(a, 4);
			pushAll(0x9C10, new Body().u32(o.id).u8(flag(o)).u32(coord(o.destLon)).u32(coord(o.destLat)).str16(o.destination).get());
			return "order " + o.id + " goes to " + o.destination;
		case "engage":
			o = order(a[1]);
			o.state = ENGAGED;
			for (Session s : sessions) {
				s.push(0x9C06, orderList(s.driverId));
			}
			return "order " + o.id + " engaged";
		case "vacant":
			o = order(a[1]);
			o.state = DONE;
			pushAll(0x9C14, new Body().u32(o.id).get());
			return "order " + o.id + " back to vacant";
		case "fare":
			o = order(a[1]);
			o.fare = Long.parseLong(a[2]);
			o.extra = Long.parseLong(a[3]);
			o.state = DONE;
			pushAll(0x9C13, new Body().u32(o.id).u32(o.fare * 1000).u32(o.extra * 1000).get());
			return "order " + o.id + " fare " + o.fare + " + " + o.extra;
		case "mdt":
			mdtStatus = Integer.parseInt(a[1]);
			pushAll(0x9C18, new Body().u8(mdtStatus).get());
			return "MDT " + (mdtStatus == 0 ? "online" : "offline");
		case "logout":
			pushAll(0x9C07, new Body().u8(Integer.parseInt(a[1])).get());
			return "logout sent";
		case "version":
			latestVersion = a[1];
			downloadUrl = a.length > 2 ? a[2] : null;
			pushAll(0x9C05, version(1));
			return "version " + latestVersion + " at " + downloadUrl();
		case "phones":
			phones.clear();
			for (String p : rest(a, 1).split(",")) {
				String[] nn = p.split(":");
				phones.add(new String[] { nn[0].trim(), nn[1].trim() });
			}
			pushAll(0x9C08, phoneList());
			return phones.size() + " phones";
		case "sync":
			for (Session s : sessions) {
				s.push(0x9C06, orderList(s.driverId));
			}
			return "orders sent";
		case "drivers":
			List<String> ids = new ArrayList<String>();
			for (Session s : sessions) {
				ids.add(s.driverId);
			}
			return "connected: " + ids;
		default:
			return "unknown command; commands:\n" + COMMANDS;
		}
	}

	private Order order(String id) {
		Order o = orders.get(Long.parseLong(id));
		if (o == null) {
			throw new IllegalArgumentException("no order " + id);
		}
		return o;
	}

	private static String rest(String[] a, int from) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < a.length; i++) {
			sb.append(i > from ? " " : "").append(a[i]);
		}
		return sb.toString();
	}

	/** Reads commands from standard input until it ends. */
	public void console() throws IOException {
		System.out.println("Gateway console. Commands:\n" + COMMANDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				continue;
			}
			try {
				System.out.println("> " + command(line));
			} catch (RuntimeException e) {
				System.out.println("> " + e);
			}
		}
	}
}
