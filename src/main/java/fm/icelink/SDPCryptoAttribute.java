/*
 * Holds one SDES crypto line: tag, crypto suite, SRTP master key and salt, the text after the key
 * in the inline key parameters, and any session parameters. fromValue base64-decodes the key-salt
 * and splits it into key and salt. getValue joins them again, encodes them and re-appends the kept
 * text, so lifetime and MKI parts pass through unchanged. setKeySalt stores the arrays it is
 * given.
 */
package fm.icelink;

/**
 * The SDES crypto attribute (RFC 4568 section 9.1):
 * "crypto:tag crypto-suite inline:base64(key||salt)[|lifetime][|mki:length] [session-params]".
 */
public class SDPCryptoAttribute extends SDPAttribute
{
    private int _tag;
    private String _cryptoSuite;
    private byte[] _key;
    private byte[] _salt;
    private String _keyParamsTail;
    private String _sessionParams;

    public SDPCryptoAttribute(int tag, String cryptoSuite)
    {
        super("crypto", null);
        _tag = tag;
        _cryptoSuite = cryptoSuite;
    }

    public int getTag()
    {
        return _tag;
    }

    public void setTag(int value)
    {
        _tag = value;
    }

    public String getCryptoSuite()
    {
        return _cryptoSuite;
    }

    /**
     * Gets the SRTP master key.
     */
    public byte[] getKey()
    {
        return _key;
    }

    /**
     * Gets the SRTP master salt.
     */
    public byte[] getSalt()
    {
        return _salt;
    }

    /**
     * Sets the SRTP master key and salt; returns this attribute.
     */
    public SDPCryptoAttribute setKeySalt(byte[] key, byte[] salt)
    {
        _key = key;
        _salt = salt;
        return this;
    }

    public String getValue()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(_tag).append(' ').append(_cryptoSuite);
        // With no key, neither the inline part nor the kept tail is written, and the salt is
        // ignored.
        if (_key != null)
        {
            // A null salt counts as length 0, so only the key is encoded.
            int saltLength = (_salt == null) ? 0 : _salt.length;
            byte[] keySalt = new byte[_key.length + saltLength];
            System.arraycopy(_key, 0, keySalt, 0, _key.length);
            if (saltLength > 0)
            {
                System.arraycopy(_salt, 0, keySalt, _key.length, saltLength);
            }
            sb.append(" inline:").append(java.util.Base64.getEncoder().encodeToString(keySalt));
            if (_keyParamsTail != null)
            {
                sb.append(_keyParamsTail);
            }
        }
        if (_sessionParams != null)
        {
            sb.append(' ').append(_sessionParams);
        }
        return sb.toString();
    }

    static SDPCryptoAttribute fromValue(String value) throws Exception
    {
        String[] parts = splitWhitespace(value);
        if (parts.length < 3 || !parts[2].startsWith("inline:"))
        {
            throw new Exception("Invalid SDP crypto attribute: " + value);
        }
        SDPCryptoAttribute attribute = new SDPCryptoAttribute(Integer.parseInt(parts[0]), parts[1]);
        String keyParams = parts[2].substring("inline:".length());
        // Only the first '|' splits; the tail keeps its leading '|' so getValue can append it as
        // is. For "inline:K|2^20|1:4" the base64 part is "K" and the tail "|2^20|1:4".
        int bar = keyParams.indexOf('|');
        String keySaltBase64 = (bar < 0) ? keyParams : keyParams.substring(0, bar);
        if (bar >= 0)
        {
            attribute._keyParamsTail = keyParams.substring(bar);
        }
        byte[] keySalt = java.util.Base64.getDecoder().decode(keySaltBase64);
        // SRTP AES-128 and NULL suites use a 128-bit key and a 112-bit salt.
        int keyLength = Math.min(16, keySalt.length);
        // The first min(16, length) bytes become the key and the rest the salt: 30 decoded bytes
        // give a 16-byte key and a 14-byte salt; 10 bytes give a 10-byte key and an empty salt.
        byte[] key = new byte[keyLength];
        byte[] salt = new byte[keySalt.length - keyLength];
        System.arraycopy(keySalt, 0, key, 0, keyLength);
        System.arraycopy(keySalt, keyLength, salt, 0, salt.length);
        attribute.setKeySalt(key, salt);
        // Tokens after the key parameters are rejoined with single spaces, and getValue writes
        // them back after one space.
        if (parts.length > 3)
        {
            StringBuilder sessionParams = new StringBuilder();
            for (int i = 3; i < parts.length; i++)
            {
                if (i > 3)
                {
                    sessionParams.append(' ');
                }
                sessionParams.append(parts[i]);
            }
            attribute._sessionParams = sessionParams.toString();
        }
        return attribute;
    }
}
