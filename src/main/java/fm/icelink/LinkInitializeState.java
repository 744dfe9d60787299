package fm.icelink;

/**
 * State carried through the DNS resolution of one server address while a link initializes.
 */
public class LinkInitializeState
{
    private String _host;
    private int _port;
    private int _index;
    private fm.SingleAction<Link> _complete;

    /**
     * Gets: The server host name or address.
     */
    public String getHost()
    {
        return _host;
    }

    /**
     * Sets: The server host name or address.
     */
    public void setHost(String value)
    {
        _host = value;
    }

    /**
     * Gets: The server port.
     */
    public int getPort()
    {
        return _port;
    }

    /**
     * Sets: The server port.
     */
    public void setPort(int value)
    {
        _port = value;
    }

    /**
     * Gets: The index of the server address.
     */
    public int getIndex()
    {
        return _index;
    }

    /**
     * Sets: The index of the server address.
     */
    public void setIndex(int value)
    {
        _index = value;
    }

    /**
     * Gets: Called with the link once resolution is done.
     */
    public fm.SingleAction<Link> getComplete()
    {
        return _complete;
    }

    /**
     * Sets: Called with the link once resolution is done.
     */
    public void setComplete(fm.SingleAction<Link> value)
    {
        _complete = value;
    }
}
