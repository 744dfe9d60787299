/*
 * Enumerates the four corners, each tied to a fixed integer from 1 to 4 going clockwise from the
 * top-left, with a static map for reverse lookup by that integer.
 */
package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Origin {
	TopLeft(1),
	TopRight(2),
	BottomRight(3),
	BottomLeft(4);

	private static final Map<Integer, Origin> lookup = new HashMap<Integer, Origin>();
	static {
		for (Origin s : EnumSet.allOf(Origin.class)) {
			lookup.put(s.getAssignedValue(), s);
		}
	}

	private final int value;

	Origin(int value) {
		this.value = value;
	}

	public int getAssignedValue() {
		return value;
	}

	/**
	 * Returns null for any value other than 1 to 4.
	 */
	public static Origin getByAssignedValue(int value) {
		return lookup.get(value);
	}
}
