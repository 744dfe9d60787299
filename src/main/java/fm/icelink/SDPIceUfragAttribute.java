package fm.icelink;

/**
 * The ICE username fragment attribute (RFC 5245 section 15.4): "ice-ufrag:ufrag".
 */
public class SDPIceUfragAttribute extends SDPAttribute
{
    static final String IceChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final java.security.SecureRandom _random = new java.security.SecureRandom();

    private String _ufrag;

    public SDPIceUfragAttribute(String ufrag)
    {
        super("ice-ufrag", null);
        _ufrag = ufrag;
    }

    public String getUfrag()
    {
        return _ufrag;
    }

    public String getValue()
    {
        return _ufrag;
    }

    /**
     * Generates a random username fragment of ICE characters (at least 24 bits of randomness).
     */
    public static String generateUfrag()
    {
        return generate(16);
    }

    static String generate(int length)
    {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            // letters and digits only, so that the value is also safe as a CNAME
            sb.append(IceChars.charAt(_random.nextInt(62)));
        }
        return sb.toString();
    }
}
