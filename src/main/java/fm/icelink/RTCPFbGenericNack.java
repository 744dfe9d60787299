package fm.icelink;

/**
 * One generic NACK entry (RFC 4585 section 6.2.1): a packet ID (PID) and a 16-bit bitmask of
 * following lost packets (BLP), where bit i-1 means PID+i is lost. The receiver of the NACK
 * records which of the lost packets it handled (resent).
 */
public class RTCPFbGenericNack
{
    private int _packetId;
    private int _bitmaskOfLostPackets;
    private boolean[] _handled = new boolean[17];

    public RTCPFbGenericNack()
    {
    }

    public int getPacketId() { return _packetId; }
    public void setPacketId(int value) { _packetId = value & 0xFFFF; }

    public int getBitmaskOfLostPackets() { return _bitmaskOfLostPackets; }
    public void setBitmaskOfLostPackets(int value) { _bitmaskOfLostPackets = value & 0xFFFF; }

    /**
     * Gets whether packet PID+plus (plus from 1 to 16) is reported lost.
     */
    public boolean getLostPacketIdPlus(int plus)
    {
        return (_bitmaskOfLostPackets & (1 << (plus - 1))) != 0;
    }

    public void setLostPacketIdPlus(int plus, boolean lost)
    {
        if (lost)
        {
            _bitmaskOfLostPackets |= (1 << (plus - 1));
        }
        else
        {
            _bitmaskOfLostPackets &= ~(1 << (plus - 1));
        }
    }

    /**
     * Gets whether packet PID+plus (plus from 0 to 16) was handled.
     */
    public boolean getLostPacketIdPlusHandled(int plus)
    {
        return _handled[plus];
    }

    public void setLostPacketIdPlusHandled(int plus, boolean handled)
    {
        _handled[plus] = handled;
    }

    public byte[] getBytes()
    {
        byte[] bytes = new byte[4];
        RTPPacket.writeShort(bytes, 0, _packetId);
        RTPPacket.writeShort(bytes, 2, _bitmaskOfLostPackets);
        return bytes;
    }

    public static RTCPFbGenericNack parseBytes(byte[] bytes, int offset)
    {
        if (bytes == null || bytes.length < offset + 4)
        {
            return null;
        }
        RTCPFbGenericNack nack = new RTCPFbGenericNack();
        nack._packetId = RTPPacket.readShort(bytes, offset);
        nack._bitmaskOfLostPackets = RTPPacket.readShort(bytes, offset + 2);
        return nack;
    }
}
