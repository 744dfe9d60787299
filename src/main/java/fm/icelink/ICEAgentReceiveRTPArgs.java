/*
 * Describes one received RTP packet: the packet itself, its media format and media stream, and the
 * stream and media indices that place it.
 */
package fm.icelink;

/**
 * Arguments for an RTP packet received by an ICE agent.
 */
class ICEAgentReceiveRTPArgs extends fm.Dynamic
{
	private ICEMediaFormat _mediaFormat;
	/**
	 * Both indices are plain ints that default to 0, so an index that was never set reads the same
	 * as a real index 0.
	 */
	private int _mediaIndex;
	private ICEMediaStream _mediaStream;
	private RTPPacket _packet;
	private int _streamIndex;

	public ICEAgentReceiveRTPArgs()
	{
	}

	public ICEMediaFormat getMediaFormat()
	{
		return _mediaFormat;
	}

	public void setMediaFormat(ICEMediaFormat value)
	{
		_mediaFormat = value;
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

	public RTPPacket getPacket()
	{
		return _packet;
	}

	public void setPacket(RTPPacket value)
	{
		_packet = value;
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
