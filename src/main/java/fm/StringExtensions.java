/*
 * Static string helpers. Most are thin wrappers over java.lang.String; format, concat, split, join
 * and trimEnd are written by hand and have their own handling of null items, missing arguments and
 * empty input.
 */
package fm;

import java.util.ArrayList;

/** String helpers standing for the members of a .NET string. */
public class StringExtensions {
	public static final String empty = "";

	/** Replaces each {n} in the format with the n-th argument; {{ and }} stand for braces. */
	public static String format(String format, Object... args) {
		StringBuilder sb = new StringBuilder();
		int length = format.length();
		for (int i = 0; i < length; i++) {
			char c = format.charAt(i);
			if (c == '{') {
				// A doubled {{ becomes one literal brace, so {{0}} prints {0}.
				if (i + 1 < length && format.charAt(i + 1) == '{') {
					sb.append('{');
					i++;
					continue;
				}
				// A placeholder runs to the next '}'; a format with no closing brace is rejected.
				int end = format.indexOf('}', i);
				if (end < 0) {
					throw new IllegalArgumentException("Input string was not in a correct format.");
				}
				String spec = format.substring(i + 1, end);
				// Text after a colon is dropped and only the index is used, so {0:x} prints
				// args[0].toString().
				int colon = spec.indexOf(':');
				if (colon >= 0) {
					spec = spec.substring(0, colon);
				}
				// A non-numeric index throws NumberFormatException from parseInt.
				int index = Integer.parseInt(spec.trim());
				// An index past the end, or a null argument, prints nothing: format("{0}-{2}",
				// "a", "b") gives a-.
				Object arg = (args != null && index < args.length) ? args[index] : null;
				sb.append(arg == null ? "" : arg.toString());
				// Jumps to the closing brace; the loop's i++ steps past it.
				i = end;
			} else if (c == '}' && i + 1 < length && format.charAt(i + 1) == '}') {
				sb.append('}');
				i++;
			} else {
				// A single '}' not followed by another is copied as is.
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String concat(String... values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			// Null values are skipped rather than printed as null.
			if (value != null) {
				sb.append(value);
			}
		}
		return sb.toString();
	}

	public static int getLength(String value) {
		return value.length();
	}

	public static String toLower(String value) {
		return value.toLowerCase();
	}

	public static String toUpper(String value) {
		return value.toUpperCase();
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** Splits at any of the separators; with none, at white space. Empty parts are kept. */
	public static String[] split(String value, char[] separators) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean separator = false;
			// With no separators given, any whitespace character splits.
			if (separators == null || separators.length == 0) {
				separator = Character.isWhitespace(c);
			} else {
				for (char s : separators) {
					if (s == c) {
						separator = true;
						break;
					}
				}
			}
			if (separator) {
				// Each separator closes a part, so adjacent separators give an empty part: "a,,b"
				// split on ',' gives a, an empty part, and b.
				parts.add(value.substring(start, i));
				start = i + 1;
			}
		}
		// The text after the last separator is added in every case, so empty input gives one empty
		// part and a trailing separator gives a trailing empty part.
		parts.add(value.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/** The part of the value from startIndex, length characters long. */
	public static String substring(String value, int startIndex, int length) {
		// Turns the start-and-length form into Java's start-and-end indexes.
		return value.substring(startIndex, startIndex + length);
	}

	public static int indexOf(String value, String search) {
		return value.indexOf(search);
	}

	public static int lastIndexOf(String value, String search) {
		return value.lastIndexOf(search);
	}

	public static String join(String separator, String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// Null items print as empty but still get their separators.
			if (values[i] != null) {
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	/** Removes the trailing characters that are any of the given ones. */
	public static String trimEnd(String value, char[] trimChars) {
		int end = value.length();
		while (end > 0) {
			char c = value.charAt(end - 1);
			boolean trim = false;
			// With no trim characters given, whitespace is trimmed, as in split.
			if (trimChars == null || trimChars.length == 0) {
				trim = Character.isWhitespace(c);
			} else {
				for (char t : trimChars) {
					if (t == c) {
						trim = true;
						break;
					}
				}
			}
			if (!trim) {
				break;
			}
			end--;
		}
		// If every character is trimmed, the result is empty.
		return value.substring(0, end);
	}
}
