/*
 * Static getLength overloads, for object arrays and for each primitive array type, that return the
 * array's length.
 */
package fm;

/** Array helpers used where the library reads an array's length. */
public class ArrayExtensions {
	/**
	 * Generic T[] accepts only object arrays, so each primitive array type needs its own overload
	 * below. A null array throws NullPointerException.
	 */
	public static <T> int getLength(T[] array) {
		return array.length;
	}

	public static int getLength(byte[] array) {
		return array.length;
	}

	public static int getLength(boolean[] array) {
		return array.length;
	}

	public static int getLength(short[] array) {
		return array.length;
	}

	public static int getLength(int[] array) {
		return array.length;
	}

	public static int getLength(long[] array) {
		return array.length;
	}

	public static int getLength(float[] array) {
		return array.length;
	}

	public static int getLength(double[] array) {
		return array.length;
	}

	public static int getLength(char[] array) {
		return array.length;
	}
}
