/*
 * Fills a caller's byte array with random bytes from the given Random, using a temporary buffer of
 * the same length.
 */
package fm;

import java.util.Random;

public class RandomExtensions {
	public static void nextBytes(Random r, byte[] bytes) {
		byte[] buffer = new byte[bytes.length];
		r.nextBytes(buffer);
		for(int i = 0; i < bytes.length; i++) {
			bytes[i] = buffer[i];
		}
	}
}
