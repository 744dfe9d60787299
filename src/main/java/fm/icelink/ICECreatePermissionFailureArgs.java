/*
 * Result of a failed TURN permission request: the peer address it concerned and the exception that
 * caused the failure.
 */
package fm.icelink;

/**
 * Arguments for a failed TURN create-permission operation.
 */
class ICECreatePermissionFailureArgs extends fm.Dynamic
{
	private TransportAddress _peerAddress;
	private Exception _exception;

	public ICECreatePermissionFailureArgs()
	{
	}

	public TransportAddress getPeerAddress()
	{
		return _peerAddress;
	}

	public void setPeerAddress(TransportAddress value)
	{
		_peerAddress = value;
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
