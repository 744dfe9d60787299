package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** 
 * Specifies a video source type.
 */
public enum VideoSource
{
	/** 
	 * Indicates a camera source.
	 */
	Camera(1),
	/** 
	 * Indicates a screen source.
	 */
	Screen(2);

	private static final Map<Integer, VideoSource> lookup = new HashMap<Integer, VideoSource>();
	static
	{
		for (VideoSource t : EnumSet.allOf(VideoSource.class))
		{
			lookup.put(t.getAssignedValue(), t);
		}
	}

	private final int value;

	VideoSource(int assignedValue)
	{
		value = assignedValue;
	}

	/** 
	 * Gets the assigned value of the enum.
	 * @return The assigned value of the enum.
	 */
	public int getAssignedValue()
	{
		return value;
	}

	/** 
	 * Gets the video source that matches the specified assigned value.
	 * @param assignedValue The assigned value of the video source.
	 * @return The video source that matches the specified assigned value.
	 */
	public static fm.icelink.webrtc.VideoSource getByAssignedValue(int assignedValue)
	{
		return lookup.get(assignedValue);
	}
}
