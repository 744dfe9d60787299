/*
 * Delivers a batch of RTCP packets from a peer, together with where they arrived: the media
 * stream, the local candidate that received them and the remote transport address. The packets
 * come as an array, so one event can carry several.
 */
package fm.icelink;

/**
 * Arguments for RTCP packets received from a peer.
 */
class ICEPeerRTCPPacketsArgs extends fm.Dynamic
{
	private ICECandidate _localCandidate;
	private ICEMediaStream _mediaStream;
	private RTCPPacket[] _packets;
	private TransportAddress _remoteAddress;

	public ICEPeerRTCPPacketsArgs()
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

	public TransportAddress getRemoteAddress()
	{
		return _remoteAddress;
	}

	public void setRemoteAddress(TransportAddress value)
	{
		_remoteAddress = value;
	}
}
