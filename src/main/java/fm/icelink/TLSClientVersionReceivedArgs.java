/*
 * Carries a TLSProtocolVersion through a getter and setter; it holds null until setClientVersion
 * is called.
 */
package fm.icelink;

class TLSClientVersionReceivedArgs
{
    public TLSProtocolVersion getClientVersion()
    {
        return _clientVersion;
    }

    public void setClientVersion(TLSProtocolVersion value)
    {
        _clientVersion = value;
    }
    private TLSProtocolVersion _clientVersion;

    public TLSClientVersionReceivedArgs() { }
}
