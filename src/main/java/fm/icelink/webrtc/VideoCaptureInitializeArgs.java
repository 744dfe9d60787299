package fm.icelink.webrtc;

import fm.NullableInteger;
import fm.Serializable;

/**
 * Contains information for video capture.
 */
 public class VideoCaptureInitializeArgs extends Serializable
{
	/**
	 * Create a video capture initialize object from a JSON string.
	 */
	public static VideoCaptureInitializeArgs fromJson(String json) throws Exception
	{
		return Serializer.deserializeVideoCaptureInitializeArgs(json);
	}
	
	
	/**
	 * Get whether audio should be captured.
	 */
	public boolean getAudio()
	{
		return _audio;
	}
	private boolean _audio;
	/**
	 * Get the number of audio channels.
	 */
	public int getAudioChannels()
	{
		return _audioChannels;
	}
	private int _audioChannels;
	/**
	 * Get the audio capture clockrate.
	 */
	public int getAudioClockRate()
	{
		return _audioClockRate;
	}
	private int _audioClockRate;
	/**
	 * Get the audio capture device number.
	 */
	public NullableInteger getAudioDeviceNumber()
	{
		return _audioDeviceNumber;
	}
	private NullableInteger _audioDeviceNumber = new NullableInteger();
	/**
	 * Get the video capture clockrate.
	 */
	public int getClockRate()
	{
		return _clockRate;
	}
	private int _clockRate;
	/**
	 * Get the video capture device number.
	 */
	public NullableInteger getDeviceNumber()
	{
		return _deviceNumber;
	}
	private NullableInteger _deviceNumber = new NullableInteger();
	/**
	 * Get the video capture frame rate.
	 */
	public int getFrameRate()
	{
		return _frameRate;
	}
	private int _frameRate;
	/**
	 * Get the video capture height.
	 */
	public int getHeight()
	{
		return _height;
	}
	private int _height;
	/**
	 * Get the local media stream being captured.
	 */
	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}
	private LocalMediaStream _localStream;
	/**
	 * Get the video capture width.
	 */
	public int getWidth()
	{
		return _width;
	}
	private int _width;
	/**
	 * Set whether audio should be captured.
	 */
	public void setAudio(boolean value)
	{
		_audio = value;
	}
	/**
	 * Set the number of audio channels.
	 */
	public void setAudioChannels(int value)
	{
		_audioChannels = value;
	}
	/**
	 * Set the audio capture clockrate.
	 */
	public void setAudioClockRate(int value)
	{
		_audioClockRate = value;
	}
	/**
	 * Set the audio capture device number.
	 */
	public void setAudioDeviceNumber(NullableInteger value)
	{
		_audioDeviceNumber = value;
	}
	/**
	 * Set the video capture clockrate.
	 */
	public void setClockRate(int value)
	{
		_clockRate = value;
	}
	/**
	 * Set the video capture device number.
	 */
	public void setDeviceNumber(NullableInteger value)
	{
		_deviceNumber = value;
	}
	/**
	 * Set the video capture frame rate.
	 */
	public void setFrameRate(int value)
	{
		_frameRate = value;
	}
	/**
	 * Set the video capture height.
	 */
	public void setHeight(int value)
	{
		_height = value;
	}
	/**
	 * Set the local media stream being captured.
	 */
	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}
	/**
	 * Set the video capture width.
	 */
	public void setWidth(int value)
	{
		_width = value;
	}
	
	
	/**
	 * Create a JSON string for the video capture initialization object.
	 */
	public static String toJson(VideoCaptureInitializeArgs obj)
	{
		return Serializer.serializeVideoCaptureInitializeArgs(obj);
	}
	
	
	/**
	 * Create a new video capture settings object.
	 */
	public VideoCaptureInitializeArgs()
	{
		return;
	}
	
	
	/**
	 * Create a JSON string for the video capture initialization object.
	 */
	public String toJson()
	{
		return toJson(this);
	}
}
