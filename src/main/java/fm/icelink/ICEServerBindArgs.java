/*
 * Carries the inputs and callbacks for binding a UDP host candidate against a list of server
 * addresses, with completion, failure and success actions. Unlike the allocate arguments it holds
 * no credentials. The only per-attempt value is the address that getServerAddress reads at the
 * current index.
 */
package fm.icelink;

import fm.Dynamic;

class ICEServerBindArgs extends Dynamic
{
	private fm.icelink.ICEUdpHostCandidate _hostCandidate;

	public fm.icelink.ICEUdpHostCandidate getHostCandidate()
	{
		return _hostCandidate;
	}

	/**
	 * Defaults to 0, the first address. setIndex moves it without any bound check.
	 */
	private int _index;

	public int getIndex()
	{
		return _index;
	}

	private fm.SingleAction<fm.icelink.ICEServerBindCompleteArgs> _onComplete;

	public fm.SingleAction<fm.icelink.ICEServerBindCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	private fm.SingleAction<fm.icelink.ICEServerBindFailureArgs> _onFailure;

	public fm.SingleAction<fm.icelink.ICEServerBindFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	private fm.SingleAction<fm.icelink.ICEServerBindSuccessArgs> _onSuccess;

	public fm.SingleAction<fm.icelink.ICEServerBindSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public fm.icelink.TransportAddress getServerAddress()
	{
		// Past the last address the lookup yields null rather than throwing. With two addresses,
		// index 1 gives the second one and index 2 gives null.
		if (getIndex() < fm.ArrayExtensions.getLength(getServerAddresses()))
		{
			return getServerAddresses()[getIndex()];
		}
		return null;
	}

	private fm.icelink.TransportAddress[] _serverAddresses;

	public fm.icelink.TransportAddress[] getServerAddresses()
	{
		return _serverAddresses;
	}

	/**
	 * Both arguments must be non-null, or a plain Exception is thrown before any field is set. An
	 * empty address array is accepted and makes getServerAddress return null even at index 0.
	 */
	public ICEServerBindArgs(fm.icelink.ICEUdpHostCandidate hostCandidate, fm.icelink.TransportAddress[] serverAddresses) throws Exception
	{
		if (hostCandidate == null)
		{
			throw new Exception("hostCandidate cannot be null.");
		}
		if (serverAddresses == null)
		{
			throw new Exception("serverAddresses cannot be null.");
		}
		setServerAddresses(serverAddresses);
		setHostCandidate(hostCandidate);
	}

	public void setHostCandidate(fm.icelink.ICEUdpHostCandidate value)
	{
		_hostCandidate = value;
	}

	public void setIndex(int value)
	{
		_index = value;
	}

	public void setOnComplete(fm.SingleAction<fm.icelink.ICEServerBindCompleteArgs> value)
	{
		_onComplete = value;
	}

	public void setOnFailure(fm.SingleAction<fm.icelink.ICEServerBindFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnSuccess(fm.SingleAction<fm.icelink.ICEServerBindSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public void setServerAddresses(fm.icelink.TransportAddress[] value)
	{
		_serverAddresses = value;
	}

}
