package fm.icelink;

/**
 * A message digest as the TLS handshake uses it: bytes go in, the hash comes out into a buffer.
 */
interface TLSDigest
{
    String getAlgorithmName();

    int getDigestSize();

    void update(byte input);

    void update(byte[] input, int inOff, int len);

    /**
     * Writes the hash at outOff, resets the digest and returns the number of bytes written.
     */
    int doFinal(byte[] output, int outOff);

    void reset();
}
