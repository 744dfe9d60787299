/*
 * Holds an RTCP goodbye packet and converts it to and from its payload. The header's first-byte
 * field gives the number of 32-bit source identifiers at the start of the payload. An optional
 * length-prefixed UTF-8 reason follows them, padded to a 32-bit boundary.
 */
package fm.icelink;

/**
 * An RTCP goodbye packet (RFC 3550 section 6.6): the SSRC/CSRC identifiers that leave and an
 * optional reason.
 */
public class RTCPByePacket extends RTCPPacket
{
    private long[] _synchronizationAndContributingSources = new long[0];
    private String _reasonForLeaving;

    public RTCPByePacket()
    {
    }

    public RTCPByePacket(long[] synchronizationAndContributingSources)
    {
        setSynchronizationAndContributingSources(synchronizationAndContributingSources);
    }

    public long[] getSynchronizationAndContributingSources() { return _synchronizationAndContributingSources; }
    public void setSynchronizationAndContributingSources(long[] value) { _synchronizationAndContributingSources = (value == null) ? new long[0] : value; }

    public String getReasonForLeaving() { return _reasonForLeaving; }
    public void setReasonForLeaving(String value) { _reasonForLeaving = value; }

    protected void deserialize() throws Exception
    {
        byte[] payload = super.getPayload();
        // The count comes from the header and is capped at the number of whole words the payload
        // holds, so a short payload cannot be overrun.
        int count = super.getFirstByte();
        count = Math.min(count, payload.length / 4);
        _synchronizationAndContributingSources = new long[count];
        for (int i = 0; i < count; i++)
        {
            _synchronizationAndContributingSources[i] = RTPPacket.readInt(payload, i * 4);
        }
        int offset = count * 4;
        // Any bytes left after the identifiers are read as the reason: one length byte, then that
        // many UTF-8 bytes.
        if (offset < payload.length)
        {
            // The length byte is capped at the bytes actually left after it.
            int length = Math.min(payload[offset] & 0xFF, payload.length - offset - 1);
            _reasonForLeaving = new String(payload, offset + 1, length, "UTF-8");
        }
    }

    protected void serialize() throws Exception
    {
        // The count field has only 5 bits, so at most 31 identifiers are written and any others
        // are dropped.
        int count = Math.min(_synchronizationAndContributingSources.length, 31);
        super.setFirstByte((byte)count);
        byte[] reason = (_reasonForLeaving == null) ? new byte[0] : _reasonForLeaving.getBytes("UTF-8");
        int reasonLength = Math.min(reason.length, 255);
        // With 2 identifiers and reason "bye": 8 + ((1 + 3 + 3) / 4) * 4 = 12 bytes. A null reason
        // adds nothing, while an empty reason still adds one zero-padded word.
        int length = count * 4 + (_reasonForLeaving == null ? 0 : ((1 + reasonLength + 3) / 4) * 4);
        byte[] payload = new byte[length];
        for (int i = 0; i < count; i++)
        {
            RTPPacket.writeInt(payload, i * 4, _synchronizationAndContributingSources[i]);
        }
        if (_reasonForLeaving != null)
        {
            payload[count * 4] = (byte)reasonLength;
            System.arraycopy(reason, 0, payload, count * 4 + 1, reasonLength);
        }
        super.setPayload(payload);
    }
}
