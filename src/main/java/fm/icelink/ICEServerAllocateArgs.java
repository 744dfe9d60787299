/*
 * Carries the inputs and callbacks for one allocation attempt against a list of servers: a UDP
 * host candidate, arrays of server addresses, usernames, realms and passwords, and completion,
 * failure and success actions. A caller steps through the servers by changing the index. The
 * single-value getters for address, username, realm and password then read the entry at that index
 * from their own array, so entry i of every array is used together. Nothing here checks that the
 * arrays have equal length.
 */
package fm.icelink;

import fm.Dynamic;

class ICEServerAllocateArgs extends Dynamic
{
	private fm.icelink.ICEUdpHostCandidate _hostCandidate;

	public fm.icelink.ICEUdpHostCandidate getHostCandidate()
	{
		return _hostCandidate;
	}

	/**
	 * Position into all four arrays. It starts at 0 and changes only through setIndex.
	 */
	private int _index;

	public int getIndex()
	{
		return _index;
	}

	private fm.SingleAction<fm.icelink.ICEServerAllocateCompleteArgs> _onComplete;

	public fm.SingleAction<fm.icelink.ICEServerAllocateCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	private fm.SingleAction<fm.icelink.ICEServerAllocateFailureArgs> _onFailure;

	public fm.SingleAction<fm.icelink.ICEServerAllocateFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	private fm.SingleAction<fm.icelink.ICEServerAllocateSuccessArgs> _onSuccess;

	public fm.SingleAction<fm.icelink.ICEServerAllocateSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public String getPassword()
	{
		// Yields null instead of throwing when the index is past the end. For example, index 2
		// with two passwords gives null.
		if (getIndex() < fm.ArrayExtensions.getLength(getPasswords()))
		{
			return getPasswords()[getIndex()];
		}
		return null;
	}

	private String[] _passwords;

	public String[] getPasswords()
	{
		return _passwords;
	}

	public String getRealm()
	{
		if (getIndex() < fm.ArrayExtensions.getLength(getRealms()))
		{
			return getRealms()[getIndex()];
		}
		return null;
	}

	private String[] _realms;

	public String[] getRealms()
	{
		return _realms;
	}

	public fm.icelink.TransportAddress getServerAddress()
	{
		// Same bound check as the password lookup. With three addresses and index 3 there is no
		// server left, and this yields null.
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

	public String getUsername()
	{
		if (getIndex() < fm.ArrayExtensions.getLength(getUsernames()))
		{
			return getUsernames()[getIndex()];
		}
		return null;
	}

	private String[] _usernames;

	public String[] getUsernames()
	{
		return _usernames;
	}

	/**
	 * Throws a plain Exception for a null host candidate or any null array, before any field is
	 * set. Empty arrays are accepted and make every per-index getter return null. The callbacks
	 * stay unset until their setters are called.
	 */
	public ICEServerAllocateArgs(fm.icelink.ICEUdpHostCandidate hostCandidate, fm.icelink.TransportAddress[] serverAddresses, String[] usernames, String[] realms, String[] passwords) throws Exception
	{
		if (hostCandidate == null)
		{
			throw new Exception("hostCandidate cannot be null.");
		}
		if (serverAddresses == null)
		{
			throw new Exception("serverAddresses cannot be null.");
		}
		if (usernames == null)
		{
			throw new Exception("usernames cannot be null.");
		}
		if (realms == null)
		{
			throw new Exception("realms cannot be null.");
		}
		if (passwords == null)
		{
			throw new Exception("passwords cannot be null.");
		}
		setHostCandidate(hostCandidate);
		setServerAddresses(serverAddresses);
		setUsernames(usernames);
		setRealms(realms);
		setPasswords(passwords);
	}

	public void setHostCandidate(fm.icelink.ICEUdpHostCandidate value)
	{
		_hostCandidate = value;
	}

	/**
	 * No range check is done. A value at or past an array's length makes the matching getter
	 * return null.
	 */
	public void setIndex(int value)
	{
		_index = value;
	}

	public void setOnComplete(fm.SingleAction<fm.icelink.ICEServerAllocateCompleteArgs> value)
	{
		_onComplete = value;
	}

	public void setOnFailure(fm.SingleAction<fm.icelink.ICEServerAllocateFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnSuccess(fm.SingleAction<fm.icelink.ICEServerAllocateSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public void setPasswords(String[] value)
	{
		_passwords = value;
	}

	public void setRealms(String[] value)
	{
		_realms = value;
	}

	public void setServerAddresses(fm.icelink.TransportAddress[] value)
	{
		_serverAddresses = value;
	}

	public void setUsernames(String[] value)
	{
		_usernames = value;
	}

}
