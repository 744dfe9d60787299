package fm.icelink;

/**
 * A local IP address with its subnet mask and adapter speed, from which host candidates are
 * gathered.
 */
class ICELocalAddress
{
	private String _ipAddress;
	private String _mask;
	private long _adapterSpeed;

	public ICELocalAddress(String ipAddress, String mask, long adapterSpeed)
	{
		_ipAddress = ipAddress;
		_mask = mask;
		_adapterSpeed = adapterSpeed;
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	public String getMask()
	{
		return _mask;
	}

	public long getAdapterSpeed()
	{
		return _adapterSpeed;
	}

	/**
	 * Gets whether an address lies in the same subnet as this one (by the mask).
	 */
	public boolean isLocalAddress(String ipAddress)
	{
		java.net.InetAddress local = LocalNetwork.parseLiteral(_ipAddress);
		java.net.InetAddress other = LocalNetwork.parseLiteral(ipAddress);
		java.net.InetAddress mask = LocalNetwork.parseLiteral(_mask);
		if (local == null || other == null || mask == null)
		{
			return false;
		}
		byte[] l = local.getAddress();
		byte[] o = other.getAddress();
		byte[] m = mask.getAddress();
		if (l.length != o.length || l.length != m.length)
		{
			return false;
		}
		for (int i = 0; i < l.length; i++)
		{
			if ((l[i] & m[i]) != (o[i] & m[i]))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString()
	{
		return _mask == null ? _ipAddress : _ipAddress + "/" + _mask;
	}
}
