/*
 * Pairs the offer/answer of a failed accept with the exception behind it; both fields start null
 * and are filled only through their setters.
 */
package fm.icelink;

/**
 * Arguments for a failed ICE accept operation.
 */
class ICEAcceptFailureArgs extends fm.Dynamic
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

	private Exception _exception;

	public ICEAcceptFailureArgs()
	{
	}

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}
}
