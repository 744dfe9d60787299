package fm.icelink;

/**
 * SDP connection data (RFC 4566 section 5.7): "c=IN IP4|IP6 address".
 */
public class SDPConnectionData
{
    private String _networkType = "IN";
    private String _addressType;
    private String _connectionAddress;

    public SDPConnectionData(String connectionAddress)
    {
        update(connectionAddress);
    }

    public String getNetworkType()
    {
        return _networkType;
    }

    /**
     * Gets the address type, "IP4" or "IP6".
     */
    public String getAddressType()
    {
        return _addressType;
    }

    public String getConnectionAddress()
    {
        return _connectionAddress;
    }

    /**
     * Sets a new connection address, and the address type that goes with it.
     */
    public void update(String connectionAddress)
    {
        _connectionAddress = connectionAddress;
        _addressType = getAddressType(connectionAddress);
    }

    static String getAddressType(String address)
    {
        return (address != null && address.indexOf(':') >= 0) ? "IP6" : "IP4";
    }

    /**
     * Writes the value of the connection line, without its "c=" prefix.
     */
    public String toString()
    {
        return _networkType + " " + _addressType + " " + _connectionAddress;
    }

    /**
     * Parses the value of a connection line, with or without its "c=" prefix.
     */
    public static SDPConnectionData parse(String s) throws Exception
    {
        s = s.trim();
        if (s.startsWith("c="))
        {
            s = s.substring(2);
        }
        String[] parts = SDPAttribute.splitWhitespace(s);
        if (parts.length < 3)
        {
            throw new Exception("Invalid SDP connection line: " + s);
        }
        SDPConnectionData connectionData = new SDPConnectionData(parts[2]);
        connectionData._networkType = parts[0];
        connectionData._addressType = parts[1];
        return connectionData;
    }
}
