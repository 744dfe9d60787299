package fm.icelink;

/**
 * The SRTP crypto suites of the SDP crypto attribute (RFC 4568 section 6.2).
 */
public class SDPCryptoSuite
{
    public static String getAESCM128HMACSHA180()
    {
        return "AES_CM_128_HMAC_SHA1_80";
    }

    public static String getAESCM128HMACSHA132()
    {
        return "AES_CM_128_HMAC_SHA1_32";
    }

    public static String getNULLHMACSHA180()
    {
        return "NULL_HMAC_SHA1_80";
    }

    public static String getNULLHMACSHA132()
    {
        return "NULL_HMAC_SHA1_32";
    }

    /**
     * Gets the encryption mode of a crypto suite, or null if the suite is not known.
     */
    public static EncryptionMode getEncryptionMode(String cryptoSuite)
    {
        if (getAESCM128HMACSHA180().equals(cryptoSuite))
        {
            return EncryptionMode.Default;
        }
        if (getAESCM128HMACSHA132().equals(cryptoSuite))
        {
            return EncryptionMode.Aes128Weak;
        }
        if (getNULLHMACSHA180().equals(cryptoSuite))
        {
            return EncryptionMode.NullStrong;
        }
        if (getNULLHMACSHA132().equals(cryptoSuite))
        {
            return EncryptionMode.NullWeak;
        }
        return null;
    }

    /**
     * Gets the crypto suite of an encryption mode, or null for EncryptionMode.Null.
     */
    public static String getCryptoSuite(EncryptionMode mode)
    {
        if (mode == EncryptionMode.Default)
        {
            return getAESCM128HMACSHA180();
        }
        if (mode == EncryptionMode.Aes128Weak)
        {
            return getAESCM128HMACSHA132();
        }
        if (mode == EncryptionMode.NullStrong)
        {
            return getNULLHMACSHA180();
        }
        if (mode == EncryptionMode.NullWeak)
        {
            return getNULLHMACSHA132();
        }
        return null;
    }
}
