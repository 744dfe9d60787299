package fm.icelink.webrtc;

import fm.Serializable;

/**
 * Arguments with which to initialize an AudioCaptureProvider.
 */
public class AudioCaptureInitializeArgs extends Serializable
{
	private int _clockRate;
	/**
	 * Gets or sets the desired clock rate.
	 */
	public int getClockRate()
	{
		return _clockRate;
	}
	public void setClockRate(int value)
	{
		_clockRate = value;
	}
	
	private int _channels;
	/**
	 * Gets or sets the desired number of channels.
	 */
	public int getChannels()
	{
		return _channels;
	}
	public void setChannels(int value)
	{
		_channels = value;
	}
	
	private fm.NullableInteger _deviceNumber = new fm.NullableInteger();
	/**
	 * Gets or sets the audio capture device number.
	 */
	public fm.NullableInteger getDeviceNumber()
	{
		return _deviceNumber;
	}
	public void setDeviceNumber(fm.NullableInteger value)
	{
		_deviceNumber = value;
	}
	
	private boolean _video;
	/**
	 * Gets or sets whether video should be enabled.
	 */
	public boolean getVideo()
	{
		return _video;
	}
	public void setVideo(boolean value)
	{
		_video = value;
	}
	
	private int _videoClockRate;
	/**
	 * Gets or sets the desired video clock rate.
	 */
	public int getVideoClockRate()
	{
		return _videoClockRate;
	}
	public void setVideoClockRate(int value)
	{
		_videoClockRate = value;
	}
	
	private fm.NullableInteger _videoDeviceNumber = new fm.NullableInteger();
	/**
	 * Gets or sets the video capture device number.
	 */
	public fm.NullableInteger getVideoDeviceNumber()
	{
		return _videoDeviceNumber;
	}
	public void setVideoDeviceNumber(fm.NullableInteger value)
	{
		_videoDeviceNumber = value;
	}
	
	private int _videoFrameRate;
	/**
	 * Gets or sets the desired video frame rate.
	 */
	public int getVideoFrameRate()
	{
		return _videoFrameRate;
	}
	public void setVideoFrameRate(int value)
	{
		_videoFrameRate = value;
	}
	
	private int _videoHeight;
	/**
	 * Gets or sets the desired video height.
	 */
	public int getVideoHeight()
	{
		return _videoHeight;
	}
	public void setVideoHeight(int value)
	{
		_videoHeight = value;
	}
	
	private int _videoWidth;
	/**
	 * Gets or sets the desired video width.
	 */
	public int getVideoWidth()
	{
		return _videoWidth;
	}
	public void setVideoWidth(int value)
	{
		_videoWidth = value;
	}
	
	private LocalMediaStream _localStream;
	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}
	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}
	
	public static String toJson(AudioCaptureInitializeArgs args)
	{
		return (Serializer.serializeAudioCaptureInitializeArgs(args));
	}
	
	public static AudioCaptureInitializeArgs fromJson(String json) throws Exception
	{
		return (Serializer.deserializeAudioCaptureInitializeArgs(json));
	}
	
	public String toJson()
	{
		return (AudioCaptureInitializeArgs.toJson(this));
	}
}
