/*
 * Runs an MD5 and a SHA-1 digest side by side over the same handshake bytes and emits both results
 * back to back as one hash. Every update, doFinal and reset goes to both digests in the same
 * order, so they always cover identical input.
 */
package fm.icelink;

class TLSCombinedHash extends TLSHandshakeHash
{
    TLSDigest _md5;
    TLSDigest _sha1;

    public TLSCombinedHash(
        TLSContext context)
        throws Exception
    {
        super(context);

        // 1 = MD5, 2 = SHA-1
        _md5 = TLSProtocol.createHash(1);
        _sha1 = TLSProtocol.createHash(2);
    }

    public TLSCombinedHash(
        TLSContext     context,
        TLSCombinedHash t)
        throws Exception
    {
        super(context);

        _md5 = TLSProtocol.cloneHash(1, t._md5);
        _sha1 = TLSProtocol.cloneHash(2, t._sha1);
    }

    @Override
    public TLSHandshakeHash fork()
        throws Exception
    {
        // The copy constructor takes digests from cloneHash, so the fork can be finished while
        // this object keeps hashing.
        return new TLSCombinedHash(super.getContext(), this);
    }

    @Override
    public void update(byte input)
    {
        _md5.update(input);
        _sha1.update(input);
    }

    @Override
    public void update(byte[] input, int inOff, int len)
    {
        _md5.update(input, inOff, len);
        _sha1.update(input, inOff, len);
    }

    @Override
    public int doFinal(byte[] output, int outOff)
    {
        int i1 = _md5.doFinal(output, outOff);
        // SHA-1 writes right after MD5's bytes: MD5 gives 16 bytes and SHA-1 gives 20, so output
        // needs 36 bytes free from outOff, and 36 is returned.
        int i2 = _sha1.doFinal(output, outOff + i1);
        return i1 + i2;
    }

    @Override
    public void reset()
    {
        _md5.reset();
        _sha1.reset();
    }

    @Override
    public String getAlgorithmName()
    {
        return fm.StringExtensions.concat(_md5.getAlgorithmName() , " and " , _sha1.getAlgorithmName());
    }

    @Override
    public int getDigestSize()
    {
        return _md5.getDigestSize() + _sha1.getDigestSize();
    }

    @Override
    public TLSHandshakeHash commit()
    {
        // Returns this object unchanged, so callers keep using the same combined hash.
        return this;
    }
}
