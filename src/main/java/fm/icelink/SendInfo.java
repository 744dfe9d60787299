package fm.icelink;

/**
 * Represents information about a related <see cref="TURNPermission"/> send.
 * 
 */
public class SendInfo
{
	private STUNMessage _indication;
	private TURNAllocation _allocation;

	/**
	 * Gets the <see cref="TURNAllocation"/>'s local <see cref="TransportAddress"/>.
	 * 
	 */
	public TransportAddress getAllocationAddress()
	{
		if (_allocation == null) return null;

		return new TransportAddress(this._allocation.getLocalIPAddress(), this._allocation.getLocalPort());
	}

	/**
	 * Gets a reference to the data that was sent.
	 * 
	 */
	public byte[] getData()
	{
		STUNDataAttribute data = this._indication.getData();
		if (data == null) return null;
		return data.getData();
	}

	/**
	 * Gets the associated <see cref="TURNPermission"/>'s peer <see cref="TransportAddress"/>.
	 * 
	 */
	public TransportAddress getPeerAddress()
	{
		STUNXorPeerAddressAttribute xorPeerAddress = this._indication.getXorPeerAddress();
		if (xorPeerAddress == null) return null;
		return new TransportAddress(xorPeerAddress.getIPAddress(), xorPeerAddress.getPort());
	}

	SendInfo(STUNMessage indication)
	{
		this(indication, null);
	}

	SendInfo(STUNMessage indication, TURNAllocation allocation)
	{
		_indication = indication;
		_allocation = allocation;
	}

	/**
	 * Replaces the data that was sent with new data.
	 * 
	 */
	public void setData(byte[] value)
	{
		this._indication.setData(new STUNDataAttribute(value));
	}
}
