/*
 * Holds RTCP packets about to be sent, together with their media stream and its stream and media
 * indices.
 */
package fm.icelink;

/**
 * Arguments for RTCP packets an ICE agent is about to send.
 */
class ICEAgentSendRTCPArgs extends fm.Dynamic
{
	private int _mediaIndex;
	private ICEMediaStream _mediaStream;
	/**
	 * The array is kept by reference, so changing its elements also changes the array the caller
	 * passed in.
	 */
	private RTCPPacket[] _packets;
	private int _streamIndex;

	public ICEAgentSendRTCPArgs()
	{
	}

	public int getMediaIndex()
	{
		return _mediaIndex;
	}

	public void setMediaIndex(int value)
	{
		_mediaIndex = value;
	}

	public ICEMediaStream getMediaStream()
	{
		return _mediaStream;
	}

	public void setMediaStream(ICEMediaStream value)
	{
		_mediaStream = value;
	}

	public RTCPPacket[] getPackets()
	{
		return _packets;
	}

	public void setPackets(RTCPPacket[] value)
	{
		_packets = value;
	}

	public int getStreamIndex()
	{
		return _streamIndex;
	}

	public void setStreamIndex(int value)
	{
		_streamIndex = value;
	}
}
