package fm.icelink;

/**
 * The state one side of a TLS connection shares between its handshake steps: the security
 * parameters and the local certificate.
 */
abstract class TLSContext
{
    private TLSSecurityParameters _securityParameters;
    private Certificate _certificate;

    protected TLSContext(TLSSecurityParameters securityParameters)
    {
        this(securityParameters, null);
    }

    protected TLSContext(TLSSecurityParameters securityParameters, Certificate certificate)
    {
        _securityParameters = securityParameters;
        _certificate = certificate;
    }

    /**
     * Gets whether this is the server side.
     */
    public abstract boolean isServer();

    public TLSSecurityParameters getSecurityParameters()
    {
        return _securityParameters;
    }

    public Certificate getCertificate()
    {
        return _certificate;
    }
}
