/*
 * Holds a certificate fingerprint as a hash function name and fingerprint text; getValue joins
 * them with one space and fromValue reads them from the first two whitespace tokens.
 */
package fm.icelink;

/**
 * The certificate fingerprint attribute (RFC 8122 / RFC 4572 section 5):
 * "fingerprint:hash-function fingerprint", e.g. "fingerprint:sha-256 AB:CD:...".
 */
public class SDPFingerprintAttribute extends SDPAttribute
{
    private String _hashFunction;
    private String _fingerprint;

    public SDPFingerprintAttribute(String hashFunction, String fingerprint)
    {
        super("fingerprint", null);
        _hashFunction = hashFunction;
        _fingerprint = fingerprint;
    }

    public String getHashFunction()
    {
        return _hashFunction;
    }

    public String getFingerprint()
    {
        return _fingerprint;
    }

    public String getValue()
    {
        return _hashFunction + " " + _fingerprint;
    }

    static SDPFingerprintAttribute fromValue(String value) throws Exception
    {
        String[] parts = splitWhitespace(value);
        if (parts.length < 2)
        {
            throw new Exception("Invalid SDP fingerprint attribute: " + value);
        }
        // The hash name is lower-cased, so "SHA-256" is stored as "sha-256"; the fingerprint keeps
        // its case, and tokens after the second are dropped.
        return new SDPFingerprintAttribute(parts[0].toLowerCase(), parts[1]);
    }
}
