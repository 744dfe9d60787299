/*
 * Plain mutable holder for a STUN response that was sent: the response, its destination and an
 * optional relay. Fields are filled through setters.
 */
package fm.icelink;

/**
 * Arguments for a STUN response that was sent.
 */
class ICESendResponseSuccessArgs extends fm.Dynamic
{
	private STUNMessage _response;
	private TransportAddress _address;
	private TransportAddress _turnRelay;

	public ICESendResponseSuccessArgs()
	{
	}

	public STUNMessage getResponse()
	{
		return _response;
	}

	public void setResponse(STUNMessage value)
	{
		_response = value;
	}

	public TransportAddress getAddress()
	{
		return _address;
	}

	public void setAddress(TransportAddress value)
	{
		_address = value;
	}

	public TransportAddress getTurnRelay()
	{
		return _turnRelay;
	}

	public void setTurnRelay(TransportAddress value)
	{
		_turnRelay = value;
	}
}
