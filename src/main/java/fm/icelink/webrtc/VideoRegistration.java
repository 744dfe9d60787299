/*
 * Registers a video codec type: a stored factory callback builds each codec, which createCodec
 * then initializes with the inherited encoding name and clock rate, also used to form the lookup
 * key.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.icelink.Conference;
import fm.icelink.Link;

class VideoRegistration extends Registration
{
	private EmptyFunction<VideoCodec> _createCodecCallback;
	public EmptyFunction<VideoCodec> getCreateCodecCallback()
	{
		return _createCodecCallback;
	}
	
	public void setCreateCodecCallback(EmptyFunction<VideoCodec> value)
	{
		_createCodecCallback = value;
	}
	
	public String getEncodingParameters()
	{
		return null;
	}
	
	public String getKey()
	{
		return VideoCodec.createKey(super.getEncodingName(), super.getClockRate());
	}
	
	public VideoRegistration()
	{
		super();
	}
	
	public VideoCodec createCodec(CodecUsage codecUsage, Conference conference, Link link, String remoteOffer, Object state) throws Exception
	{
		// setCreateCodecCallback must be called first, since a null callback here throws
		// NullPointerException.
		VideoCodec videoCodec = getCreateCodecCallback().invoke();
		// Passing this registration's name and clock rate makes the codec match getKey.
		videoCodec.initialize(codecUsage, conference, link, remoteOffer, state, super.getEncodingName(), super.getClockRate());
		return videoCodec;
	}
	
	@Override
	public String toString()
	{
		return getKey();
	}
}
