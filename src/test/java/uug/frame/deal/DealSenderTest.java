/*
 * Sends deals and raw bodies through the framework to the local H5Server, which echoes each POST
 * body. A deal that survives packing, optional encoding and transport therefore comes back with
 * its own fields. Each test starts the game activity and a fresh DealSender. servers stays an
 * empty array unless a test starts them, so teardown stops only what was started. roundTrip and
 * rawPost block on a latch for up to ten seconds until the listener fires.
 */
package uug.frame.deal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import gameserver.H5Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uug.frame.data.Session;
import uug.frame.http.H5Request;
import uug.frame.http.H5SSLSocket;
import uug.game.coolball.coolball;

@RunWith(RobolectricTestRunner.class)
public class DealSenderTest {

	private ActivityController<coolball> app;
	private HttpServer[] servers = {};
	private DealSender sender;

	@Before
	public void startApp() {
		app = Robolectric.buildActivity(coolball.class).setup();
		sender = new DealSender();
	}

	@After
	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		// Ends the framework begun by the activity's setup, so the next test initialises it anew.
		app.destroy();
	}

	@Test
	public void dealComesBackFromTheServer() throws Exception {
		servers = H5Server.start();
		// The echo returns the deal exactly as sent, so the unpacked answer carries level 7 and
		// name "ball".
		Deal answer = roundTrip(false);
		assertEquals(7, answer.getInt("level"));
		assertEquals("ball", answer.getString("name"));
	}

	@Test
	public void aesDealComesBackDecrypted() throws Exception {
		servers = H5Server.start();
		Session session = new Session();
		session.sid = 12;
		session.skey = "000102030405060708090a0b0c0d0e0f";
		sender.setSession(session);
		// The echo sends back exactly the encoded body, so the name reads back only if decoding on
		// receipt matches encoding on send.
		sender.setEncode(DealSender.ENCODE_AES);
		assertEquals("ball", roundTrip(false).getString("name"));
	}

	@Test
	public void unencodedDealComesBack() throws Exception {
		servers = H5Server.start();
		sender.setEncode(null);
		assertEquals("ball", roundTrip(false).getString("name"));
	}

	@Test
	public void dealComesBackOverHttps() throws Exception {
		servers = H5Server.start();
		assertEquals("ball", roundTrip(true).getString("name"));
	}

	@Test
	public void noServerGivesNullDealWithUserData() throws Exception {
		// Without a server, both transports still call back with a null deal and the caller's user
		// data, which roundTrip checks.
		assertNull(roundTrip(false));
		assertNull(roundTrip(true));
	}

	@Test
	public void answersOfOverOneHundredKilobytesComeBackWhole() throws Exception {
		servers = H5Server.start();
		// 150 KB of random bytes from seed 1: repeatable across runs, and any cut, loss or
		// reordering breaks the comparison.
		byte[] big = new byte[150 * 1024];
		new Random(1).nextBytes(big);
		assertArrayEquals(big, rawPost(false, "http://www.gameserver.example:8090/H5Server", big));
		assertArrayEquals(big, rawPost(true, "https://www.gameserver.example:8443/H5Server", big));
	}

	@Test
	public void failedSecurePostDoesNotStallTheQueue() throws Exception {
		servers = H5Server.start();
		// A secure post to the plain HTTP port fails and answers null. The secure deal that
		// follows must still come back, so the failure must not leave later requests waiting.
		assertNull(rawPost(true, "http://www.gameserver.example:8090/H5Server", new byte[] { 1 }));
		assertEquals("ball", roundTrip(true).getString("name"));
	}

	private static byte[] rawPost(boolean ssl, String url, byte[] data) throws InterruptedException {
		// A one-element array lets the lambda store the result, and the latch makes that store
		// visible here after await returns.
		byte[][] got = new byte[1][];
		CountDownLatch latch = new CountDownLatch(1);
		H5Request.HttpResultListener listener = (result, userData) -> {
			got[0] = result;
			latch.countDown();
		};
		if (ssl) {
			H5SSLSocket.post(url, data, listener, null);
		} else {
			H5Request.post(url, data, listener, null);
		}
		// Fails the test if no callback arrives within ten seconds, instead of hanging.
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		return got[0];
	}

	private Deal roundTrip(boolean ssl) throws InterruptedException {
		Deal deal = new Deal();
		deal.add("level", 7);
		deal.add("name", "ball");
		// A fresh object, so equals is identity and the check proves this very instance was handed
		// back.
		Object userData = new Object();
		Object[] got = new Object[2];
		CountDownLatch latch = new CountDownLatch(1);
		DealSender.DealResultListener listener = (result, data) -> {
			got[0] = result;
			got[1] = data;
			latch.countDown();
		};
		if (ssl) {
			sender.postSSL(deal, listener, userData);
		} else {
			sender.post(deal, listener, userData);
		}
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		assertEquals(userData, got[1]);
		// Null when the request failed, as the no-server test expects.
		return (Deal) got[0];
	}
}
