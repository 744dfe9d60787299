package fm.icelink;

import fm.Global;

/**
* Class representing information passed in a CHANNEL-BIND request and response.
*/
public class ChannelBindInfo
{
    /**
     * Initializes a new instance.
     * @param request Request message.
     * @param response Response message.
     */
    ChannelBindInfo(STUNMessage request, STUNMessage response)
    {
        _request = request;
        _response = response;
    }

    /**
     * Initializes a new instance.
     * @param request Request message.
     */
    ChannelBindInfo(STUNMessage request)
    {
        this(request, null);
    }

    private STUNMessage _request;

    private STUNMessage _response;

    /**
     * Gets the channel number.
     * @returns The channel number.
     */
    public int getChannelNumber()
    {
        STUNChannelNumberAttribute channelAttribute = this._request.getChannelNumber();

        if (channelAttribute == null)
        {
            return -1;
        }
        else
        {
            return channelAttribute.getChannelNumber();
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
     * Sets the channel number.
     * @param value The channel number.
     */
    public void setChannelNumber(int value)
    {
        this._request.setChannelNumber(new STUNChannelNumberAttribute(value));
    }

}
