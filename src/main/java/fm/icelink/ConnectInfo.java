package fm.icelink;

import fm.Global;

/**
* Class representing information passed in a CONNECT request and response.
*/
public class ConnectInfo
{
    /**
     * Initializes a new instance.
     * @param request Request message.
     * @param response Response message.
     */
    ConnectInfo(STUNMessage request, STUNMessage response)
    {
        _request = request;

            _response = response;
    }

    /**
     * Initializes a new instance.
     * @param request Request message.
     */
    ConnectInfo(STUNMessage request)
    {
        this(request, null);
    }

    private STUNMessage _request;

    private STUNMessage _response;

    /**
     * Gets the connection ID.
     * @returns The connection ID.
     */
    public long getConnectionId()
    {
        if (this._response == null)
        {
            return -1;
        }
        else
        {
            STUNConnectionIdAttribute connectionIdAttribute = this._response.getConnectionId();
            if (connectionIdAttribute == null)
            {
                return -1;
            }

            return connectionIdAttribute.getConnectionId();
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
     * Sets the peer address.
     * @param value The peer address.
     */
    public void setPeerAddress(TransportAddress value)
    {
        this._request.setXorPeerAddress(new STUNXorPeerAddressAttribute(value.getIPAddress(), value.getPort(), this._request.getTransactionId()));
    }

}
