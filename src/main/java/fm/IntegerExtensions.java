/*
 * Converts an Integer to text through its own toString.
 */
package fm;

public class IntegerExtensions {
	public static String toString(Integer value) {
		return value.toString();
	}

	public static String toString(Integer value, String format) {
		return value.toString();
	}
}
