/*
 * Names the two nomination modes, Regular as 1 and Aggressive as 2, and resolves an integer back
 * to its mode through a static map built when the class loads.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ICENomination {
    Regular(1),
    Aggressive(2);

    private final int value;

    ICENomination(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return this.value;
    }

    private static final Map<Integer, ICENomination> lookup = new HashMap<Integer, ICENomination>();

    static {
        for (ICENomination s : EnumSet.allOf(ICENomination.class))
        lookup.put(s.getAssignedValue(), s);
    }

    /**
     * Any value other than 1 or 2 returns null.
     */
    public static ICENomination getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }
}
