/*
 * Models the RTCP port attribute as a port plus an optional address that can be changed after
 * creation. It builds the attribute value from them each time it is asked and can parse that value
 * back from text.
 */
package fm.icelink;

/**
 * The RTCP port attribute (RFC 3605): "rtcp:port [IN IP4 address]".
 */
public class SDPRtcpAttribute extends SDPAttribute
{
    private int _port;
    private String _connectionAddress;

    public SDPRtcpAttribute(int port, String connectionAddress)
    {
        super("rtcp", null);
        _port = port;
        _connectionAddress = connectionAddress;
    }

    public int getPort()
    {
        return _port;
    }

    public String getConnectionAddress()
    {
        return _connectionAddress;
    }

    /**
     * Updates the port and address, e.g. from the RTCP candidate.
     */
    public void update(int port, String connectionAddress)
    {
        _port = port;
        _connectionAddress = connectionAddress;
    }

    public String getValue()
    {
        // With no address the value is only the port, e.g. "9". Otherwise the port is followed by
        // "IN", the type from SDPConnectionData, and the address.
        if (_connectionAddress == null)
        {
            return String.valueOf(_port);
        }
        return _port + " IN " + SDPConnectionData.getAddressType(_connectionAddress) + " " + _connectionAddress;
    }

    static SDPRtcpAttribute fromValue(String value)
    {
        String[] parts = splitWhitespace(value);
        return new SDPRtcpAttribute(Integer.parseInt(parts[0]), parts.length >= 4 ? parts[3] : null);
    }
}
