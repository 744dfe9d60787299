/*
 * Request to send one STUN response, built with the response and destination, then given an
 * optional TURN relay and up to three callbacks through setters. ICEUdpHostCandidate passes these
 * args from its message broker on to its own OnSendResponse handler unchanged. Each callback
 * receives its own matching args type.
 */
package fm.icelink;

/**
 * Arguments for sending a STUN response.
 */
class ICESendResponseArgs extends fm.Dynamic
{
	private STUNMessage _response;
	private TransportAddress _address;
	private TransportAddress _turnRelay;
	/**
	 * Each of the three callbacks may stay null, and nothing here requires any of them to be set.
	 */
	private fm.SingleAction<ICESendResponseCompleteArgs> _onComplete;
	private fm.SingleAction<ICESendResponseFailureArgs> _onFailure;
	private fm.SingleAction<ICESendResponseSuccessArgs> _onSuccess;

	/**
	 * Only the response and the address are set here; the relay and all callbacks stay null until
	 * their setters run.
	 */
	public ICESendResponseArgs(STUNMessage response, TransportAddress address)
	{
		_response = response;
		_address = address;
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

	public fm.SingleAction<ICESendResponseCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(fm.SingleAction<ICESendResponseCompleteArgs> value)
	{
		_onComplete = value;
	}

	public fm.SingleAction<ICESendResponseFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(fm.SingleAction<ICESendResponseFailureArgs> value)
	{
		_onFailure = value;
	}

	public fm.SingleAction<ICESendResponseSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(fm.SingleAction<ICESendResponseSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
