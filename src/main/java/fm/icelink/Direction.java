package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the direction of a media stream (RFC 4566 sendrecv, sendonly, recvonly, inactive).
 */
public enum Direction
{
    /**
     * Sends and receives media.
     */
    SendReceive(1),

    /**
     * Only sends media.
     */
    SendOnly(2),

    /**
     * Only receives media.
     */
    ReceiveOnly(3),

    /**
     * Neither sends nor receives media.
     */
    Inactive(4);

    private final int value;

    private Direction(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return value;
    }

    private static final Map<Integer, Direction> lookup
            = new HashMap<Integer, Direction>();

    static {
        for (Direction s : EnumSet.allOf(Direction.class)) {
            lookup.put(s.getAssignedValue(), s);
        }
    }

    public static Direction getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }
}
