/*
 * Carries a TLSCertificate through a getter and setter; the field stays null until
 * setClientCertificate is called, and a null that is set is kept as is.
 */
package fm.icelink;

class TLSClientCertificateReceivedArgs
{
    public TLSCertificate getClientCertificate()
    {
        return _clientCertificate;
    }

    public void setClientCertificate(TLSCertificate value)
    {
        _clientCertificate = value;
    }
    private TLSCertificate _clientCertificate;

    public TLSClientCertificateReceivedArgs() { }
}
