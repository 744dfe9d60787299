/*
 * Holds the complete, failure and success callbacks for refreshing a TURN allocation. Each is null
 * until it is set, and the failure args carry the exception that caused the failure.
 */
package fm.icelink;

/**
 * Arguments for refreshing a TURN allocation.
 */
class ICERefreshArgs extends fm.Dynamic
{
	private fm.SingleAction<ICERefreshCompleteArgs> _onComplete;
	private fm.SingleAction<ICERefreshFailureArgs> _onFailure;
	private fm.SingleAction<ICERefreshSuccessArgs> _onSuccess;

	public ICERefreshArgs()
	{
	}

	public fm.SingleAction<ICERefreshCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(fm.SingleAction<ICERefreshCompleteArgs> value)
	{
		_onComplete = value;
	}

	public fm.SingleAction<ICERefreshFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(fm.SingleAction<ICERefreshFailureArgs> value)
	{
		_onFailure = value;
	}

	public fm.SingleAction<ICERefreshSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(fm.SingleAction<ICERefreshSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
