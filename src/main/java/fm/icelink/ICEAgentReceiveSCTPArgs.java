/*
 * Describes one received SCTP message: the message, its media stream, and its channel, stream and
 * media indices.
 */
package fm.icelink;

/**
 * Arguments for an SCTP message received by an ICE agent.
 */
class ICEAgentReceiveSCTPArgs extends fm.Dynamic
{
	/**
	 * All three indices default to 0 when never set, which cannot be told apart from a real index
	 * 0.
	 */
	private int _channelIndex;
	private int _mediaIndex;
	private ICEMediaStream _mediaStream;
	private SCTPMessage _message;
	private int _streamIndex;

	public ICEAgentReceiveSCTPArgs()
	{
	}

	public int getChannelIndex()
	{
		return _channelIndex;
	}

	public void setChannelIndex(int value)
	{
		_channelIndex = value;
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

	public SCTPMessage getMessage()
	{
		return _message;
	}

	public void setMessage(SCTPMessage value)
	{
		_message = value;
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
