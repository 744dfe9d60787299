/*
 * Pixel layouts a VideoBuffer can hold, each tied to a fixed integer from 1 to 11, with a static
 * map to turn such an integer back into its constant.
 */
package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Video format definitions.
 *
 */
public enum VideoFormat {
    /**
     * A custom format.
     */
    Custom(1),

    /**
     * RGB.
     */
    RGB(2),

    /**
     * BGR.
     */
    BGR(3),

    /**
     * 4:2:0 YUV where U and V are packed into UV plane.
     */
    NV12(4),

    /**
     * 4:2:0 YUV where V and U are packed into a VU plane.
     */
    NV21(5),

    /**
     * 4:2:0 YUV where U and V are unpacked into separate planes.
     */
    I420(6),

    /**
     * 4:2:0 YUV where U and V are swapped, and unpacked into separate planes.
     */
    YV12(7),

    /**
     * ARGB.
     */
    ARGB(8),

    /**
     * ABGR.
     */
    ABGR(9),

    /**
     * RGBA.
     */
    RGBA(10),

    /**
     * BGRA.
     */
    BGRA(11);

    /**
     * Fixed integer for each format, independent of declaration order.
     */
    private final int value;

    VideoFormat(int value) {
      this.value = value;
    }

    public int getAssignedValue() { return value; }

    /**
     * Filled once in the static block below from every constant, keyed by its assigned value.
     */
    private static final Map<Integer, VideoFormat> lookup = new HashMap<Integer, VideoFormat>();

    static {
      for (VideoFormat s : EnumSet.allOf(VideoFormat.class))
        lookup.put(s.getAssignedValue(), s);
    }
    
    /**
     * Returns null for an integer with no format, such as 0 or 12, because HashMap.get finds no
     * entry.
     */
    public static VideoFormat getByAssignedValue(int assignedValue) { return lookup.get(assignedValue); }
}
