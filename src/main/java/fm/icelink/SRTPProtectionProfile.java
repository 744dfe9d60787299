package fm.icelink;

/**
 * The SRTP protection profiles of the DTLS use_srtp extension (RFC 5764 section 4.1.2).
 */
public class SRTPProtectionProfile
{
    public static int getSRTP_AES128_CM_HMAC_SHA1_80()
    {
        return 0x0001;
    }

    public static int getSRTP_AES128_CM_HMAC_SHA1_32()
    {
        return 0x0002;
    }

    public static int getSRTP_NULL_HMAC_SHA1_80()
    {
        return 0x0005;
    }

    public static int getSRTP_NULL_HMAC_SHA1_32()
    {
        return 0x0006;
    }
}
