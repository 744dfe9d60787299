package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents an IceLink {@link fm.icelink.Stream Stream} type.
 */
public enum StreamType {
    /**
     * Represents an audio stream.
     */
    Audio(1),
    /**
     * Represents a video stream.
     */
    Video(2),
    /**
     * Represents a text stream.
     */
    Text(3),
    /**
     * Represents an application stream.
     */
    Application(4),
    /**
     * Represents a message stream.
     */
    Message(5);

    private static final Map<Integer, StreamType> lookup = new HashMap<Integer, StreamType>();

    static {
        for (StreamType s : EnumSet.allOf(StreamType.class))
            lookup.put(s.getAssignedValue(), s);
    }

    private final int value;

    StreamType(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return value;
    }

    public static StreamType getByAssignedValue(int value) {
        return lookup.get(value);
    }
}
