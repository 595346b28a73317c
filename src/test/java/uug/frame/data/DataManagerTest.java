/*
 * Checks file storage under the framework root once the activity has started. getPath names a
 * folder directly below the root and leaves it existing as a directory. Bytes written with
 * setContent read back unchanged with getContent, and a file that was never written reads back as
 * null.
 */
package uug.frame.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import uug.game.coolball.coolball;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Test
	public void filesUnderTheRootComeBackAsWritten() throws Exception {
		Robolectric.buildActivity(coolball.class).setup();

		String folder = DataManager.getPath("saves");
		assertEquals(DataManager.getRootPath() + "/saves", folder);
		assertTrue(new File(folder).isDirectory());

		// Includes 0xFF, a negative byte in Java, so both signs must survive the write and read.
		byte[] data = { 0, 1, 2, (byte) 0xFF };
		assertTrue(DataManager.setContent(folder + "/slot1", data));
		assertArrayEquals(data, DataManager.getContent(folder + "/slot1"));
		assertNull(DataManager.getContent(folder + "/missing"));
	}
}
