package fm.icelink;

/**
 * The ICE password attribute (RFC 5245 section 15.4): "ice-pwd:password".
 */
public class SDPIcePasswordAttribute extends SDPAttribute
{
    private String _password;

    public SDPIcePasswordAttribute(String password)
    {
        super("ice-pwd", null);
        _password = password;
    }

    public String getPassword()
    {
        return _password;
    }

    public String getValue()
    {
        return _password;
    }

    /**
     * Generates a random password (at least 128 bits of randomness) to go with a username fragment.
     */
    public static String generatePassword(String ufrag)
    {
        return SDPIceUfragAttribute.generate(24);
    }
}
