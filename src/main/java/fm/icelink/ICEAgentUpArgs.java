/*
 * Reports an ICE agent coming up: whether it was the initiator, and its media streams, both set
 * only through setters.
 */
package fm.icelink;

/**
 * Arguments for an ICE agent coming up.
 */
class ICEAgentUpArgs extends fm.Dynamic
{
	private boolean _initiator;
	private ICEMediaStream[] _mediaStreams;

	public ICEAgentUpArgs()
	{
	}

	public boolean getInitiator()
	{
		return _initiator;
	}

	public void setInitiator(boolean value)
	{
		_initiator = value;
	}

	public ICEMediaStream[] getMediaStreams()
	{
		return _mediaStreams;
	}

	public void setMediaStreams(ICEMediaStream[] value)
	{
		_mediaStreams = value;
	}
}
