package fm.icelink;

/**
 * The content types of (D)TLS records (RFC 5246 section 6.2.1, RFC 6347).
 */
public class DTLSContentType
{
    public static int getChangeCipherSpec()
    {
        return 20;
    }

    public static int getAlert()
    {
        return 21;
    }

    public static int getHandshake()
    {
        return 22;
    }

    public static int getApplicationData()
    {
        return 23;
    }
}
