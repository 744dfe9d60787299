/*
 * Marks a TLSContext as the client side: isServer always returns false, and both constructors pass
 * their arguments straight to TLSContext unchanged.
 */
package fm.icelink;

class TLSClientContext extends TLSContext
{
    @Override
    public boolean isServer()
    {
        return false;
    }

    public TLSClientContext(TLSSecurityParameters securityParameters)
    {
        super(securityParameters);
    }

    public TLSClientContext(TLSSecurityParameters securityParameters, Certificate certificate)
    {
        super(securityParameters, certificate);
    }
}
