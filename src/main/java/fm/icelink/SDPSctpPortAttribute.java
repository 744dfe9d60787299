/*
 * Holds one SCTP port number and renders it unchanged in decimal as the attribute value, e.g. 5000
 * gives "5000".
 */
package fm.icelink;

/**
 * The SCTP port attribute (RFC 8841 section 5): "sctp-port:port".
 */
public class SDPSctpPortAttribute extends SDPAttribute
{
    private int _port;

    public SDPSctpPortAttribute(int port)
    {
        super("sctp-port", null);
        _port = port;
    }

    public int getPort()
    {
        return _port;
    }

    public String getValue()
    {
        return String.valueOf(_port);
    }
}
