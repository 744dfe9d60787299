package fm.icelink;

/**
 * An RTCP feedback packet (RFC 4585 section 6.1): the feedback message type in the count field,
 * the packet sender SSRC, the media source SSRC and the feedback control information (FCI).
 */
public abstract class RTCPFeedbackPacket extends RTCPPacket
{
    private long _packetSenderSynchronizationSource;
    private long _mediaSourceSynchronizationSource;
    private byte[] _fciPayload = new byte[0];

    /**
     * Initializes a new feedback packet.
     * @param feedbackMessageType The feedback message type (FMT).
     */
    public RTCPFeedbackPacket(byte feedbackMessageType)
    {
        super.setFirstByte(feedbackMessageType);
    }

    /**
     * Gets the feedback message type (FMT).
     */
    public byte getFeedbackMessageType()
    {
        return super.getFirstByte();
    }

    public long getPacketSenderSynchronizationSource() { return _packetSenderSynchronizationSource; }
    public void setPacketSenderSynchronizationSource(long value) { _packetSenderSynchronizationSource = value; }

    public long getMediaSourceSynchronizationSource() { return _mediaSourceSynchronizationSource; }
    public void setMediaSourceSynchronizationSource(long value) { _mediaSourceSynchronizationSource = value; }

    /**
     * Gets the feedback control information.
     */
    public byte[] getFCIPayload() { return _fciPayload; }
    public void setFCIPayload(byte[] value) { _fciPayload = (value == null) ? new byte[0] : value; }

    /**
     * Parses the FCI payload and updates the current instance.
     */
    protected abstract void deserializeFCI() throws Exception;

    /**
     * Updates the FCI payload from the current state of the packet.
     */
    protected abstract void serializeFCI() throws Exception;

    protected void deserialize() throws Exception
    {
        byte[] payload = super.getPayload();
        if (payload.length < 8)
        {
            return;
        }
        _packetSenderSynchronizationSource = RTPPacket.readInt(payload, 0);
        _mediaSourceSynchronizationSource = RTPPacket.readInt(payload, 4);
        _fciPayload = new byte[payload.length - 8];
        System.arraycopy(payload, 8, _fciPayload, 0, _fciPayload.length);
        deserializeFCI();
    }

    protected void serialize() throws Exception
    {
        serializeFCI();
        byte[] payload = new byte[8 + _fciPayload.length];
        RTPPacket.writeInt(payload, 0, _packetSenderSynchronizationSource);
        RTPPacket.writeInt(payload, 4, _mediaSourceSynchronizationSource);
        System.arraycopy(_fciPayload, 0, payload, 8, _fciPayload.length);
        super.setPayload(payload);
    }
}
