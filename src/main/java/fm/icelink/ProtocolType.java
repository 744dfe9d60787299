/*
 * Maps transport protocols to fixed integer codes, and fills a static table at class load so that
 * a code can be turned back into its constant.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ProtocolType {

    Udp(1),

    Tcp(2);

    private final int value;

    private static final Map<Integer, ProtocolType> lookup = new HashMap<Integer, ProtocolType>();

    static {

        for (ProtocolType s : EnumSet.allOf(ProtocolType.class)) {
            lookup.put(s.getAssignedValue(), s);
        }

    }

    private ProtocolType(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return value;
    }

    /**
     * Returns null for a code that has no constant.
     */
    public static ProtocolType getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }

}
