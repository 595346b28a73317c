/*
 * Checks that starting the game activity leaves the banner reported ready. It also checks that
 * after destroy has cleared the singleton, a late banner-ready callback neither throws nor brings
 * the singleton back.
 */
package uug.frame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uug.game.coolball.coolball;

@RunWith(RobolectricTestRunner.class)
public class AppControlTest {

	@Test
	public void bannerReportsReadyAndCallbackWithoutAppControlChangesNothing() {
		ActivityController<coolball> controller = Robolectric.buildActivity(coolball.class).setup();
		assertTrue(AppControl.appControl.bannerReady);

		controller.destroy();
		new BannerReadyCallback().b();
		assertNull(AppControl.appControl);
	}
}
