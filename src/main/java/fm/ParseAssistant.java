/*
 * Parses text into numbers and Guids. The int and long parsers trim the text first;
 * tryParseIntegerValue reports failure instead of throwing.
 */
package fm;

/** Parsing helpers. */
public class ParseAssistant {
	public static int parseIntegerValue(String value) {
		return Integer.parseInt(value.trim());
	}

	public static long parseLongValue(String value) {
		return Long.parseLong(value.trim());
	}

	public static Guid parseGuidValue(String value) {
		return new Guid(value);
	}

	public static boolean tryParseIntegerValue(String value, IntegerHolder result) {
		try {
			result.setValue(parseIntegerValue(value));
			return true;
		} catch (Exception ex) {
			result.setValue(0);
			return false;
		}
	}
}
