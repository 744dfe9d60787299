/*
 * Formats a boxed double using Double.toString, e.g. 1.5 becomes "1.5".
 */
package fm;

public class DoubleExtensions {
	public static String toString(Double value) {
		return value.toString();
	}
}
