/*
 * Starts the game activity on a 640 by 360 dp screen and checks its layout and lifecycle. The
 * content holds the game view and, added after it and so drawn over it, a layer with the banner at
 * 320 by 50 dp, centred at the top. Setup creates the framework, with its storage root under the
 * app's files folder and a request queue that answers. Destroy clears AppControl and stops request
 * handling.
 */
package uug.game.coolball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uug.a.a_2;
import uug.frame.AppControl;
import uug.frame.data.DataManager;
import uug.frame.http.H5Request;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class coolballTest {

	@Test
	public void startShowsGameWithBannerAboveAndDestroyEndsTheFramework() throws Exception {
		ActivityController<coolball> controller = Robolectric.buildActivity(coolball.class).setup();
		coolball activity = controller.get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		RelativeLayout layer = (RelativeLayout) content.getChildAt(1);
		a_2 banner = (a_2) layer.getChildAt(0);
		assertTrue(content.getChildAt(0).isShown());
		assertTrue(banner.isShown());
		float density = activity.getResources().getDisplayMetrics().density;
		// dp sizes are scaled by the screen density and rounded, the same way the banner measures
		// itself.
		assertEquals(Math.round(320 * density), banner.getWidth());
		assertEquals(Math.round(50 * density), banner.getHeight());
		assertEquals(0, banner.getTop());
		// Centred with integer division: for example, a 640-pixel layer and a 320-pixel banner
		// give a left edge of 160, and an odd spare width drops half a pixel.
		assertEquals((layer.getWidth() - banner.getWidth()) / 2, banner.getLeft());

		assertNotNull(AppControl.appControl);
		// The storage root is the uug folder inside the app's files directory.
		assertEquals(activity.getFilesDir().getPath() + "/uug", DataManager.getRootPath());
		assertTrue(answered());

		controller.destroy();
		assertNull(AppControl.appControl);
		// No answer within three seconds counts as the request machinery having been stopped by
		// destroy.
		assertFalse(answered());
	}

	/** A started H5Request answers, with null when no server listens; a stopped one never does. */
	private static boolean answered() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// Null user data and a listener that only counts down: what the answer contains does not
		// matter, only that one arrives.
		H5Request.post("http://www.gameserver.example:8090/H5Server", new byte[] { 1 }, (result, userData) -> latch.countDown(), null);
		return latch.await(3, TimeUnit.SECONDS);
	}
}
