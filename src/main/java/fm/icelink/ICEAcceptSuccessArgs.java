package fm.icelink;

/**
 * Arguments for a successful ICE accept operation.
 */
class ICEAcceptSuccessArgs extends fm.Dynamic
{
	private ICEMediaStream[] _mediaStreams;

	public ICEAcceptSuccessArgs()
	{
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
