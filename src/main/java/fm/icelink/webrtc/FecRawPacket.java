/*
 * A whole RTP packet (header and payload) as bytes: a media packet unwrapped from RED or
 * recovered from FEC.
 */
package fm.icelink.webrtc;

public class FecRawPacket
{
    private byte[] _data;
    private int _length;

    public FecRawPacket(byte[] data, int length)
    {
        _data = data;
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
     * The RTP sequence number in the header.
     */
    public int getSequenceNumber()
    {
        return ((_data[2] & 0xFF) << 8) | (_data[3] & 0xFF);
    }
}
