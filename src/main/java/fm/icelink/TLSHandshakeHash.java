package fm.icelink;

/**
 * The running hash of the handshake messages of a TLS context (RFC 5246 section 7.4.9);
 * fork gives an independent copy that can be finished while this one keeps hashing.
 */
abstract class TLSHandshakeHash implements TLSDigest
{
    private TLSContext _context;

    protected TLSHandshakeHash(TLSContext context)
    {
        _context = context;
    }

    public TLSContext getContext()
    {
        return _context;
    }

    /**
     * Gets an independent copy of the hash state.
     */
    public abstract TLSHandshakeHash fork() throws Exception;

    /**
     * Settles the hash once the negotiated algorithm is known, returning the hash to use from then on.
     */
    public abstract TLSHandshakeHash commit() throws Exception;
}
