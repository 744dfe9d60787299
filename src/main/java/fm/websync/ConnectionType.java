/*
 * Enumerates the ways a client can hold its stream to the server open, each with a fixed integer
 * code that a static table maps back to its constant.
 */
package fm.websync;

import java.util.HashMap;

/** How a client keeps its stream to the server open. */
public enum ConnectionType {
	WebSocket(1),
	LongPolling(2),
	CallbackPolling(3),
	IFrame(4),
	Flash(5),
	Unknown(6);

	private static final HashMap<Integer, ConnectionType> lookup = new HashMap<Integer, ConnectionType>();

	static {
		for (ConnectionType e : values()) {
			lookup.put(e.getAssignedValue(), e);
		}
	}

	private final int value;

	private ConnectionType(int value) {
		this.value = value;
	}

	public int getAssignedValue() {
		return value;
	}

	/**
	 * Returns null for a code no constant has, e.g. 0 or 7.
	 */
	public static ConnectionType getByAssignedValue(int assignedValue) {
		return lookup.get(assignedValue);
	}
}
