/*
 * Maps the TLS hash algorithm codes to Java MessageDigest names and wraps the resulting digest in
 * the TLSDigest interface the handshake code uses. createHash creates a fresh digest for a code,
 * while cloneHash copies the running state of an existing JavaDigest so that one copy can be
 * finished while the other keeps hashing.
 */
package fm.icelink;

import java.security.MessageDigest;

/**
 * Creates the digests of the TLS hash algorithm codes (RFC 5246 section 7.4.1.4.1):
 * 1 MD5, 2 SHA-1, 3 SHA-224, 4 SHA-256, 5 SHA-384, 6 SHA-512.
 */
class TLSProtocol
{
    public static TLSDigest createHash(int hashAlgorithm) throws Exception
    {
        return new JavaDigest(MessageDigest.getInstance(getJavaName(hashAlgorithm)));
    }

    /**
     * Creates a digest of the same algorithm whose state is a copy of another's.
     */
    public static TLSDigest cloneHash(int hashAlgorithm, TLSDigest hash) throws Exception
    {
        // The cast requires the hash to have come from this class; clone copies the digest's
        // state, and a MessageDigest that does not support cloning throws
        // CloneNotSupportedException.
        return new JavaDigest((MessageDigest)((JavaDigest)hash)._digest.clone());
    }

    private static String getJavaName(int hashAlgorithm) throws Exception
    {
        switch (hashAlgorithm)
        {
            case 1: return "MD5";
            case 2: return "SHA-1";
            case 3: return "SHA-224";
            case 4: return "SHA-256";
            case 5: return "SHA-384";
            case 6: return "SHA-512";
        }
        // Codes outside 1 to 6 fail here, before any digest is created.
        throw new Exception("Unknown hash algorithm " + hashAlgorithm + ".");
    }

    private static class JavaDigest implements TLSDigest
    {
        private MessageDigest _digest;

        JavaDigest(MessageDigest digest)
        {
            _digest = digest;
        }

        public String getAlgorithmName()
        {
            return _digest.getAlgorithm();
        }

        public int getDigestSize()
        {
            return _digest.getDigestLength();
        }

        public void update(byte input)
        {
            _digest.update(input);
        }

        public void update(byte[] input, int inOff, int len)
        {
            _digest.update(input, inOff, len);
        }

        public int doFinal(byte[] output, int outOff)
        {
            // digest() also resets the MessageDigest, which gives doFinal the reset its contract
            // promises; output needs room for getDigestSize bytes starting at outOff.
            byte[] hash = _digest.digest();
            System.arraycopy(hash, 0, output, outOff, hash.length);
            return hash.length;
        }

        public void reset()
        {
            _digest.reset();
        }
    }
}
