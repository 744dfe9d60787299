/*
 * Presents a STUN allocate request and its optional response as plain properties. Getters read
 * attributes, returning null, false or -1 when an attribute or the response is absent. Setters
 * replace attributes on the request only, and the response is never changed.
 */
package fm.icelink;

import fm.Global;

public class AllocateInfo
{
	/**
	 * Every request getter and setter dereferences this without a check, so it must not be null.
	 */
	private STUNMessage _request;
	/**
	 * Stays null when built from the request alone.
	 */
	private STUNMessage _response;

	AllocateInfo(STUNMessage request, STUNMessage response)
	{
		_request = request;
		_response = response;
	}

	AllocateInfo(STUNMessage request)
	{
		this(request, null);
	}

	public boolean getEvenPort()
	{
		// Even port is on whenever the attribute exists, whatever its flag.
		return _request.getEvenPort() != null;
	}

	public int getLifetime()
	{
		// -1 marks both a missing response and a missing lifetime attribute.
		if (_response == null) { return -1; }
		STUNLifetimeAttribute lifetime = _response.getLifetime();
		if (lifetime == null) { return -1; }
		return lifetime.getLifetime();
	}

	public String getNonce()
	{
		STUNNonceAttribute nonce = _request.getNonce();
		if (nonce == null) { return null; }
		return nonce.getValue();
	}

	public String getRealm()
	{
		STUNRealmAttribute realm = _request.getRealm();
		if (realm == null) { return null; }
		return realm.getValue();
	}

	public byte[] getReservationToken()
	{
		if (_response == null) { return null; }
		STUNReservationTokenAttribute reservationToken = _response.getReservationToken();
		if (reservationToken == null) { return null; }
		return reservationToken.getToken();
	}

	public boolean getReserveNextHigher()
	{
		STUNEvenPortAttribute evenPort = _request.getEvenPort();
		if (evenPort == null) { return false; }
		return evenPort._reserveNextHigher;
	}

	public TransportAddress getSocketAddress()
	{
		if (_response == null) { return null; }
		STUNXorRelayedAddressAttribute xorRelayedAddress = _response.getXorRelayedAddress();
		if (xorRelayedAddress == null) { return null; }
		return new TransportAddress(xorRelayedAddress.getIPAddress(), xorRelayedAddress.getPort());
	}

	public boolean getSuccess()
	{
		if (_response == null) { return false; }
		// An error response or no response both give false.
		return Global.equals(_response.getMessageType(), STUNMessageType.SuccessResponse);
	}

	public String getUsername()
	{
		STUNUsernameAttribute username = _request.getUsername();
		if (username == null) { return null; }
		return username.getValue();
	}

	public void setEvenPort(boolean value)
	{
		// The current flag is read before the attribute is replaced, so enabling keeps it;
		// disabling drops the attribute and the flag with it.
		_request.setEvenPort(value ? new STUNEvenPortAttribute(getReserveNextHigher()) : null);
	}

	public void setNonce(String value) throws Exception
	{
		_request.setNonce(new STUNNonceAttribute(value));
	}

	public void setRealm(String value) throws Exception
	{
		_request.setRealm(new STUNRealmAttribute(value));
	}

	public void setReserveNextHigher(boolean value)
	{
		// Always adds an even-port attribute, so getEvenPort becomes true even when value is
		// false.
		_request.setEvenPort(new STUNEvenPortAttribute(value));
	}

	public void setUsername(String value) throws Exception
	{
		_request.setUsername(new STUNUsernameAttribute(value));
	}
}
