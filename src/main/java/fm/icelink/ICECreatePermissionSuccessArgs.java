/*
 * Result of a successful TURN permission request, naming the peer address that was permitted.
 */
package fm.icelink;

/**
 * Arguments for a successful TURN create-permission operation.
 */
class ICECreatePermissionSuccessArgs extends fm.Dynamic
{
	private TransportAddress _peerAddress;

	public ICECreatePermissionSuccessArgs()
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
}
