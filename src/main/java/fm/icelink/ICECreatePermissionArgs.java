/*
 * Holds the peer address that a TURN permission is requested for, along with the complete, failure
 * and success callbacks. Each result args type also has a peer address field, and the failure args
 * add the exception.
 */
package fm.icelink;

/**
 * Arguments for installing a TURN permission for a peer address.
 */
class ICECreatePermissionArgs extends fm.Dynamic
{
	private TransportAddress _peerAddress;
	private fm.SingleAction<ICECreatePermissionCompleteArgs> _onComplete;
	private fm.SingleAction<ICECreatePermissionFailureArgs> _onFailure;
	private fm.SingleAction<ICECreatePermissionSuccessArgs> _onSuccess;

	/**
	 * Only the peer address is set here. The three callbacks stay null until they are assigned.
	 */
	public ICECreatePermissionArgs(TransportAddress peerAddress)
	{
		_peerAddress = peerAddress;
	}

	public TransportAddress getPeerAddress()
	{
		return _peerAddress;
	}

	public void setPeerAddress(TransportAddress value)
	{
		_peerAddress = value;
	}

	public fm.SingleAction<ICECreatePermissionCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(fm.SingleAction<ICECreatePermissionCompleteArgs> value)
	{
		_onComplete = value;
	}

	public fm.SingleAction<ICECreatePermissionFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(fm.SingleAction<ICECreatePermissionFailureArgs> value)
	{
		_onFailure = value;
	}

	public fm.SingleAction<ICECreatePermissionSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(fm.SingleAction<ICECreatePermissionSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
