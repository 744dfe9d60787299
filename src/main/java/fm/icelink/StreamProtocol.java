/*
 * Lists the two stream protocols with fixed integer codes, Rtp as 1 and Sctp as 2, and maps a code
 * back to its constant through a table that is filled once when the class loads.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents an IceLink {@link fm.icelink.Stream Stream} protocol.
 */
public enum StreamProtocol {
    /**
     * Represents the RTP protocol.
     */
    Rtp(1),
    /**
     * Represents the SCTP protocol.
     */
    Sctp(2);

    private static final Map<Integer, StreamProtocol> lookup = new HashMap<Integer, StreamProtocol>();

    static {
        for (StreamProtocol s : EnumSet.allOf(StreamProtocol.class))
            lookup.put(s.getAssignedValue(), s);
    }

    private final int value;

    StreamProtocol(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return value;
    }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public static StreamProtocol getByAssignedValue(int value) {
        return lookup.get(value);
    }
}
