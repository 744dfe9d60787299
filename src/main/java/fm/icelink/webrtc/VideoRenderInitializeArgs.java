package fm.icelink.webrtc;

import fm.Serializable;

/** 
 * Contains information about a video render initialize event.
 */
public class VideoRenderInitializeArgs extends Serializable
{
	private int _clockRate;
	/** 
	 * Gets the clock rate of this stream.
	 * @return The clock rate of this stream.
	 */
	public int getClockRate()
	{
		return _clockRate;
	}
	
	private LocalMediaStream _localStream;
	/** 
	 * Gets the local stream.
	 * @return The local stream.
	 */
	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}
	
	private MediaStream _remoteStream;
	/** 
	 * Gets the remote stream.
	 * @return The remote stream.
	 */
	public MediaStream getRemoteStream()
	{
		return _remoteStream;
	}
	
	/** 
	 * Sets the clock rate of this stream.
	 * @param value The clock rate of this stream.
	 */
	public void setClockRate(int value)
	{
		_clockRate = value;
	}
	
	/** 
	 * Sets the local stream.
	 * @param value The local stream.
	 */
	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}
	
	/** 
	 * Sets the remote stream.
	 * @param value The remote stream.
	 */
	public void setRemoteStream(MediaStream value)
	{
		_remoteStream = value;
	}
	
	/** 
	 * Parses a JSON string to create a new instance.
	 * @param json The value.
	 * @return A new instance representing the JSON string.
	 */
	public static VideoRenderInitializeArgs fromJson(String json) throws Exception
	{
		return Serializer.deserializeVideoRenderInitializeArgs(json);
	}
	
	/** 
	 * Converts the specified value to a JSON string.
	 * @param value The value.
	 * @return A new instance representing the JSON string.
	 */
	public static String toJson(VideoRenderInitializeArgs value)
	{
		return Serializer.serializeVideoRenderInitializeArgs(value);
	}
	
	/** 
	 * Converts the specified value to a JSON string.
	 * @return A new instance representing the JSON string.
	 */
	public String toJson()
	{
		return VideoRenderInitializeArgs.toJson(this);
	}		
}
