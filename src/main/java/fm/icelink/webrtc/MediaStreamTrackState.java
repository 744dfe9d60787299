package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of a MediaStreamTrack.
 */
public enum MediaStreamTrackState
{
	/**
	 * Indicates that an input is connected and does its best-effort in delivering real-time data.
	 */
	Live(10),

  	/**
	 * Indicates that no data is currently available for access. This is a transient state.
	 */
	Muted(1),

	/**
	 * Indicates that the track has ended.
	 */
	Ended(2);

	private static final Map<Integer, MediaStreamTrackState> lookup = new HashMap<Integer, MediaStreamTrackState>();

    static
    {
		for (MediaStreamTrackState type : EnumSet.allOf(MediaStreamTrackState.class))
		{
			lookup.put(type.getAssignedValue(), type);
		}
    }

	public int getAssignedValue()
	{
		return value;
	}
	public static MediaStreamTrackState getByAssignedValue(int assignedValue)
	{
		return lookup.get(assignedValue);
	}

	private final int value;
	MediaStreamTrackState(int value)
	{
		this.value = value;
	}
}
