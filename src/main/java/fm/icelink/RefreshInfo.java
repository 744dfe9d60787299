package fm.icelink;

import fm.Global;

/**
 * Represents information about a refresh operation.
 */
public class RefreshInfo
{
    private STUNMessage _request;

    private STUNMessage _response;

    /**
     * Gets the lifetime.
	 * @return The lifetime.
     */
    public int getLifetime()
    {
        STUNLifetimeAttribute lifetime = _request.getLifetime();
        if (lifetime == null) { return -1; }
        return lifetime.getLifetime();
    }

    /**
     * Gets the nonce.
	 * @return The nonce.
     */
    public String getNonce()
    {
        STUNNonceAttribute nonce = _request.getNonce();
        if (nonce == null) { return null; }
        return nonce.getValue();
    }

    /**
     * Gets the realm.
	 * @return The realm.
     */
    public String getRealm()
    {
        STUNRealmAttribute realm = _request.getRealm();
        if (realm == null) { return null; }
        return realm.getValue();
    }

    /**
     * Gets whether or not the operation was successful.
	 * @return A value indicating whether or not the operation was successful.
     */
    public boolean getSuccess()
    {
        if (_response == null) { return false; }
        return Global.equals(_response.getMessageType(), STUNMessageType.SuccessResponse);
    }

    /**
     * Gets the time to expiry.
	 * @return The time to expiry.
     */
    public int getTimeToExpiry()
    {
        if (_response == null) { return -1; }
        STUNLifetimeAttribute lifetime = _response.getLifetime();
        if (lifetime == null) { return -1; }
        return lifetime.getLifetime();
    }

    /**
     * Gets the username.
	 * @return The username.
     */
    public String getUsername()
    {
        STUNUsernameAttribute username = _request.getUsername();
        if (username == null) { return null; }
        return username.getValue();
    }

    RefreshInfo(STUNMessage request)
    {
        this(request, null);
    }

    RefreshInfo(STUNMessage request, STUNMessage response)
    {
        _request = request;
        _response = response;
    }

    /**
     * Sets the lifetime.
	 * @param value The lifetime.
     */
    public void setLifetime(int value)
    {
        if (value >= 0)
        {
            _request.setLifetime(new STUNLifetimeAttribute(value));
        }
        else
        {
            _request.setLifetime(null);
        }
    }

    /**
     * Sets the nonce.
	 * @param value The nonce.
     */
    public void setNonce(String value)
        throws Exception
    {
        _request.setNonce(new STUNNonceAttribute(value));
    }

    /**
     * Sets the realm.
	 * @param value The realm.
     */
    public void setRealm(String value)
        throws Exception
    {
        _request.setRealm(new STUNRealmAttribute(value));
    }

    /**
     * Sets the username.
	 * @param value The username.
     */
    public void setUsername(String value)
        throws Exception
    {
        _request.setUsername(new STUNUsernameAttribute(value));
    }
}
