/*
 * Pairs the offer/answer of a successful accept with its media streams. Both start null, and the
 * array is stored and returned by reference without copying.
 */
package fm.icelink;

/**
 * Arguments for a successful ICE accept operation.
 */
class ICEAcceptSuccessArgs extends fm.Dynamic
{
	private OfferAnswer _offerAnswer;

	public OfferAnswer getOfferAnswer()
	{
		return _offerAnswer;
	}

	public void setOfferAnswer(OfferAnswer value)
	{
		_offerAnswer = value;
	}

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
