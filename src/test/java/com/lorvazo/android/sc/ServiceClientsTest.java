/*
 * Runs each REST client against the Backend HTTP server, which is started once for the class on a
 * free port and checked against the Backend's API key. All tests share the server and its state,
 * so each test uses its own phone numbers and pad ids. Errors arrive as ErrorResponseException
 * carrying the server's error type, which assertError compares. The city mark client takes no base
 * URL and finds the server through the bmap.host system property.
 */
package com.lorvazo.android.sc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lorvazo.android.sc.dinway.BMapCityMarkServiceClient;
import com.lorvazo.android.sc.driver.DriverAccountServiceClient;
import com.lorvazo.android.sc.driver.entity.DriverAccount;
import com.lorvazo.android.sc.gm.MobileLocationServiceClient;
import com.lorvazo.android.sc.gm.entity.ServiceInfo;
import com.lorvazo.android.sc.passport.PassportServiceClient;
import com.lorvazo.android.sc.passport.entity.UserAccount;
import com.lorvazo.android.sc.taxi.TaxiOrderServiceClient;
import com.lorvazo.android.sc.taxi.TaxiReservedOrderServiceClient;
import com.lorvazo.android.sc.taxi.entity.NearbyTaxiInfo;
import com.lorvazo.android.sc.taxi.entity.TaxiOrder;
import com.lorvazo.android.sc.taxi.entity.TaxiReservedOrder;
import com.lorvazo.android.scp.pad.taxi.TaxiOrderServiceClientForPad;
import com.lorvazo.android.scp.pad.taxi.entity.OneClickModelDateObject;
import com.lorvazo.android.scp.pad.taxi.entity.TaxiOrderForPad;
import com.lorvazo.android.sct.simulation.terminal.SimulationTerminalFuctionCollection;

import standin.Backend;

/**
 * The REST clients against the backend stand-in.
 */
public class ServiceClientsTest {

	static final String KEY = Backend.API_KEY;
	static Backend backend;
	static String base;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new Backend("1.0.10");
		// The Backend reports this port in the service info, and the gateway lookup asserts it.
		backend.gatewayPort = 7555;
		backend.start(0);
		base = "http://127.0.0.1:" + backend.getPort();
		// This must be set before any BMapCityMarkServiceClient is built.
		System.setProperty("bmap.host", base);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so lambdas can call the client methods.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * Fails if the call returns normally. Any other exception type propagates and fails the test.
	 */
	private static void assertError(String type, Call call) throws Exception {
		try {
			call.run();
			fail("expected " + type);
		} catch (ErrorResponseException e) {
			assertEquals(type, e.getErrorType());
		}
	}

	/**
	 * The map uses the keys the registration endpoint reads: the work id goes under mphone and the
	 * password under device_num.
	 */
	private static Map<String, String> registration(String workId, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mphone", workId);
		map.put("device_num", password);
		map.put("name", "");
		map.put("company", "");
		map.put("vehicle", "000000");
		map.put("gener", "");
		return map;
	}

	@Test
	public void driverAccountAndGatewayLookup() throws Exception {
		DriverAccountServiceClient client = new DriverAccountServiceClient(base, KEY);
		String code = client.driverVerificationCode("0812345", "pw", "1.0.10", "imei-1");
		assertEquals(6, code.length());
		// The same inputs give the same six-character code, and a different IMEI gives another
		// one.
		assertEquals(code, client.driverVerificationCode("0812345", "pw", "1.0.10", "imei-1"));
		assertNotEquals(code, client.driverVerificationCode("0812345", "pw", "1.0.10", "imei-2"));
		assertEquals(6, client.driverVerificationCode("0812345").length());

		DriverAccount registered = client.driverRegist(registration("0812345", "pw"));
		assertEquals("0812345", registered.getDriver().getMobilePhone());
		DriverAccount account = client.driverLoginByWorkidPassword("0812345", "pw");
		// Each login issues a new token. Tokens from mobile-phone login begin with the phone
		// number.
		assertNotEquals(registered.getToken(), account.getToken());
		assertTrue(client.driverLoginByMobilePhone("0812345", "pw").getToken().startsWith("0812345"));

		ServiceInfo info = new MobileLocationServiceClient(base, KEY).getServiceInfo(account.getToken());
		assertEquals("127.0.0.1", info.getHost());
		assertEquals(7555, info.getPort());

		client.driverLogout(account.getToken());
		// After logout, the token is refused by other clients as well.
		assertError("INVALID_TOKEN", () -> new MobileLocationServiceClient(base, KEY).getServiceInfo(account.getToken()));
	}

	@Test
	public void driverErrorsCarryTheirType() throws Exception {
		DriverAccountServiceClient client = new DriverAccountServiceClient(base, KEY);
		assertError("INVALID_WORKID_OR_PASSWORD", () -> client.driverLoginByWorkidPassword("999", "nope"));
		// versions compare part by part: 1.0.9 is older than 1.0.10
		try {
			client.driverVerificationCode("123", "pw", "1.0.9", "i");
			fail();
		} catch (ErrorResponseException e) {
			assertEquals(DriverAccountServiceClient.ERROR_VERSION_TOO_OLD, e.getErrorType());
			// Even on this error the client keeps the response, which carries the newer version
			// and a download URL ending in .apk.
			assertEquals("1.0.10", client.getResult().get("version_new"));
			assertTrue(client.getResult().get("download_url").toString().endsWith(".apk"));
		}
	}

	@Test
	public void passport() throws Exception {
		PassportServiceClient client = new PassportServiceClient(base, KEY);
		assertError("USER_NOT_FOUND", () -> client.loginByMobilePhone("0877", "dev", "Ani", "0"));
		UserAccount user = client.registerAndLoginByMobilePhone("0877", "dev", "35", "acme", "x1", "Jakarta", "0", "Ani");
		// The token is read from the account's JSON form.
		String token = new JSONObject(user.toString()).getString("token");
		String code = client.sendSMSForVerification(token);
		// Chooses a code that surely differs from the real one.
		assertError("VERIFICATION_CODE_ERROR", () -> client.VerifByPhone(token, "000000".equals(code) ? "111111" : "000000", "dev"));
		assertTrue(client.VerifByPhone(token, code, "dev"));
		assertEquals("0877", new JSONObject(client.loginByMobilePhone("0877", "dev", "Ani", "0").toString()).getString("mphone"));
		assertTrue(client.forgotPassword("0877").toString().contains("0877"));
		assertTrue(client.PassengerComment("0877", "good", 5));
		// A rating of 9 is out of range.
		assertError("INVALID_RATING", () -> client.PassengerComment("0877", "bad", 9));
		assertTrue(client.queryApplicationVersion("android").toString().contains("1.0.10"));
		assertTrue(client.reLoginByMobilePhone(token, "0877", "dev"));
		// Creates an order so the driver comment has an order to refer to.
		int orderId = new TaxiOrderServiceClient(base, KEY).CreateNewOrder("Ani", "0877", "Jakarta", "Monas", -6.1754, 106.8272,
				"Blok M", -6.2444, 106.8004, "USER_INPUT", "USER_INPUT", token, 0, null, "0");
		assertTrue(client.evaluationDriverComment(token, orderId, "fine", 4));
	}

	@Test
	public void taxiOrders() throws Exception {
		String token = new JSONObject(new PassportServiceClient(base, KEY)
				.registerAndLoginByMobilePhone("0855", "d", "35", "v", "m", "Jakarta", "1", "Budi").toString()).getString("token");
		TaxiOrderServiceClient client = new TaxiOrderServiceClient(base, KEY);
		int id = client.CreateNewOrder("Budi", "0855", "Jakarta", "Grand Indonesia", -6.1951, 106.8219, "Monas", -6.1754, 106.8272,
				"USER_INPUT", "USER_INPUT", token, 5, "", "1", null);
		// A second open order for the same token is refused.
		assertError("ALREADY_HAS_OPEN_ORDER", () -> client.CreateNewOrder("Budi", "0855", "Jakarta", "x", 0, 0, "y", 0, 0, "a", "b", token, 0, null, "1"));
		assertTrue(client.RenewOrder(token, String.valueOf(id), 10));
		assertEquals(id, new JSONObject(client.queryOrder(token).toString()).getInt("id"));
		// RenewOrder set the countdown to 10, and it comes back as a string.
		assertEquals("10", new JSONObject(client.queryOrderById(id, token).toString()).getString("countdown"));
		assertEquals(id, new JSONObject(client.queryOrderStatusById(id, token).toString()).getInt("id"));
		List<NearbyTaxiInfo> near = client.queryTaxiNearby(token, -6.2, 106.8166, "Jakarta", 1000);
		assertEquals(1, near.size());
		assertEquals(2, client.queryPlacesNearby(-6.18, 106.825, 2).size());
		assertTrue(client.finishOrder(token, "-6.1952", "106.8220"));
		// After finishing, there is no open order left to cancel.
		assertError("NO_OPEN_ORDER", () -> client.CancelOrder(token));
		List<TaxiOrder> history = client.queryHistotyOrder(token);
		assertTrue(history.get(0).toString().contains("FINISHED"));
		assertEquals(2, client.queryPassengerCommonAddress(token).size());
		assertEquals(3, client.queryExpectedInformation("Monas", "Blok M", "Jakarta").length);
		// the occupancy rate: the stand-in's engaged taxis of all
		int engaged = 0;
		for (JSONObject taxi : backend.taxis) {
			engaged += taxi.getBoolean("engaged") ? 1 : 0;
		}
		// The 0.005 tolerance allows for the client returning a rounded string.
		assertEquals((double) engaged / backend.taxis.size(), Double.parseDouble(client.queryOccupancyRate("Jakarta")), 0.005);
	}

	@Test
	public void reservedOrders() throws Exception {
		String token = new JSONObject(new PassportServiceClient(base, KEY)
				.registerAndLoginByMobilePhone("0866", "d", "35", "v", "m", "Jakarta", "1", "Citra").toString()).getString("token");
		TaxiReservedOrderServiceClient client = new TaxiReservedOrderServiceClient(base, KEY);
		int a = client.CreateNewReservedOrder(token, "Citra", "0866", "Monas", -6.1754, 106.8272, "Blok M", -6.2444, 106.8004,
				"Jakarta", "USER_INPUT", "USER_INPUT", "2026-12-18 08:00", "0", null);
		client.CreateNewReservedOrder(token, "Citra", "0866", "Blok M", -6.2444, 106.8004, "Monas", -6.1754, 106.8272,
				"Jakarta", "USER_INPUT", "USER_INPUT", "2026-12-18 18:00", "0", "{}");
		assertEquals(2, client.queryReserveOrderCount(token));
		assertTrue(client.CancelReservedOrder(token, a));
		// The count covers active reservations only, while the listing still includes the
		// cancelled one.
		assertEquals(1, client.queryReserveOrderCount(token));
		assertEquals(2, client.queryReserveOrder(token).size());
		// Cancelling the same reservation a second time fails.
		assertError("ORDER_NOT_FOUND", () -> client.CancelReservedOrder(token, a));
	}

	@Test
	public void padOrdersAndSimulationTerminal() throws Exception {
		TaxiOrderServiceClientForPad pad = new TaxiOrderServiceClientForPad(base, KEY);
		int common = pad.createPadCommonOrder("pad-1", 7, "Dewi", "0899", "Monas", "1204", "0");
		int reserve = pad.createPadReserveOrder("pad-1", 7, "Eko", "0898", "2026-12-18 09:00", "Blok M", "1205", "1");
		List<TaxiOrderForPad> orders = pad.queryOrder("pad-1", 7);
		assertEquals(2, orders.size());
		// Orders come back in the order they were created.
		assertEquals("1204", orders.get(0).getRoomNum());
		// an order without a pickup source, or with a name the app does not know, keeps USER_INPUT
		TaxiOrderForPad read = new TaxiOrderForPad(new JSONObject().put("id", 9).put("orderStatus", "WAITING").put("retryCount", 0)
				.put("estimatedTimeInMinutes", 0).put("version", 1).put("biddingAddedFee", 0).put("orderValue", 0)
				.put("destinationAddressSource", "MAP_PICK"));
		assertEquals(TaxiReservedOrder.AddressSource.USER_INPUT, read.getPickupAddressSource());
		assertEquals(TaxiReservedOrder.AddressSource.USER_INPUT, read.getDestinationAddressSource());
		// A different pad index has no orders.
		assertEquals(0, pad.queryOrder("pad-1", 8).size());
		assertTrue(pad.cancelReserveOrder("pad-1", 7, String.valueOf(reserve)));
		// A reserve order id cannot be cancelled as a common order.
		assertError("ORDER_NOT_FOUND", () -> pad.cancelCommonOrder("pad-1", 7, String.valueOf(reserve)));
		assertError("NO_PARAMETER", () -> pad.queryConfigurationParameter("pad-1", 7));
		assertTrue(pad.queryTaxiNearby("pad-1", 7).size() >= 1);
		assertTrue(pad.changePhoneOfPersionOnDuty("pad-1", 7, "0800"));

		SimulationTerminalFuctionCollection terminal = new SimulationTerminalFuctionCollection(base, KEY);
		List<TaxiOrderForPad> waiting = terminal.testQueryOrder();
		// The last waiting order is the common order created above.
		assertEquals(Integer.valueOf(common), waiting.get(waiting.size() - 1).getId());
		assertTrue(terminal.testChangeOrderStatus(String.valueOf(common), "ACCEPTED", "0811", "B 1003 XC"));
		assertEquals("ACCEPTED", pad.queryOrder("pad-1", 7).get(0).getOrderStatus());
		// Once accepted, the order can no longer be cancelled.
		assertError("ORDER_NOT_FOUND", () -> pad.cancelCommonOrder("pad-1", 7, String.valueOf(common)));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Both orders were created today, so the history for today's date holds 2.
		assertEquals(2, pad.queryOneClickModelHistotyOrder("pad-1", 7, today).size());
	}

	@Test
	public void oneClickOrders() throws Exception {
		TaxiOrderServiceClientForPad pad = new TaxiOrderServiceClientForPad(base, KEY);
		assertTrue(pad.createOneClickModelOrder("pad-2", 9, "3"));
		assertTrue(pad.cancelOneClickModelOrder("pad-2", 9, "1"));
		assertError("INVALID_PARAMETER", () -> pad.cancelOneClickModelOrder("pad-2", 9, "5"));
		OneClickModelDateObject state = pad.queryOneClickModelOrder("pad-2", 9);
		int[] c = state.getDateCount();
		// Index 0 holds 3, the number requested. Index 3 holds 1, matching the single cancel. The
		// other 2 are split between indices 1 and 2, and index 2 equals the number of dispatched
		// taxis listed.
		assertEquals(3, c[0]);
		assertEquals(1, c[3]);
		assertEquals(2, c[1] + c[2]);
		assertEquals(c[2], state.getDispatchedTaxisList().size());
	}

	@Test
	public void cityMarks() throws Exception {
		BMapCityMarkServiceClient client = new BMapCityMarkServiceClient();
		// Reverse lookup of a point near the first pickup. It returns three strings, the first
		// being street parts joined without spaces.
		String[] address = client.query(-6.1760, 106.8280);
		assertArrayEquals(new String[] { "GambirJalan Medan Merdeka1", "DKI Jakarta", "Jakarta" }, address);
		// The place name is passed already URL-encoded.
		assertArrayEquals(new double[] { -6.2444, 106.8004 }, client.queryReverse("Blok%20M", "Jakarta"), 1e-9);
	}
}
