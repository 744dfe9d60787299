/*
 * Describes one SCTP message from a peer, with the media stream it belongs to and the integer
 * index of the channel it arrived on. The index is 0 until it is set.
 */
package fm.icelink;

/**
 * Arguments for an SCTP message received from a peer.
 */
class ICEPeerSCTPMessageArgs extends fm.Dynamic
{
	private int _channelIndex;
	private ICEMediaStream _mediaStream;
	private SCTPMessage _message;

	public ICEPeerSCTPMessageArgs()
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
}
