package fm.websync;

import java.util.HashMap;

/** When a failed connect is retried: Intelligent retries unless the server refused the client (error codes 800-899), Aggressive always, None never. */
public enum ConnectRetryMode {
	Intelligent(1),
	Aggressive(2),
	None(3);

	private static final HashMap<Integer, ConnectRetryMode> lookup = new HashMap<Integer, ConnectRetryMode>();

	static {
		for (ConnectRetryMode e : values()) {
			lookup.put(e.getAssignedValue(), e);
		}
	}

	private final int value;

	private ConnectRetryMode(int value) {
		this.value = value;
	}

	public int getAssignedValue() {
		return value;
	}

	public static ConnectRetryMode getByAssignedValue(int assignedValue) {
		return lookup.get(assignedValue);
	}
}
