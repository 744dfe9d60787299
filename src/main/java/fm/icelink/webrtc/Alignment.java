/*
 * Enumerates nine anchor positions on a three-by-three grid, each tied to a fixed integer from 1
 * to 9 counted row by row from the top-left, with a static map that turns such an integer back
 * into its constant.
 */
package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines how something is justified or aligned horizontally or vertically.
 */
public enum Alignment {
	/**
	 * Align to the top-left corner.
	 */
	TopLeft(1),

	/**
	 * Justify to the top center.
	 */
	TopCenter(2),

	/**
	 * Align to the top-right corner.
	 */
	TopRight(3),

	/**
	 * Justify to the center left.
	 */
	CenterLeft(4),

	/**
	 * Justify to the center.
	 */
	CenterCenter(5),

	/**
	 * Justify to the center right.
	 */
	CenterRight(6),

	/**
	 * Align to the bottom-left corner.
	 */
	BottomLeft(7),

	/**
	 * Justify to the bottom center.
	 */
	BottomCenter(8),

	/**
	 * Align to the bottom-right corner.
	 */
	BottomRight(9);

	private static final Map<Integer, Alignment> lookup = new HashMap<Integer, Alignment>();
	static {
		for (Alignment s : EnumSet.allOf(Alignment.class)) {
			lookup.put(s.getAssignedValue(), s);
		}
	}

	private final int value;

	Alignment(int value) {
		this.value = value;
	}

	public int getAssignedValue() {
		return value;
	}

	/**
	 * Returns null for any value outside 1 to 9, since only the nine assigned values are keys in
	 * the map.
	 */
	public static Alignment getByAssignedValue(int value) {
		return lookup.get(value);
	}
}
