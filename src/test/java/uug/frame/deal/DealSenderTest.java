package uug.frame.deal;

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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uug.frame.data.Session;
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
		app.destroy();
	}

	@Test
	public void dealComesBackFromTheServer() throws Exception {
		servers = H5Server.start();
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
		sender.setEncode(DealSender.ENCODE_AES);
		assertEquals("ball", roundTrip(false).getString("name"));
	}

	@Test
	public void dealComesBackOverHttps() throws Exception {
		servers = H5Server.start();
		assertEquals("ball", roundTrip(true).getString("name"));
	}

	@Test
	public void noServerGivesNullDealWithUserData() throws Exception {
		assertNull(roundTrip(false));
		assertNull(roundTrip(true));
	}

	private Deal roundTrip(boolean ssl) throws InterruptedException {
		Deal deal = new Deal();
		deal.add("level", 7);
		deal.add("name", "ball");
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
		return (Deal) got[0];
	}
}
