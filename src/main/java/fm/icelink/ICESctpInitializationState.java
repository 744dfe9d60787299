/*
 * Lists the four SCTP initialization states with fixed values 1 to 4 and resolves an integer back
 * to its state through a map that is filled once when the enum loads.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ICESctpInitializationState {
    Inactive(1),
    Running(2),
    Failed(3),
    Finished(4);

    private final int value;

    ICESctpInitializationState(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return this.value;
    }

    private static final Map<Integer, ICESctpInitializationState> lookup = new HashMap<Integer, ICESctpInitializationState>();

    static {
        for (ICESctpInitializationState s : EnumSet.allOf(ICESctpInitializationState.class))
        lookup.put(s.getAssignedValue(), s);
    }

    /**
     * A value that is not assigned to any state, such as 0 or 5, returns null.
     */
    public static ICESctpInitializationState getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }
}
