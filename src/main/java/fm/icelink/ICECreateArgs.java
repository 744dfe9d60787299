/*
 * Holds the three callbacks an ICE create operation reports through: success, whose args carry the
 * built OfferAnswer; failure, whose args carry the exception; and completion, whose args carry
 * nothing of their own. Each callback is null until it is set.
 */
package fm.icelink;

/**
 * Arguments for creating an offer or answer with an ICE agent.
 */
class ICECreateArgs extends fm.Dynamic
{
	private fm.SingleAction<ICECreateCompleteArgs> _onComplete;
	private fm.SingleAction<ICECreateFailureArgs> _onFailure;
	private fm.SingleAction<ICECreateSuccessArgs> _onSuccess;

	public ICECreateArgs()
	{
	}

	public fm.SingleAction<ICECreateCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(fm.SingleAction<ICECreateCompleteArgs> value)
	{
		_onComplete = value;
	}

	public fm.SingleAction<ICECreateFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(fm.SingleAction<ICECreateFailureArgs> value)
	{
		_onFailure = value;
	}

	public fm.SingleAction<ICECreateSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(fm.SingleAction<ICECreateSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
