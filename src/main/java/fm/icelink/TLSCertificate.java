package fm.icelink;

/**
 * An X.509 certificate as carried in a (D)TLS handshake: its DER encoding, and the fingerprints
 * that SDP uses to pin it (RFC 8122 section 5: uppercase hex bytes joined by colons).
 */
public class TLSCertificate
{
    private byte[] _der;

    public TLSCertificate(byte[] der)
    {
        _der = der;
    }

    /**
     * Gets the DER encoding of the certificate.
     */
    public byte[] getBytes()
    {
        return _der;
    }

    /**
     * Gets the SHA-256 fingerprint, e.g. "AB:CD:...".
     */
    public String getSha256FingerprintString()
    {
        return getFingerprintString("sha-256");
    }

    /**
     * Gets the SHA-1 fingerprint, e.g. "AB:CD:...".
     */
    public String getSha1FingerprintString()
    {
        return getFingerprintString("sha-1");
    }

    /**
     * Gets the fingerprint for an SDP hash function name (sha-1, sha-224, sha-256, sha-384, sha-512, md5).
     */
    public String getFingerprintString(String hashFunction)
    {
        return getFingerprintString(hashFunction, _der);
    }

    static String getFingerprintString(String hashFunction, byte[] der)
    {
        try
        {
            String algorithm = hashFunction.toUpperCase();
            if (algorithm.equals("MD5"))
            {
                algorithm = "MD5";
            }
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance(algorithm);
            byte[] hash = digest.digest(der);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hash.length; i++)
            {
                if (i > 0)
                {
                    sb.append(':');
                }
                sb.append(String.format("%02X", hash[i] & 0xFF));
            }
            return sb.toString();
        }
        catch (java.security.NoSuchAlgorithmException ex)
        {
            return null;
        }
    }
}
