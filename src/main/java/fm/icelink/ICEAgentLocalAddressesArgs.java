package fm.icelink;

/**
 * Arguments that let a listener change the local addresses an ICE agent gathers from.
 */
class ICEAgentLocalAddressesArgs extends fm.Dynamic
{
	private ICELocalAddress[] _localAddresses;

	public ICEAgentLocalAddressesArgs()
	{
	}

	public ICELocalAddress[] getLocalAddresses()
	{
		return _localAddresses;
	}

	public void setLocalAddresses(ICELocalAddress[] value)
	{
		_localAddresses = value;
	}
}
