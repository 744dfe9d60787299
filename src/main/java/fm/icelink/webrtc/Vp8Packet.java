/*
 * One RTP payload of VP8 (RFC 7741, section 4.2): the payload descriptor and a fragment of the
 * frame. Only the mandatory first octet is written (X=0, N=0, partition index 0), with S set on
 * the packet that starts the frame; parsing skips the optional extension fields. A frame is
 * split into packets of at most 1049 bytes of frame data, sized evenly.
 */
package fm.icelink.webrtc;

import fm.MathAssistant;

class Vp8Packet
{
    public static int _maxPacketSize = 1050;

    private boolean _extendedControlBitsPresent;
    private boolean _nonReferenceFrame;
    private boolean _startOfPartition;
    private int _partitionId;
    private byte[] _payload;

    public boolean getExtendedControlBitsPresent()
    {
        return _extendedControlBitsPresent;
    }

    public boolean getNonReferenceFrame()
    {
        return _nonReferenceFrame;
    }

    public boolean getStartOfPartition()
    {
        return _startOfPartition;
    }
    public void setStartOfPartition(boolean value)
    {
        _startOfPartition = value;
    }

    public int getPartitionId()
    {
        return _partitionId;
    }

    public byte[] getPayload()
    {
        return _payload;
    }
    public void setPayload(byte[] value)
    {
        _payload = value;
    }

    public static Vp8Packet[] packetize(byte[] encodedData)
    {
        int maxPayload = _maxPacketSize - 1;
        int count = (int)MathAssistant.ceil((double)encodedData.length / maxPayload);
        if (count == 0)
        {
            count = 1;
        }
        int baseSize = encodedData.length / count;
        int remainder = encodedData.length % count;
        Vp8Packet[] packets = new Vp8Packet[count];
        int offset = 0;
        for (int i = 0; i < count; i++)
        {
            int size = baseSize + (i < remainder ? 1 : 0);
            byte[] payload = new byte[size];
            System.arraycopy(encodedData, offset, payload, 0, size);
            offset += size;
            Vp8Packet packet = new Vp8Packet();
            packet.setStartOfPartition(i == 0);
            packet.setPayload(payload);
            packets[i] = packet;
        }
        return packets;
    }

    public static byte[] getBytes(Vp8Packet packet)
    {
        byte[] payload = packet.getPayload();
        byte[] bytes = new byte[1 + payload.length];
        bytes[0] = (byte)((packet.getStartOfPartition() ? 0x10 : 0x00) | (packet.getPartitionId() & 0x07));
        System.arraycopy(payload, 0, bytes, 1, payload.length);
        return bytes;
    }

    public byte[] getBytes()
    {
        return getBytes(this);
    }

    /**
     * Reads the descriptor, skipping the X octet and any PictureID, TL0PICIDX, TID/KEYIDX octets
     * it announces. Returns null when the bytes end inside the descriptor.
     */
    public static Vp8Packet parseBytes(byte[] bytes)
    {
        if (bytes == null || bytes.length < 1)
        {
            return null;
        }
        Vp8Packet packet = new Vp8Packet();
        int first = bytes[0] & 0xFF;
        packet._extendedControlBitsPresent = (first & 0x80) != 0;
        packet._nonReferenceFrame = (first & 0x20) != 0;
        packet._startOfPartition = (first & 0x10) != 0;
        packet._partitionId = first & 0x07;
        int index = 1;
        if (packet._extendedControlBitsPresent)
        {
            if (bytes.length < 2)
            {
                return null;
            }
            int x = bytes[1] & 0xFF;
            index = 2;
            if ((x & 0x80) != 0) // I: PictureID, 7 or 15 bits
            {
                if (index >= bytes.length)
                {
                    return null;
                }
                index += ((bytes[index] & 0x80) != 0) ? 2 : 1;
            }
            if ((x & 0x40) != 0) // L: TL0PICIDX
            {
                index += 1;
            }
            if ((x & 0x30) != 0) // T or K: TID/Y/KEYIDX
            {
                index += 1;
            }
        }
        if (index > bytes.length)
        {
            return null;
        }
        byte[] payload = new byte[bytes.length - index];
        System.arraycopy(bytes, index, payload, 0, payload.length);
        packet._payload = payload;
        return packet;
    }
}
