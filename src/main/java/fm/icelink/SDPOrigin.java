package fm.icelink;

/**
 * The SDP origin (RFC 4566 section 5.2):
 * "o=username sess-id sess-version nettype addrtype unicast-address".
 */
public class SDPOrigin
{
    private String _username = "-";
    private String _sessionId;
    private String _sessionVersion;
    private String _networkType = "IN";
    private String _addressType;
    private String _unicastAddress;

    /**
     * Creates an origin with a new random session id (a 63-bit number, RFC 3264 section 5) and version 0.
     */
    public SDPOrigin(String unicastAddress)
    {
        long sessionId = new java.security.SecureRandom().nextLong() & Long.MAX_VALUE;
        _sessionId = String.valueOf(sessionId);
        _sessionVersion = "0";
        _unicastAddress = unicastAddress;
        _addressType = SDPConnectionData.getAddressType(unicastAddress);
    }

    public String getUsername()
    {
        return _username;
    }

    public String getSessionId()
    {
        return _sessionId;
    }

    public String getSessionVersion()
    {
        return _sessionVersion;
    }

    public String getNetworkType()
    {
        return _networkType;
    }

    public String getAddressType()
    {
        return _addressType;
    }

    public String getUnicastAddress()
    {
        return _unicastAddress;
    }

    /**
     * Writes the value of the origin line, without its "o=" prefix.
     */
    public String toString()
    {
        return _username + " " + _sessionId + " " + _sessionVersion + " " + _networkType + " " + _addressType + " " + _unicastAddress;
    }

    /**
     * Parses the value of an origin line, with or without its "o=" prefix.
     */
    public static SDPOrigin parse(String s) throws Exception
    {
        s = s.trim();
        if (s.startsWith("o="))
        {
            s = s.substring(2);
        }
        String[] parts = SDPAttribute.splitWhitespace(s);
        if (parts.length < 6)
        {
            throw new Exception("Invalid SDP origin line: " + s);
        }
        SDPOrigin origin = new SDPOrigin(parts[5]);
        origin._username = parts[0];
        origin._sessionId = parts[1];
        origin._sessionVersion = parts[2];
        origin._networkType = parts[3];
        origin._addressType = parts[4];
        return origin;
    }
}
