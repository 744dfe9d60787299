/*
 * Wraps a single java.util.Random for integers, doubles, bytes and random strings.
 */
package fm;

import java.util.Random;

public class Randomizer {
	public int next() { return random.nextInt(); }
	
	public int next(int max) { return random.nextInt(max); }
	
	/**
	 * Max is exclusive; for example, next(5, 10) returns 5 plus nextInt(5), a value from 5 to 9.
	 */
	public int next(int min, int max) { return min + next(max - min); }
	
	public void nextBytes(byte[] bytes) {
		byte[] buffer = new byte[bytes.length];
		random.nextBytes(buffer);
		for(int i = 0; i < buffer.length; i++) {
			bytes[i] = buffer[i];
		}
	}
	
	public double nextDouble() { return random.nextDouble(); }
	
	public String randomString(int length) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < length; i++)
			sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(next("abcdefghijklmnopqrstuvwxyz0123456789".length())));
		return sb.toString();
	}
	
	private Random random = new Random();
}
