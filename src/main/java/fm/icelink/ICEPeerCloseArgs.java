package fm.icelink;

/**
 * Arguments for a close notice from the remote peer.
 */
class ICEPeerCloseArgs extends fm.Dynamic
{
	private String _reason;

	public ICEPeerCloseArgs()
	{
	}

	public String getReason()
	{
		return _reason;
	}

	public void setReason(String value)
	{
		_reason = value;
	}
}
