/*
 * Defines the two layout directions, each with a fixed integer code that getByAssignedValue maps
 * back to its constant through a map filled once when the enum class loads.
 */
package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumerates the layout direction values.
 */
public enum LayoutDirection {

    /**
     * Layout the remote videos horizontally.
     */
    Horizontal(1),
    /**
     * Layout the remote videos vertically.
     */
    Vertical(2);

    private final int value;
    private LayoutDirection(int value) { 
        this.value = value; 
    }

    public int getAssignedValue() { 
        return value; 
    }

    public static LayoutDirection getByAssignedValue(int value) { 
        // Codes other than 1 and 2 have no entry, so they return null.
        return lookup.get(value); 
    }

    private static final Map<Integer, LayoutDirection> lookup 
        = new HashMap<Integer, LayoutDirection>();

    static {
        for (LayoutDirection direction : EnumSet.allOf(LayoutDirection.class))
             lookup.put(direction.getAssignedValue(), direction);
    }
    
}
