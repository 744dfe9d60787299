package fm.icelink;

/**
 * Represents information about received data.
 */
public class ReceiveInfo
{

	/**
	 * Gets the allocation address.
	 * @return The allocation address.
	 */
    public TransportAddress getAllocationAddress()
    {
        if (_allocation == null) return null;
		return new TransportAddress(_allocation.getLocalIPAddress(), (_allocation.getLocalPort()));
    }

	/**
	 * Gets the data.
	 * @return The data.
	 */
    public byte[] getData()
    {
        STUNDataAttribute dataAttr = _indication.getData();
        if (dataAttr == null) { return null; }
        return dataAttr.getData();
    }

	/**
	 * Gets the peer address.
	 * @return The peer address.
	 */
    public TransportAddress getPeerAddress()
    {
        if (_allocation == null) return null;
		return new TransportAddress(_allocation.getClientAddress().getIPAddress(), (_allocation.getClientAddress().getPort()));
    }

    private STUNMessage _indication;

    private TURNAllocation _allocation;

    ReceiveInfo(STUNMessage indication, TURNAllocation allocation)
    {
        _indication = indication;
        _allocation = allocation;
    }

	/**
	 * Sets the data.
	 * @param value The data.
	 */
    public void setData(byte[] value)
    {
        _indication.setData(new STUNDataAttribute(value));
    }
}
