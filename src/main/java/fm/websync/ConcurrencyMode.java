package fm.websync;

import java.util.HashMap;

/** How many clients a process is expected to run: Low defers stream requests by the advised interval; High shares request URLs between clients. */
public enum ConcurrencyMode {
	Low(1),
	High(2);

	private static final HashMap<Integer, ConcurrencyMode> lookup = new HashMap<Integer, ConcurrencyMode>();

	static {
		for (ConcurrencyMode e : values()) {
			lookup.put(e.getAssignedValue(), e);
		}
	}

	private final int value;

	private ConcurrencyMode(int value) {
		this.value = value;
	}

	public int getAssignedValue() {
		return value;
	}

	public static ConcurrencyMode getByAssignedValue(int assignedValue) {
		return lookup.get(assignedValue);
	}
}
