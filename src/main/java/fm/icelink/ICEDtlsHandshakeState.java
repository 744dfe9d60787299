/*
 * Lists the four DTLS handshake states with fixed values 1 to 4 and turns an integer back into its
 * state through a map that is filled once when the enum loads.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ICEDtlsHandshakeState {
    Inactive(1),
    Running(2),
    Failed(3),
    Finished(4);

    private final int value;

    ICEDtlsHandshakeState(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return this.value;
    }

    private static final Map<Integer, ICEDtlsHandshakeState> lookup = new HashMap<Integer, ICEDtlsHandshakeState>();

    static {
        for (ICEDtlsHandshakeState s : EnumSet.allOf(ICEDtlsHandshakeState.class))
        lookup.put(s.getAssignedValue(), s);
    }

    /**
     * Any value outside 1 to 4 returns null.
     */
    public static ICEDtlsHandshakeState getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }
}
