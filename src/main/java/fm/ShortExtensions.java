/*
 * Converts a boxed Short to its decimal text.
 */
package fm;

public class ShortExtensions {
	public static String toString(Short value) {
		return value.toString();
	}
}
