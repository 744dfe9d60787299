/*
 * A JSON codec over strings. Scalars and string arrays are encoded and decoded directly, while
 * objects and object arrays go through caller callbacks that fill or read name/JSON-text pairs.
 * Decoding finds value boundaries with scanValue, which returns the index just past one value and
 * recurses into nested objects and arrays. splitArray and deserializeObject run it loosely, only
 * to find where items end, while isValidJson runs it strictly. Missing, null or unparsable numbers
 * and booleans decode to an absent Nullable value instead of throwing.
 */
package fm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON reading and writing for the library. Values are passed around as JSON text; objects are
 * written from the name/JSON pairs a callback puts in a map, and read by handing each top-level
 * name and its JSON text to a callback.
 */
public class Serializer {

	// ---- strings ----

	public static String serializeString(String value) {
		if (value == null) {
			return "null";
		}
		// Length plus two quotes fits the common case of text that needs no escapes.
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						// Everything else, including '/' and non-ASCII characters, is written
						// unescaped.
						sb.append(c);
					}
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/** The string a JSON string stands for; null for null, missing or malformed input. */
	public static String deserializeString(String json) {
		if (json == null) {
			return null;
		}
		// Surrounding whitespace is dropped, so a quoted value with spaces around it still
		// decodes.
		json = json.trim();
		if (json.length() < 2 || json.charAt(0) != '"' || json.charAt(json.length() - 1) != '"') {
			return null;
		}
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 1; i < json.length() - 1; i++) {
			char c = json.charAt(i);
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			i++;
			// A backslash right before the closing quote has nothing to escape, so the text is
			// rejected.
			if (i >= json.length() - 1) {
				return null;
			}
			char e = json.charAt(i);
			switch (e) {
				case '"': sb.append('"'); break;
				case '\\': sb.append('\\'); break;
				case '/': sb.append('/'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					// Rejects text too short to hold four digits after u; if the fourth position
					// is the closing quote, parseInt fails on it and the catch rejects it instead.
					if (i + 4 >= json.length()) {
						return null;
					}
					try {
						sb.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
					} catch (NumberFormatException ex) {
						return null;
					}
					// Moves to the last digit; the loop's i++ then steps past it.
					i += 4;
					break;
				default:
					return null;
			}
		}
		return sb.toString();
	}

	public static String serializeStringArray(String[] values) {
		if (values == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < values.length; i++) {
			// Commas go only between items, so an empty array gives [].
			if (i > 0) {
				sb.append(',');
			}
			sb.append(serializeString(values[i]));
		}
		return sb.append(']').toString();
	}

	public static String[] deserializeStringArray(String json) {
		// splitArray gives null for anything not starting with '[', and that null is returned as
		// is.
		ArrayList<String> items = splitArray(json);
		if (items == null) {
			return null;
		}
		String[] values = new String[items.size()];
		for (int i = 0; i < values.length; i++) {
			// Each item is decoded as a string; a non-string item such as 5 becomes a null entry,
			// because deserializeString needs quotes.
			values[i] = deserializeString(items.get(i));
		}
		return values;
	}

	// ---- numbers, booleans, ids ----

	public static String serializeInteger(NullableInteger value) {
		return (value == null || !value.getHasValue()) ? "null" : Integer.toString(value.getValue());
	}

	public static NullableInteger deserializeInteger(String json) {
		// literal unquotes a string item, so both 5 and "5" decode to 5.
		String text = literal(json);
		if (text == null) {
			return new NullableInteger();
		}
		try {
			// Parsed as a double and then cast, so 2.9 gives 2 and 1e3 gives 1000; the cast clamps
			// values outside the int range to Integer.MAX_VALUE or MIN_VALUE.
			return new NullableInteger((int) Double.parseDouble(text));
		} catch (NumberFormatException ex) {
			return new NullableInteger();
		}
	}

	public static String serializeLong(NullableLong value) {
		return (value == null || !value.getHasValue()) ? "null" : Long.toString(value.getValue());
	}

	public static NullableLong deserializeLong(String json) {
		String text = literal(json);
		if (text == null) {
			return new NullableLong();
		}
		try {
			// Long.parseLong comes first to keep full 64-bit precision, since a double loses
			// whole-number digits above 2^53.
			return new NullableLong(Long.parseLong(text));
		} catch (NumberFormatException ex) {
			try {
				// Fallback for fractions and exponents; 1.5e3 gives 1500.
				return new NullableLong((long) Double.parseDouble(text));
			} catch (NumberFormatException ex2) {
				return new NullableLong();
			}
		}
	}

	public static String serializeBoolean(NullableBoolean value) {
		return (value == null || !value.getHasValue()) ? "null" : (value.getValue() ? "true" : "false");
	}

	public static NullableBoolean deserializeBoolean(String json) {
		String text = literal(json);
		// Only an exact true or false counts, bare or quoted; TRUE or 1 give an absent value.
		if ("true".equals(text)) {
			return new NullableBoolean(true);
		}
		if ("false".equals(text)) {
			return new NullableBoolean(false);
		}
		return new NullableBoolean();
	}

	public static String serializeGuid(NullableGuid value) {
		// A Guid is written as a quoted string of its toString form.
		return (value == null || !value.getHasValue()) ? "null" : serializeString(value.getValue().toString());
	}

	public static NullableGuid deserializeGuid(String json) {
		// Needs a quoted string; a bare or null value gives absent.
		String text = deserializeString(json);
		if (text == null) {
			return new NullableGuid();
		}
		try {
			return new NullableGuid(new Guid(text));
		} catch (IllegalArgumentException ex) {
			return new NullableGuid();
		}
	}

	// ---- raw JSON ----

	/** JSON text written as it is; null is written as null. */
	public static String serializeRaw(String json) {
		return json == null ? "null" : json;
	}

	/** JSON text kept as it is; a JSON null gives null. */
	public static String deserializeRaw(String json) {
		if (json == null) {
			return null;
		}
		json = json.trim();
		return json.equals("null") ? null : json;
	}

	/** Whether the text is one complete JSON value. */
	public static boolean isValidJson(String json) {
		if (json == null) {
			return false;
		}
		try {
			// Skips leading whitespace, scans one value strictly, then skips trailing whitespace;
			// the text is valid only if that reaches the end, so "1 2" fails.
			int end = skipWhitespace(json, scanValue(json, skipWhitespace(json, 0), true));
			return end == json.length();
		} catch (Exception ex) {
			return false;
		}
	}

	// ---- objects ----

	/** Writes the object from the name/JSON pairs the callback puts in the map (in the order put). */
	public static <T> String serializeObject(T value, SerializeCallback<T> callback) {
		if (value == null) {
			return "null";
		}
		// LinkedHashMap keeps insertion order; a name put twice keeps its first position and its
		// last value.
		HashMap<String, String> output = new LinkedHashMap<String, String>();
		callback.invoke(value, output);
		StringBuilder sb = new StringBuilder("{");
		boolean first = true;
		for (Map.Entry<String, String> entry : output.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			// Names are escaped through serializeString; values are written verbatim as JSON text,
			// and a null value is written as null.
			sb.append(serializeString(entry.getKey())).append(':').append(entry.getValue() == null ? "null" : entry.getValue());
		}
		return sb.append('}').toString();
	}

	/**
	 * Same as serializeObject; the other Fast variants below likewise call their plain versions.
	 */
	public static <T> String serializeObjectFast(T value, SerializeCallback<T> callback) {
		return serializeObject(value, callback);
	}

	/** Makes an object with the creator and hands each name and its JSON text to the callback; null for a JSON null. */
	public static <T> T deserializeObject(String json, EmptyFunction<T> creator, DeserializeCallback<T> callback) {
		if (json == null) {
			return null;
		}
		json = json.trim();
		// Anything not starting with '{' after trimming, an array included, gives null instead of
		// an object.
		if (json.length() == 0 || json.equals("null") || json.charAt(0) != '{') {
			return null;
		}
		// The creator runs only once the text is known to start an object.
		T target = creator.invoke();
		int i = skipWhitespace(json, 1);
		// {} returns the new object without calling the callback.
		if (i < json.length() && json.charAt(i) == '}') {
			return target;
		}
		while (i < json.length()) {
			// The key's end is found by scanValue in loose mode; deserializeString decodes it, so
			// a non-string key reaches the callback as a null name.
			int keyEnd = scanValue(json, i, false);
			String key = deserializeString(json.substring(i, keyEnd));
			i = skipWhitespace(json, keyEnd);
			if (i >= json.length() || json.charAt(i) != ':') {
				throw new IllegalArgumentException("Expected ':' in JSON object.");
			}
			int valueStart = skipWhitespace(json, i + 1);
			int valueEnd = scanValue(json, valueStart, false);
			// The callback gets the raw JSON text of the value: for {"a":[1,2]} it receives name a
			// and text [1,2], which it decodes with the methods above.
			callback.invoke(target, key, json.substring(valueStart, valueEnd));
			i = skipWhitespace(json, valueEnd);
			// A comma moves on to the next member; anything else, normally the closing brace, ends
			// reading.
			if (i < json.length() && json.charAt(i) == ',') {
				i = skipWhitespace(json, i + 1);
			} else {
				break;
			}
		}
		return target;
	}

	public static <T> T deserializeObjectFast(String json, EmptyFunction<T> creator, DeserializeCallback<T> callback) {
		return deserializeObject(json, creator, callback);
	}

	public static <T> String serializeObjectArray(T[] values, SerializeCallback<T> callback) {
		if (values == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(serializeObject(values[i], callback));
		}
		return sb.append(']').toString();
	}

	public static <T> String serializeObjectArrayFast(T[] values, SerializeCallback<T> callback) {
		return serializeObjectArray(values, callback);
	}

	/** The objects of a JSON array (a single object is read as an array of one); null for a JSON null. */
	public static <T> ArrayList<T> deserializeObjectArray(String json, EmptyFunction<T> creator, DeserializeCallback<T> callback) {
		if (json == null) {
			return null;
		}
		json = json.trim();
		// A lone object is wrapped in a one-item list instead of being rejected.
		if (json.startsWith("{")) {
			ArrayList<T> single = new ArrayList<T>();
			single.add(deserializeObject(json, creator, callback));
			return single;
		}
		ArrayList<String> items = splitArray(json);
		if (items == null) {
			return null;
		}
		ArrayList<T> values = new ArrayList<T>();
		for (String item : items) {
			// Each item is decoded as an object; a non-object item such as 3 adds a null entry.
			values.add(deserializeObject(item, creator, callback));
		}
		return values;
	}

	public static <T> ArrayList<T> deserializeObjectArrayFast(String json, EmptyFunction<T> creator, DeserializeCallback<T> callback) {
		return deserializeObjectArray(json, creator, callback);
	}

	// ---- scanning ----

	private static String literal(String json) {
		// Used by the number and boolean decoders: trims, maps empty text or null to null, and
		// unquotes strings so quoted numbers and booleans are accepted; a malformed quoted string
		// also gives null.
		if (json == null) {
			return null;
		}
		json = json.trim();
		if (json.length() == 0 || json.equals("null")) {
			return null;
		}
		if (json.startsWith("\"")) {
			return deserializeString(json);
		}
		return json;
	}

	/** The JSON text of each item of a JSON array; null when it is not an array. */
	private static ArrayList<String> splitArray(String json) {
		if (json == null) {
			return null;
		}
		json = json.trim();
		if (!json.startsWith("[")) {
			return null;
		}
		ArrayList<String> items = new ArrayList<String>();
		// Starts after '[' and its whitespace; [] gives an empty list.
		int i = skipWhitespace(json, 1);
		if (i < json.length() && json.charAt(i) == ']') {
			return items;
		}
		while (i < json.length()) {
			// Each item's extent comes from scanValue, so nested containers and strings with
			// commas stay whole: [1,"a,b",[2,3]] yields 1, "a,b" and [2,3].
			int end = scanValue(json, i, false);
			items.add(json.substring(i, end));
			i = skipWhitespace(json, end);
			if (i < json.length() && json.charAt(i) == ',') {
				i = skipWhitespace(json, i + 1);
			} else {
				break;
			}
		}
		return items;
	}

	/**
	 * Returns the first index at or after i that is not whitespace, or the length if there is
	 * none.
	 */
	private static int skipWhitespace(String json, int i) {
		while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
			i++;
		}
		return i;
	}

	/** The index just past the JSON value starting at i; strict checks the whole value's grammar. */
	private static int scanValue(String json, int i, boolean strict) {
		// Reaching the end where a value is expected throws, which callers turn into a parse
		// failure or pass on.
		if (i >= json.length()) {
			throw new IllegalArgumentException("Unexpected end of JSON.");
		}
		char c = json.charAt(i);
		if (c == '"') {
			i++;
			while (i < json.length()) {
				char d = json.charAt(i);
				if (d == '\\') {
					// A backslash skips itself and the next char, so an escaped quote does not end
					// the string; escapes are not decoded here.
					i += 2;
				} else if (d == '"') {
					return i + 1;
				} else {
					// Strict mode rejects raw control characters, which JSON requires to be
					// escaped.
					if (strict && d < 0x20) {
						throw new IllegalArgumentException("Control character in JSON string.");
					}
					i++;
				}
			}
			throw new IllegalArgumentException("Unterminated JSON string.");
		}
		if (c == '{' || c == '[') {
			char close = (c == '{') ? '}' : ']';
			// An empty {} or [] ends at once.
			i = skipWhitespace(json, i + 1);
			if (i < json.length() && json.charAt(i) == close) {
				return i + 1;
			}
			while (true) {
				if (c == '{') {
					// Strict mode demands a quoted name; loose mode accepts any scanned value as a
					// name.
					if (strict && (i >= json.length() || json.charAt(i) != '"')) {
						throw new IllegalArgumentException("Expected a name in JSON object.");
					}
					// The name is scanned like any value, and a colon is then required in both
					// modes.
					i = skipWhitespace(json, scanValue(json, i, strict));
					if (i >= json.length() || json.charAt(i) != ':') {
						throw new IllegalArgumentException("Expected ':' in JSON object.");
					}
					i = skipWhitespace(json, i + 1);
				}
				// Scans the member or item value, recursing into nested containers.
				i = skipWhitespace(json, scanValue(json, i, strict));
				if (i >= json.length()) {
					throw new IllegalArgumentException("Unexpected end of JSON.");
				}
				char d = json.charAt(i);
				if (d == ',') {
					// After a comma the next value is scanned, so a trailing comma as in [1,]
					// fails: ']' cannot start a value.
					i = skipWhitespace(json, i + 1);
				} else if (d == close) {
					return i + 1;
				} else {
					throw new IllegalArgumentException("Unexpected character in JSON.");
				}
			}
		}
		// Any other value is a bare run of characters up to a delimiter or whitespace.
		int start = i;
		while (i < json.length()) {
			char d = json.charAt(i);
			if (d == ',' || d == '}' || d == ']' || d == ':' || Character.isWhitespace(d)) {
				break;
			}
			i++;
		}
		// An empty run means a delimiter sits where a value belongs, such as the ':' in {:1}.
		if (i == start) {
			throw new IllegalArgumentException("Unexpected character in JSON.");
		}
		if (strict) {
			String text = json.substring(start, i);
			// Strict mode allows only true, false, null and JSON numbers (optional minus, no
			// leading zeros, optional fraction and exponent), so 01, +1 and .5 fail while -0.5e+3
			// passes.
			if (!text.equals("true") && !text.equals("false") && !text.equals("null")
					&& !text.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
				throw new IllegalArgumentException("Invalid JSON literal.");
			}
		}
		return i;
	}
}
