/*
 * Checks that ByteCollection keeps its own copy: removing and adding after addRange must leave the
 * caller's array unchanged.
 */
package fm;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CollectionsTest {
	@Test
	public void addRangeLeavesTheCallersArrayAlone() {
		byte[] data = { 1, 2, 3 };
		ByteCollection bytes = new ByteCollection();
		bytes.addRange(data);
		bytes.removeRange(0, 1);
		// After removing one element at index 0 and appending 9, the collection must hold 2, 3, 9.
		bytes.add((byte) 9);
		assertArrayEquals(new byte[] { 1, 2, 3 }, data);
		assertArrayEquals(new byte[] { 2, 3, 9 }, bytes.toArray());
	}
}
