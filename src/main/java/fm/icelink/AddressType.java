/*
 * Maps address families to fixed integer codes (Unknown 1, IPv4 4, IPv6 6) and provides a reverse
 * lookup.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum AddressType {
    Unknown(1),
    IPv4(4),
    IPv6(6);

    private final int value;

    private static final Map<Integer, AddressType> lookup = new HashMap<Integer, AddressType>();

    static {
        for (AddressType e : EnumSet.allOf(AddressType.class)) {
            lookup.put(e.getAssignedValue(), e);
        }
    }

    private AddressType(int assignedValue) { value = assignedValue; }

    public int getAssignedValue() { return value; }

    /**
     * Reads the map that the static block fills; a code with no constant, such as 0 or 5, returns
     * null.
     */
    public static AddressType getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }
}
