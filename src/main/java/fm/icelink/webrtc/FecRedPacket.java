/*
 * An RTP packet in RED format (RFC 2198) being built: the RTP header, one primary block header
 * (F bit clear, block payload type) and the block data.
 */
package fm.icelink.webrtc;

public class FecRedPacket
{
    private byte[] _data;
    private int _length;

    public FecRedPacket(int length)
    {
        _data = new byte[length];
        _length = length;
    }

    public byte[] getData()
    {
        return _data;
    }

    public int getLength()
    {
        return _length;
    }

    /**
     * Copies the RTP header and replaces its payload type with the RED one, keeping the marker.
     */
    public void createHeader(byte[] rtpHeader, int headerLength, int redPayloadType, int blockPayloadType)
    {
        System.arraycopy(rtpHeader, 0, _data, 0, headerLength);
        _data[1] = (byte)((_data[1] & 0x80) | (redPayloadType & 0x7F));
        _data[headerLength] = (byte)(blockPayloadType & 0x7F);
    }

    public void setSequenceNumber(int sequenceNumber)
    {
        _data[2] = (byte)(sequenceNumber >> 8);
        _data[3] = (byte)sequenceNumber;
    }

    public void clearMarker()
    {
        _data[1] = (byte)(_data[1] & 0x7F);
    }

    public void assignPayload(byte[] payload, int payloadIndex, int offset, int length)
    {
        System.arraycopy(payload, payloadIndex, _data, offset, length);
    }
}
