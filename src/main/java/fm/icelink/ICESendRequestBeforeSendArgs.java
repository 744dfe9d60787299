/*
 * Plain mutable holder for one transmission of a STUN request. It carries the broker, the request,
 * the destination, the attempt number, an optional TURN relay and a cancel flag. It has no logic
 * of its own, and every field keeps its Java default (null, 0 or false) until a setter runs.
 */
package fm.icelink;

/**
 * Arguments raised before each transmission of a STUN request; setting Cancel skips it.
 */
class ICESendRequestBeforeSendArgs extends fm.Dynamic
{
	private ICEMessageBroker _messageBroker;
	private STUNMessage _request;
	private TransportAddress _address;
	private int _attempt;
	private TransportAddress _turnRelay;
	/**
	 * Starts false, and only a call to setCancel changes it.
	 */
	private boolean _cancel;

	public ICESendRequestBeforeSendArgs()
	{
	}

	public ICEMessageBroker getMessageBroker()
	{
		return _messageBroker;
	}

	public void setMessageBroker(ICEMessageBroker value)
	{
		_messageBroker = value;
	}

	public STUNMessage getRequest()
	{
		return _request;
	}

	public void setRequest(STUNMessage value)
	{
		_request = value;
	}

	public TransportAddress getAddress()
	{
		return _address;
	}

	public void setAddress(TransportAddress value)
	{
		_address = value;
	}

	public int getAttempt()
	{
		return _attempt;
	}

	public void setAttempt(int value)
	{
		_attempt = value;
	}

	public TransportAddress getTurnRelay()
	{
		return _turnRelay;
	}

	public void setTurnRelay(TransportAddress value)
	{
		_turnRelay = value;
	}

	public boolean getCancel()
	{
		return _cancel;
	}

	public void setCancel(boolean value)
	{
		_cancel = value;
	}
}
