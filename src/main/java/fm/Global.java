package fm;

/** Helpers the translated library code uses in place of language operators. */
public class Global {
	/** Value equality; two nulls are equal. */
	public static boolean equals(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b);
	}

	/** The value as the given type, or null when it is not one (the "as" cast). */
	@SuppressWarnings("unchecked")
	public static <T> T tryCast(Object value, Class<T> type) {
		if (value != null && type.isInstance(value)) {
			return (T) value;
		}
		return null;
	}
}
