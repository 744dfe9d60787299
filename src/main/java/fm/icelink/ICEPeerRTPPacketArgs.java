/*
 * Describes one RTP packet from a peer: the packet itself, its media format and media stream, the
 * local candidate it arrived on and the remote transport address it came from.
 */
package fm.icelink;

/**
 * Arguments for an RTP packet received from a peer.
 */
class ICEPeerRTPPacketArgs extends fm.Dynamic
{
	/**
	 * Every field starts null and is filled only through the setters.
	 */
	private ICECandidate _localCandidate;
	private ICEMediaFormat _mediaFormat;
	private ICEMediaStream _mediaStream;
	private RTPPacket _packet;
	private TransportAddress _remoteAddress;

	public ICEPeerRTPPacketArgs()
	{
	}

	public ICECandidate getLocalCandidate()
	{
		return _localCandidate;
	}

	public void setLocalCandidate(ICECandidate value)
	{
		_localCandidate = value;
	}

	public ICEMediaFormat getMediaFormat()
	{
		return _mediaFormat;
	}

	public void setMediaFormat(ICEMediaFormat value)
	{
		_mediaFormat = value;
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

	public TransportAddress getRemoteAddress()
	{
		return _remoteAddress;
	}

	public void setRemoteAddress(TransportAddress value)
	{
		_remoteAddress = value;
	}
}
