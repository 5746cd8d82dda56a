/*
 * Starts one ServerContainer from an inline XML config before all tests and stops it after them.
 * Each test then fetches a server from the container by name and exercises it: JDBC pool
 * borrowing, waiting, typed lookup and reclaiming; track writes and filtered reads; Redis keys,
 * table hashes, locks and publish/subscribe; and the demo main methods. All tests share the
 * container singleton and mongoPort, so they depend on startContainer having succeeded. PostgreSQL
 * on port 5432 and Redis nodes on ports 6391 to 6393 must already be running on this machine.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lorvazo.base.InfoContainer;
import com.lorvazo.server.ServerContainer;
import com.lorvazo.track.TrackFilter;
import com.lorvazo.track.TrackIO;
import com.lorvazo.track.TrackLocationFilter;
import com.lorvazo.util.pool.db.DbConnPool;
import com.lorvazo.util.pool.db.redis.IRedisObserver;
import com.lorvazo.util.pool.db.redis.RedisConnClusterServer;
import com.lorvazo.util.pool.db.redis.RedisTableBean;

import server.balance.db.B_DbServer;
import server.track.MongoTrackServer;
import server.track.RouteQueryInfo;
import standin.MongoStandIn;

/**
 * The data servers from the container's start: JDBC pools on PostgreSQL (D6), tracks in MongoDB
 * (D4, on the MongoDB stand-in), the Redis cluster (D5, bin/redis-cluster), and the demo mains
 * pointed at this machine (D8).
 */
public class DataServersTest {

	static int mongoPort;

	@BeforeClass
	public static void startContainer() throws Exception {
		mongoPort = MongoStandIn.start(0).getPort();
		// The db server gets three pools, indexed 0 to 2: suffix "" (type 11, max 1), "-2" (type
		// 12, max 1) and "-3" (type 12, max 2). The jdbc test relies on exactly these sizes and
		// types.
		String config = "<servers>"
				+ "<server name='db' class='server.balance.db.B_DbServer'><para name='db_num' value='3'/>"
				+ pool("", "11", "1") + pool("-2", "12", "1") + pool("-3", "12", "2") + "</server>"
				+ "<server name='mongo_pool' class='com.lorvazo.util.pool.db.mongo.MongoConnPoolServer'>"
				+ "<para name='ip' value='127.0.0.1'/><para name='port' value='" + mongoPort + "'/><para name='default_db' value='tracks'/></server>"
				+ "<server name='track' class='server.track.MongoTrackServer'><para name='mongo_pool_name' value='mongo_pool'/>"
				+ "<para name='db_name' value='tracks'/></server>"
				+ "<server name='redis' class='com.lorvazo.util.pool.db.redis.RedisConnClusterServer'>"
				+ "<para name='node' value='127.0.0.1:6391'/><para name='node' value='127.0.0.1:6392'/><para name='node' value='127.0.0.1:6393'/></server>"
				+ "<server name='redis_balance' class='server.balance.db.B_RedisServer'/>"
				+ "</servers>";
		// startServers reports a failed server with false, and this assertion then fails the whole
		// class before any test runs.
		assertTrue(ServerContainer.getSingleInstance().startServers(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))));
	}

	/**
	 * Appends the suffix to every parameter name, so each pool's settings stay apart. For example,
	 * pool("-2", "12", "1") yields driver-2, url-2, max_num-2=1 and db_type-2=12. The short
	 * detect_cycle_time lets the reclaim check below complete within its 400 ms sleep.
	 */
	private static String pool(String suffix, String type, String max) {
		return "<para name='driver" + suffix + "' value='org.postgresql.Driver'/>"
				+ "<para name='url" + suffix + "' value='jdbc:postgresql://127.0.0.1:5432/test'/>"
				+ "<para name='user" + suffix + "' value='postgres'/><para name='pwd" + suffix + "' value=''/>"
				+ "<para name='init_num" + suffix + "' value='1'/><para name='min_num" + suffix + "' value='1'/>"
				+ "<para name='max_num" + suffix + "' value='" + max + "'/><para name='db_type" + suffix + "' value='" + type + "'/>"
				+ "<para name='detect_cycle_time" + suffix + "' value='100'/><para name='heart_sql" + suffix + "' value='select 1'/>";
	}

	@AfterClass
	public static void stopContainer() {
		ServerContainer.getSingleInstance().stopServers();
	}

	@Test
	public void jdbcPoolsByIndexAndType() throws Exception {
		B_DbServer db = (B_DbServer) ServerContainer.getSingleInstance().getServer("db");
		// getConn without an index draws from pool 0, as the idle count of 0 for pool 0 just after
		// shows.
		DbConnPool.DbHandle first = db.getConn();
		ResultSet rs = first.getConnection().createStatement().executeQuery("select 40 + 2");
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		assertEquals(0, db.getIdleNum(0));
		// pool 0 holds one connection: a second caller waits, then gets nothing
		long start = System.currentTimeMillis();
		assertNull(db.getConnWithWaitTime(300));
		// The elapsed time proves the call waited out its 300 ms instead of returning null at
		// once.
		assertTrue(System.currentTimeMillis() - start >= 300);
		db.releaseConn(first);
		assertEquals(1, db.getIdleNum(0));
		// After the release, pool 0 has its one connection idle again, so the indexed call
		// succeeds within its wait.
		assertNotNull(db.getConnWithWaitTime(0, 300));

		// type 12: pool 1 has one connection, pool 2 two more
		List<DbConnPool.DbHandle> typed = new ArrayList<DbConnPool.DbHandle>();
		for (int i = 0; i < 3; i++) {
			typed.add(db.getConnWithDbType(12));
		}
		assertFalse(typed.contains(null));
		assertNull(db.getConnWithDbType(12));
		// Pool 2 has grown to its max of 2, the two typed connections that pool 1 could not
		// supply.
		assertEquals(2, db.getConnNum(2));
		// Only indexes 0 to 2 exist, so index 3 gives a null connection and an idle count of -1.
		assertNull(db.getConn(3));
		assertEquals(-1, db.getIdleNum(3));
		for (DbConnPool.DbHandle h : typed) {
			db.releaseConn(h);
		}
		// A null release must be accepted without an exception.
		db.releaseConn(null);

		// held past its use time, a connection is taken back by the detector
		DbConnPool.DbHandle borrowed = db.getConnWithUseTime(1, 100);
		// The sleep spans several detector cycles after the 100 use time has run out, so by then
		// the borrowed connection has been closed.
		Thread.sleep(400);
		assertTrue(borrowed.getConnection().isClosed());

		// the first of two pools fails (no driver), the second is never built; a stop still runs
		B_DbServer broken = new B_DbServer();
		// Only db_num is set, so the first pool has no driver or url to build from.
		broken.addPara("db_num", "2");
		assertFalse(broken.startServer());
		// Stopping after a failed start must still return normally.
		broken.stopServer();
	}

	private static InfoContainer point(String dest, double lo, double la, Date time) {
		// Only destination, position and time vary between points; speed, status, alarm and
		// direction are fixed values.
		InfoContainer p = new InfoContainer();
		p.setInfo(MongoTrackServer.DEST_FLAG, dest);
		p.setInfo(MongoTrackServer.LO_FLAG, lo);
		p.setInfo(MongoTrackServer.LA_FLAG, la);
		p.setInfo(MongoTrackServer.TIME_FLAG, time);
		p.setInfo(MongoTrackServer.SPEED_FLAG, 30.0);
		p.setInfo(MongoTrackServer.STATUS_FLAG, 1);
		p.setInfo(MongoTrackServer.ALARM_STATUS_FLAG, 0);
		p.setInfo(MongoTrackServer.DIR_FLAG, 90);
		return p;
	}

	@Test
	public void tracksStoredAndReadBackAcrossDays() throws Exception {
		MongoTrackServer track = (MongoTrackServer) ServerContainer.getSingleInstance().getServer("track");
		final BlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
		Calendar day = Calendar.getInstance();
		// t1 is 23:50, t2 23:55 and t3 00:05 of the next day, so the stored points span midnight.
		day.set(2026, Calendar.DECEMBER, 16, 23, 50, 0);
		Date t1 = day.getTime();
		day.add(Calendar.MINUTE, 5);
		Date t2 = day.getTime();
		day.add(Calendar.MINUTE, 10);
		Date t3 = day.getTime();
		// The points are added out of time order, so the ordered result of the query comes from
		// the store, not from insertion order.
		for (Date t : new Date[] { t3, t1, t2 }) {
			// t.getTime() % 100000 / 1e7 is below 0.01 degrees, so each point gets a slightly
			// different longitude near 106.8.
			InfoContainer p = point("B1001", 106.8 + t.getTime() % 100000 / 1e7, -6.2, t);
			// the middle point has no GPS fix
			p.setInfo(TrackIO.DEST_LOCATE_FLAG, t == t2 ? 1 : 0);
			// addTrack returns at once; its callback delivers a result code later, so the codes
			// are collected in a queue.
			assertTrue(track.addTrack(p, (ok, info, code) -> codes.add(code)));
		}
		// A longitude of 190 is refused at once with false, yet a code still arrives through the
		// callback.
		assertFalse(track.addTrack(point("B1001", 190, -6.2, t1), (ok, info, code) -> codes.add(code)));
		// A MongoTrackServer that was never started also reports a code through its callback.
		new MongoTrackServer().addTrack(point("B1001", 106.8, -6.2, t1), (ok, info, code) -> codes.add(code));
		List<Integer> got = new ArrayList<Integer>();
		// Five calls yield five codes: three 0s for the stored points and a 1 and a 2 for the two
		// refused calls. The codes are sorted because callbacks arrive in any order.
		for (int i = 0; i < 5; i++) {
			got.add(codes.poll(10, TimeUnit.SECONDS));
		}
		got.sort(null);
		assertEquals(Arrays.asList(0, 0, 0, 1, 2), got);

		InfoContainer query = new InfoContainer();
		query.setInfo(MongoTrackServer.DEST_FLAG, "B1001");
		// The window is one minute wider than t1 to t3 at each end, so no point falls on a
		// boundary.
		query.setInfo(MongoTrackServer.Q_START_TIME_FLAG, new Date(t1.getTime() - 60000));
		query.setInfo(MongoTrackServer.Q_END_TIME_FLAG, new Date(t3.getTime() + 60000));
		// the location filter drops the point without a fix
		List<?> points = track.queryTrackInfo(query, new TrackLocationFilter());
		// t2 is dropped, and the remaining points come back in time order, t1 then t3.
		assertEquals(2, points.size());
		assertEquals(t1, ((InfoContainer) points.get(0)).getDate(MongoTrackServer.TIME_FLAG));
		assertEquals(t3, ((InfoContainer) points.get(1)).getDate(MongoTrackServer.TIME_FLAG));
		assertEquals(-6.2, ((InfoContainer) points.get(1)).getDouble(MongoTrackServer.LA_FLAG), 1e-9);
		// a filter that stops at the first point
		assertEquals(1, track.queryTrackInfo(query, data -> TrackFilter.BREAK_FLAG).size());

		// the stand-in has no $near: the route query runs and finds nothing
		RouteQueryInfo route = new RouteQueryInfo();
		// The region is centered on the first point's position, with a time window ending at t1.
		route.addRegion(106.8, -6.2, 500, new Date(t1.getTime() - 60000), t1);
		assertEquals(0, track.queryRouteDest(route).size());
	}

	/** A driver record kept in the "drivers" hash. */
	public static class DriverRecord extends RedisTableBean {
		String uid;
		String name;

		DriverRecord(String uid, String name) {
			this.uid = uid;
			this.name = name;
		}

		public String getTableName() {
			return "drivers";
		}

		/**
		 * The uid identifies the record inside the hash. A record with a null uid serves below as
		 * a handle for whole-table operations.
		 */
		public String getUid() {
			return uid;
		}

		/**
		 * JSONException is checked, so it is wrapped to fit a method without a throws clause.
		 */
		public String toJSONString() {
			try {
				return new JSONObject().put("uid", uid).put("name", name).toString();
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Both fields are overwritten in place. This is how queryTableRecord fills the passed-in
		 * record, as the "Budi" check shows.
		 */
		public void parseJSONString(String json) throws Exception {
			JSONObject o = new JSONObject(json);
			uid = o.getString("uid");
			name = o.getString("name");
		}
	}

	@Test
	public void redisKeysTablesLockAndMessages() throws Exception {
		RedisConnClusterServer redis = (RedisConnClusterServer) ServerContainer.getSingleInstance().getServer("redis");
		// The last argument is an expiry that the 1.5 s sleep outlasts, after which the key no
		// longer exists.
		redis.setValue("greeting", "hello", 1);
		assertEquals("hello", redis.getValue("greeting"));
		assertTrue(redis.existKey("greeting"));
		Thread.sleep(1500);
		assertFalse(redis.existKey("greeting"));
		redis.setValue("k", "v", 100);
		redis.removeKey("k");
		assertNull(redis.getValue("k"));

		DriverRecord all = new DriverRecord(null, null);
		// Clearing first keeps records from earlier runs out of the counts below.
		redis.clearTableRecord(all);
		redis.saveTableRecord(new RedisTableBean[] { new DriverRecord("1", "Ani"), new DriverRecord("2", "Budi") });
		DriverRecord one = new DriverRecord("2", null);
		redis.queryTableRecord(new RedisTableBean[] { one });
		assertEquals("Budi", one.name);
		// A record with a null uid stands for the whole table, so both saved drivers come back.
		assertEquals(2, redis.queryTableRecord(new RedisTableBean[] { all }).size());
		redis.deleteTableRecord(new RedisTableBean[] { new DriverRecord("1", null) });
		assertEquals(java.util.Set.of("2"), redis.getAllIdsForTable(all));
		redis.clearTableRecord(all);
		assertTrue(redis.getAllIdsForTable(all).isEmpty());

		assertTrue(redis.requestLock("dispatch", 5));
		// While the lock is held, a second request fails. After a release, the lock can be taken
		// again.
		assertFalse(redis.requestLock("dispatch", 5));
		assertTrue(redis.releaseLock("dispatch"));
		assertTrue(redis.requestLock("dispatch", 5));
		redis.releaseLock("dispatch");

		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		redis.addListener(new IRedisObserver() {
			// The listener observes the pattern "order.*", which the channel "order.new" matches.
			public List getPatternList() {
				return Arrays.asList("order.*");
			}

			public boolean isObserve(String pattern) {
				return pattern.equals("order.*");
			}

			public void msgArrived(String pattern, String channel, String msg) {
				messages.add(channel + ":" + msg);
			}
		});
		String got = null;
		// Publishing is repeated up to 50 times with 100 ms polls, because the subscription may
		// not be active yet. A message published before the subscription is never delivered.
		for (int i = 0; i < 50 && got == null; i++) {
			redis.publish("order.new", "601");
			got = messages.poll(100, TimeUnit.MILLISECONDS);
		}
		assertEquals("order.new:601", got);
	}

	@Test
	public void demoMainsRunHere() throws Exception {
		// The demo mains take their connection settings from these system properties.
		System.setProperty("db.driver", "org.postgresql.Driver");
		System.setProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/test");
		System.setProperty("db.user", "postgres");
		System.setProperty("db.pwd", "");
		System.setProperty("redis.nodes", "127.0.0.1:6391,127.0.0.1:6392,127.0.0.1:6393");
		System.setProperty("mongo.ip", "127.0.0.1");
		System.setProperty("mongo.port", String.valueOf(mongoPort));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured while the mains run and restored in finally, even if a main
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			B_DbServer.main(new String[0]);
			RedisConnClusterServer.main(new String[0]);
			MongoTrackServer.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// The captured text is echoed to the real output, and also serves as the assertion
		// message.
		out.print(text);
		// The printed text must contain a handle's default toString and an "OK".
		assertTrue(text, text.contains("DbConnPool$DbHandle@"));
		assertTrue(text, text.contains("OK"));
	}
}
