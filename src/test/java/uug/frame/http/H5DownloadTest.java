/*
 * Checks H5Download's listener events against the local H5Server, which serves files below its
 * working folder by GET. A successful download reports connected with success 1 and the full
 * length, then receive calls that carry the bytes, then completed. With no server, or for a
 * missing file, it reports only connected 0 0. The listener records each event and opens its latch
 * on either completed or a failed connect.
 */
package uug.frame.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import gameserver.H5Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uug.game.coolball.coolball;

@RunWith(RobolectricTestRunner.class)
public class H5DownloadTest {

	@Test
	public void fileArrivesInChunksAndMissingFileOrServerFailsToConnect() throws Exception {
		byte[] file = new byte[300 * 1024];
		new Random(1).nextBytes(file);
		// Written under target so that the server, which resolves GET paths below the folder it
		// runs in, can return it.
		Files.write(new File("target/download-test.bin").toPath(), file);
		ActivityController<coolball> app = Robolectric.buildActivity(coolball.class).setup();
		// Runs before any server starts, so the connection fails and only the failure event
		// arrives.
		assertEquals(List.of("connected 0 0"), download("http://www.gameserver.example:8090/target/download-test.bin").events);
		HttpServer[] servers = H5Server.start();
		try {
			Listener found = download("http://www.gameserver.example:8090/target/download-test.bin");
			assertEquals(List.of("connected 1 " + file.length, "completed"),
					List.of(found.events.get(0), found.events.get(found.events.size() - 1)));
			// More than three events means at least two receive calls between connected and
			// completed, so the 300 KB arrived in several chunks.
			assertTrue(found.events.size() > 3);
			assertArrayEquals(file, found.received.toByteArray());

			// The server answers 404 for a missing file, and the download reports that as a failed
			// connect, not as an empty completed file.
			assertEquals(List.of("connected 0 0"), download("http://www.gameserver.example:8090/target/missing.bin").events);
		} finally {
			for (HttpServer server : servers) {
				server.stop(0);
			}
			app.destroy();
		}
	}

	private static Listener download(String url) throws InterruptedException {
		Listener listener = new Listener();
		H5Download.HttpDownload(url, listener, "user");
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		return listener;
	}

	private static class Listener implements H5Download.HttpDownloadListener {
		final List<String> events = new ArrayList<>();
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		final CountDownLatch done = new CountDownLatch(1);

		@Override
		public void connected(Object userData, int success, int length) {
			assertEquals("user", userData);
			events.add("connected " + success + " " + length);
			// A failed connect is the last event the test expects, so the latch opens here instead
			// of in completed.
			if (success == 0) {
				done.countDown();
			}
		}

		@Override
		public void receive(Object userData, byte[] recv, int length) {
			events.add("receive");
			// Copies only the first length bytes of recv, the part the call reports as filled.
			received.write(recv, 0, length);
		}

		@Override
		public void completed(Object userData) {
			events.add("completed");
			done.countDown();
		}
	}
}
