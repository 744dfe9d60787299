/*
 * Carries an offer/answer together with three callbacks, for completion, failure and success, each
 * taking its own args class. The constructor sets only the offer/answer; the callbacks stay null
 * until their setters are called, and each getter returns exactly what was last stored.
 */
package fm.icelink;

/**
 * Arguments for accepting an offer with an ICE agent.
 */
class ICEAcceptArgs extends fm.Dynamic
{
	private OfferAnswer _offerAnswer;
	private fm.SingleAction<ICEAcceptCompleteArgs> _onComplete;
	private fm.SingleAction<ICEAcceptFailureArgs> _onFailure;
	private fm.SingleAction<ICEAcceptSuccessArgs> _onSuccess;

	/**
	 * The offer/answer given here can later be replaced through setOfferAnswer.
	 */
	public ICEAcceptArgs(OfferAnswer offerAnswer)
	{
		_offerAnswer = offerAnswer;
	}

	public OfferAnswer getOfferAnswer()
	{
		return _offerAnswer;
	}

	public void setOfferAnswer(OfferAnswer value)
	{
		_offerAnswer = value;
	}

	public fm.SingleAction<ICEAcceptCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(fm.SingleAction<ICEAcceptCompleteArgs> value)
	{
		_onComplete = value;
	}

	public fm.SingleAction<ICEAcceptFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(fm.SingleAction<ICEAcceptFailureArgs> value)
	{
		_onFailure = value;
	}

	public fm.SingleAction<ICEAcceptSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(fm.SingleAction<ICEAcceptSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
