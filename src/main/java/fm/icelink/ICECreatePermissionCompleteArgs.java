package fm.icelink;

/**
 * Arguments for the end of a TURN create-permission operation.
 */
class ICECreatePermissionCompleteArgs extends fm.Dynamic
{
	private TransportAddress _peerAddress;

	public ICECreatePermissionCompleteArgs()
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
