/*
 * A static front to one shared Randomizer. Each method takes the same lock before calling it, so
 * calls from different threads run one at a time on that single instance.
 */
package fm;

/** A randomizer shared by all threads; every call is serialized. */
public class LockedRandomizer {
	private static final Randomizer _randomizer = new Randomizer();
	private static final Object _lock = new Object();

	public static int next(int max) {
		synchronized (_lock) {
			return _randomizer.next(max);
		}
	}

	public static int next(int min, int max) {
		synchronized (_lock) {
			return _randomizer.next(min, max);
		}
	}

	public static void nextBytes(byte[] bytes) {
		synchronized (_lock) {
			_randomizer.nextBytes(bytes);
		}
	}

	public static String randomString(int length) {
		synchronized (_lock) {
			return _randomizer.randomString(length);
		}
	}
}
