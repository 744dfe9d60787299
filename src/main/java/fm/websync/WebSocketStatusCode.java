/*
 * Enumerates WebSocket close codes with their numbers. A map built once at class load turns a
 * number back into its constant and returns null for unlisted codes.
 */
package fm.websync;

import java.util.HashMap;

/** WebSocket close status codes (RFC 6455, section 7.4.1). */
public enum WebSocketStatusCode {
	Normal(1000);

	private static final HashMap<Integer, WebSocketStatusCode> lookup = new HashMap<Integer, WebSocketStatusCode>();

	static {
		for (WebSocketStatusCode e : values()) {
			lookup.put(e.getAssignedValue(), e);
		}
	}

	private final int value;

	private WebSocketStatusCode(int value) {
		this.value = value;
	}

	public int getAssignedValue() {
		return value;
	}

	public static WebSocketStatusCode getByAssignedValue(int assignedValue) {
		return lookup.get(assignedValue);
	}
}
