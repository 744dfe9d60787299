package fm.icelink;

import fm.Global;

/**
* Class representing information passed in a CREATE-PERMISSION request and response.
*/
public class CreatePermissionInfo
{
    /**
     * Initializes a new instance.
     * @param request Request message.
     * @param response Response message.
     */
    CreatePermissionInfo(STUNMessage request, STUNMessage response)
    {
        _request = request;

            _response = response;
    }

    /**
     * Initializes a new instance.
     * @param request Request message.
     */
    CreatePermissionInfo(STUNMessage request)
    {
        this(request, null);
    }

    private STUNMessage _request;

    private STUNMessage _response;

    /**
     * Gets the nonce.
     * @returns The nonce.
     */
    public String getNonce()
    {
        STUNNonceAttribute nonceAttribute = this._request.getNonce();

        if (nonceAttribute == null)
        {
            return null;
        }
        else
        {
            return nonceAttribute.getValue();
        }
    }

    /**
     * Gets the peer address.
     * @returns The peer address.
     */
    public TransportAddress getPeerAddress()
    {
        STUNXorPeerAddressAttribute peerAttribute = this._request.getXorPeerAddress();

        if (peerAttribute == null)
        {
            return null;
        }
        else
        {
            return new TransportAddress(peerAttribute.getIPAddress(), peerAttribute.getPort());
        }
    }

    /**
     * Gets the realm.
     * @returns The realm.
     */
    public String getRealm()
    {
        STUNRealmAttribute realmAttribute = this._request.getRealm();

        if (realmAttribute == null)
        {
            return null;
        }
        else
        {
            return realmAttribute.getValue();
        }
    }

    /**
     * Gets a value indicating whether the operation completed successfully.
     * @returns A value indicating whether the operation completed successfully.
     */
    public boolean getSuccess()
    {
        if (this._response == null)
        {
            return false;
        }

        return Global.equals(this._response.getMessageType(), STUNMessageType.SuccessResponse);
    }

    /**
     * Gets the username.
     * @returns The username.
     */
    public String getUsername()
    {
        STUNUsernameAttribute usernameAttribute = this._request.getUsername();

        if (usernameAttribute == null)
        {
            return null;
        }
        else
        {
            return usernameAttribute.getValue();
        }
    }

    /**
     * Sets the nonce.
     * @param value The nonce.
     */
    public void setNonce(String value) throws Exception
    {
        this._request.setNonce(new STUNNonceAttribute(value));
    }

    /**
     * Sets the realm.
     * @param value The realm.
     */
    public void setRealm(String value) throws Exception
    {
        this._request.setRealm(new STUNRealmAttribute(value));
    }

    /**
     * Sets the username.
     * @param value The username.
     */
    public void setUsername(String value) throws Exception
    {
        this._request.setUsername(new STUNUsernameAttribute(value));
    }

}
