package fm.icelink;

/**
 * Arguments for the end of an ICE accept operation.
 */
class ICEAcceptCompleteArgs extends fm.Dynamic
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


	public ICEAcceptCompleteArgs()
	{
	}
}
