package fm.icelink;

/**
 * The connection setup attribute (RFC 4145 section 4, used for DTLS roles by RFC 5763):
 * "setup:active|passive|actpass|holdconn".
 */
public class SDPSetupAttribute extends SDPAttribute
{
    private String _setup;

    public SDPSetupAttribute(String setup)
    {
        super("setup", null);
        _setup = setup;
    }

    public String getSetup()
    {
        return _setup;
    }

    public String getValue()
    {
        return _setup;
    }
}
