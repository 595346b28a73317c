/*
 * Checks DataPacker's byte format. Every supported type packed under a key unpacks to the same
 * value, and a missing key gives the default the caller supplies. Entries that would run past the
 * packer's two-kilobyte limit are dropped whole rather than cut, both when packing and when
 * unpacking.
 */
package uug.frame.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataPackerTest {

	@Test
	public void everyTypeComesBackFromItsBytes() {
		DataPacker packer = new DataPacker();
		packer.add("byte", (byte) -5);
		// A non-ASCII character and string check that wide characters and multi-byte text survive
		// packing.
		packer.add("char", 'é');
		packer.add("short", (short) -300);
		packer.add("int", 70000);
		packer.add("long", Long.MIN_VALUE);
		packer.add("float", 1.5f);
		packer.add("double", -2.25);
		packer.add("boolean", true);
		packer.add("string", "héllo");
		packer.add("bytes", new byte[] { 1, 2, 3 });
		// Offset 1 and length 2 of {9, 8, 7, 6} store just {8, 7}.
		packer.add("slice", new byte[] { 9, 8, 7, 6 }, 1, 2);

		DataPacker unpacked = new DataPacker(packer.toBytes());
		assertEquals(-5, unpacked.getByte("byte"));
		assertEquals('é', unpacked.getChar("char"));
		assertEquals(-300, unpacked.getShort("short"));
		assertEquals(70000, unpacked.getInt("int"));
		assertEquals(Long.MIN_VALUE, unpacked.getLong("long"));
		assertEquals(1.5f, unpacked.getFloat("float"), 0);
		assertEquals(-2.25, unpacked.getDouble("double"), 0);
		assertTrue(unpacked.getBoolean("boolean"));
		assertEquals("héllo", unpacked.getString("string"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, unpacked.getBytes("bytes"));
		assertArrayEquals(new byte[] { 8, 7 }, unpacked.getBytes("slice"));

		assertEquals(42, unpacked.getInt("missing", 42));
		assertEquals("none", unpacked.getString("missing", "none"));
	}

	@Test
	public void entryRunningPastTheTwoKilobyteBufferIsDropped() {
		DataPacker first = new DataPacker();
		first.add("first", new byte[1500]);
		DataPacker second = new DataPacker();
		second.add("second", new byte[1000]);
		// Two separately packed buffers joined end to end. The first entry fits, and the second
		// ends past two kilobytes of input.
		byte[] joined = new byte[first.toBytes().length + second.toBytes().length];
		System.arraycopy(first.toBytes(), 0, joined, 0, first.toBytes().length);
		System.arraycopy(second.toBytes(), 0, joined, first.toBytes().length, second.toBytes().length);

		DataPacker unpacked = new DataPacker(joined);
		assertEquals(1500, unpacked.getBytes("first").length);
		// The second entry is missing entirely, not returned as a truncated array.
		assertNull(unpacked.getBytes("second"));
	}

	@Test
	public void entryThatDoesNotFitIsLeftOutWhole() {
		DataPacker packer = new DataPacker();
		// Leaves too little room for the ten-character string or the long key after it, but enough
		// for the one-byte entry under "n".
		packer.add("big", new byte[2030]);
		packer.add("name", "0123456789");
		packer.add("a key too long for the room left", (byte) 1);
		packer.add("n", (byte) 2);

		DataPacker unpacked = new DataPacker(packer.toBytes());
		assertEquals(2030, unpacked.getBytes("big").length);
		// A later small entry is still stored after larger ones were refused, so a refused entry
		// is skipped and packing carries on.
		assertEquals(2, unpacked.getByte("n"));
		// Checked on the packer itself as well: the refused entry is never stored, rather than
		// lost only in toBytes.
		assertNull(packer.getString("name"));
		assertNull(unpacked.getString("name"));
	}
}
