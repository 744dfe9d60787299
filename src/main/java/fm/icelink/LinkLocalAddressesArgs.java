package fm.icelink;

/**
 * Arguments for a link local addresses event: a handler may change the local IP addresses
 * the link gathers candidates on.
 */
public class LinkLocalAddressesArgs extends BaseLinkArgs
{
    private String[] _localAddresses;

    public LinkLocalAddressesArgs(String[] localAddresses)
    {
        _localAddresses = localAddresses;
    }

    /**
     * Gets the local IP addresses.
     */
    public String[] getLocalAddresses()
    {
        return _localAddresses;
    }

    /**
     * Sets the local IP addresses.
     */
    public void setLocalAddresses(String[] value)
    {
        _localAddresses = value;
    }
}
