/*
 * Maps each RTP mode to an integer value and back, using a static map that is filled once when the
 * class loads.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the RTP mode.
 */
public enum RtpMode
{
	/**
	 * Basic mode.
	 */
    Basic(1),

	/**
	 * Extended mode.
	 */
    Extended(2),

	/**
	 * Same as 'extended'.
	 */
    Default(2);

    private final int value;

    private RtpMode(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return value;
    }

    private static final Map<Integer, RtpMode> lookup
            = new HashMap<Integer, RtpMode>();

    static {
        // Iteration follows declaration order, so Default replaces Extended under key 2, and
        // getByAssignedValue(2) returns Default.
        for (RtpMode s : EnumSet.allOf(RtpMode.class)) {
            lookup.put(s.getAssignedValue(), s);
        }
    }

    public static RtpMode getByAssignedValue(int assignedValue) {
        // Returns null for a value with no mode, such as 0 or 3.
        return lookup.get(assignedValue);
    }
}
