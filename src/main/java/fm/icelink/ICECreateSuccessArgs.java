package fm.icelink;

/**
 * Arguments for a successful ICE create operation.
 */
class ICECreateSuccessArgs extends fm.Dynamic
{
	private OfferAnswer _offerAnswer;

	public ICECreateSuccessArgs()
	{
	}

	public OfferAnswer getOfferAnswer()
	{
		return _offerAnswer;
	}

	public void setOfferAnswer(OfferAnswer value)
	{
		_offerAnswer = value;
	}
}
