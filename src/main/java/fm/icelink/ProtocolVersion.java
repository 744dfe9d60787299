/*
 * Maps DTLS protocol versions to fixed integer codes, and fills a static table at class load so
 * that a code can be turned back into its constant.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ProtocolVersion {

    Dtls10(1),

    Dtls12(2);

    private final int value;

    private static final Map<Integer, ProtocolVersion> lookup = new HashMap<Integer, ProtocolVersion>();

    static {

        for (ProtocolVersion s : EnumSet.allOf(ProtocolVersion.class)) {
            lookup.put(s.getAssignedValue(), s);
        }

    }

    private ProtocolVersion(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return value;
    }

    /**
     * Returns null for an unknown code such as 0.
     */
    public static ProtocolVersion getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }

}
