/*
 * Converts a boxed Long to decimal text; the format overload ignores format.
 */
package fm;

public class LongExtensions {
	public static String toString(Long value) {
		return value.toString();
	}
	
	public static String toString(Long value, String format) {
		return value.toString();
	}
}
