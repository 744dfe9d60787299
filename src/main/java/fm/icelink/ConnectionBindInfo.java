package fm.icelink;

import fm.Global;

/**
* Class representing information passed in a CONNECTION-BIND request and response.
*/
public class ConnectionBindInfo
{
    /**
     * Initializes a new instance.
     * @param request Request message.
     * @param response Response message.
     */
    ConnectionBindInfo(STUNMessage request, STUNMessage response)
    {
        _request = request;

            _response = response;
    }

    /**
     * Initializes a new instance.
     * @param request Request message.
     */
    ConnectionBindInfo(STUNMessage request)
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
        STUNConnectionIdAttribute connectionAttribute = this._request.getConnectionId();

        if (connectionAttribute == null)
        {
            return -1;
        }
        else
        {
            return connectionAttribute.getConnectionId();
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
     * Sets the connection ID.
     * @param value The connection ID.
     */
    public void setConnectionId(long value)
    {
        this._request.setConnectionId(new STUNConnectionIdAttribute(value));
    }

}
