package fm.icelink;

/**
 * A (D)TLS protocol version as carried on the wire: major and minor version bytes
 * (DTLS 1.0 is 254.255, DTLS 1.2 is 254.253).
 */
class TLSProtocolVersion
{
    public static final TLSProtocolVersion DTLSv10 = new TLSProtocolVersion(0xFEFF, "DTLS 1.0");
    public static final TLSProtocolVersion DTLSv12 = new TLSProtocolVersion(0xFEFD, "DTLS 1.2");

    private int _version;
    private String _name;

    private TLSProtocolVersion(int version, String name)
    {
        _version = version;
        _name = name;
    }

    public int getMajorVersion()
    {
        return _version >> 8;
    }

    public int getMinorVersion()
    {
        return _version & 0xFF;
    }

    public int getFullVersion()
    {
        return _version;
    }

    public String toString()
    {
        return _name;
    }
}
