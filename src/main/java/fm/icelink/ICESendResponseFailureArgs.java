/*
 * Plain mutable holder for a STUN response that could not be sent, with the destination, the
 * optional relay and the exception that caused the failure. Fields are filled through setters.
 */
package fm.icelink;

/**
 * Arguments for a STUN response that could not be sent.
 */
class ICESendResponseFailureArgs extends fm.Dynamic
{
	private STUNMessage _response;
	private TransportAddress _address;
	private TransportAddress _turnRelay;
	/**
	 * Null until setException runs; nothing here ensures that a failure carries an exception.
	 */
	private Exception _exception;

	public ICESendResponseFailureArgs()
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

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}
}
