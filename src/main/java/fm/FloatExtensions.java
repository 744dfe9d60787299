/*
 * Formats a boxed float via Float.toString, e.g. 0.25f becomes "0.25".
 */
package fm;

public class FloatExtensions {
	public static String toString(Float value) {
		return value.toString();
	}
}
