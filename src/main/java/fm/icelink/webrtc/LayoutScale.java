package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumerates the layout scale values.
 */
public enum LayoutScale {

    /**
     * Scale the video to fit.
     */
    Contain(1),
    /**
     * Scale the video to fill.
     */
    Cover(2),
    /**
     * Scale the video to fill, stretching the video if necessary.
     */
    Stretch(3);

    private final int value;
    private LayoutScale(int value) { 
        this.value = value; 
    }

    public int getAssignedValue() { 
        return value; 
    }

    public static LayoutScale getByAssignedValue(int value) { 
        return lookup.get(value); 
    }

    private static final Map<Integer, LayoutScale> lookup 
        = new HashMap<Integer, LayoutScale>();

    static {
        for (LayoutScale scale : EnumSet.allOf(LayoutScale.class))
             lookup.put(scale.getAssignedValue(), scale);
    }
    
}
