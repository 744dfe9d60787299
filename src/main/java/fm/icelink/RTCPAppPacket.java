/*
 * Holds an RTCP application-defined packet and converts it to and from the payload that follows
 * the common RTCP header. Deserialize reads the SSRC, the four-byte name and the remaining data
 * from the payload. Serialize writes them back, padding the data to a 32-bit boundary. The subtype
 * has no field of its own; it lives in the header's first-byte field.
 */
package fm.icelink;

/**
 * An RTCP application-defined packet (RFC 3550 section 6.7): a 5-bit subtype, the SSRC,
 * a four-character name and application data.
 */
public class RTCPAppPacket extends RTCPPacket
{
    private long _synchronizationSource;
    private String _name = "    ";
    private byte[] _data = new byte[0];

    public RTCPAppPacket()
    {
    }

    /**
     * The subtype is kept in the header's count field, so setting it changes that field.
     */
    public int getSubtype() { return super.getFirstByte(); }
    public void setSubtype(int value) { super.setFirstByte((byte)value); }

    public long getSynchronizationSource() { return _synchronizationSource; }
    public void setSynchronizationSource(long value) { _synchronizationSource = value; }

    /**
     * Gets the four ASCII characters naming the application.
     */
    public String getName() { return _name; }
    public void setName(String value) { _name = value; }

    public byte[] getData() { return _data; }
    public void setData(byte[] value) { _data = (value == null) ? new byte[0] : value; }

    protected void deserialize() throws Exception
    {
        byte[] payload = super.getPayload();
        // A payload under 8 bytes has no room for the SSRC and name, so every field keeps its
        // previous value.
        if (payload.length < 8)
        {
            return;
        }
        _synchronizationSource = RTPPacket.readInt(payload, 0);
        _name = new String(payload, 4, 4, "US-ASCII");
        _data = new byte[payload.length - 8];
        System.arraycopy(payload, 8, _data, 0, _data.length);
    }

    protected void serialize() throws Exception
    {
        // Data is rounded up to whole 32-bit words, so 5 data bytes take 8 and the last 3 are
        // zero.
        byte[] payload = new byte[8 + ((_data.length + 3) / 4) * 4];
        RTPPacket.writeInt(payload, 0, _synchronizationSource);
        // Pads with spaces and then cuts to four characters, so "ab" becomes "ab  " and a null
        // name becomes four spaces.
        byte[] name = ((_name == null ? "" : _name) + "    ").substring(0, 4).getBytes("US-ASCII");
        System.arraycopy(name, 0, payload, 4, 4);
        System.arraycopy(_data, 0, payload, 8, _data.length);
        super.setPayload(payload);
    }
}
