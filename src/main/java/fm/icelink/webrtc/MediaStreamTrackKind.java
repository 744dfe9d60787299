/*
 * Maps each track kind to a fixed integer and back. The static block fills the lookup table once,
 * when the enum class loads.
 */
package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The kind of MediaStreamTrack.
 */
public enum MediaStreamTrackKind
{
	/**
	 * Audio MediaStreamTrack.
	 */
	Audio(1),

  	/**
	 * Video MediaStreamTrack.
	 */
	Video(2);
	
	private static final Map<Integer, MediaStreamTrackKind> lookup = new HashMap<Integer, MediaStreamTrackKind>();

    static
    {
		for (MediaStreamTrackKind type : EnumSet.allOf(MediaStreamTrackKind.class))
		{
			lookup.put(type.getAssignedValue(), type);
		}
    }

	public int getAssignedValue()
	{
		return value;
	}
	/**
	 * Only 1 and 2 are mapped, to Audio and Video; any other value, such as 0 or 3, returns null.
	 */
	public static MediaStreamTrackKind getByAssignedValue(int assignedValue)
	{
		return lookup.get(assignedValue);
	}

	private final int value;
	MediaStreamTrackKind(int value)
	{
		this.value = value;
	}
}
