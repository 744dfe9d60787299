/*
 * Holds an outgoing payload and its SCTP payload protocol identifier, queued by
 * ReliableDataManager while a channel is closed and sent with that identifier later.
 */
package fm.icelink.webrtc;

class ReliableMessage
{
    private long _ppi;
    public long getPPI()
    {
        return _ppi;
    }

    public void setPPI(long value)
    {
        _ppi = value;
    }

    private byte[] _payload;
    public byte[] getPayload()
    {
        return _payload;
    }

    public void setPayload(byte[] value)
    {
        _payload = value;
    }

    public ReliableMessage(long ppi, byte[] payload)
    {
        setPPI(ppi);
        setPayload(payload);
    }

}
