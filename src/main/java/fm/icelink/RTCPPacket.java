package fm.icelink;

import java.util.ArrayList;

/**
 * An RTCP packet (RFC 3550 section 6.4): a 4-byte common header (version 2, padding, a 5-bit
 * count or format field, the packet type and the length in 32-bit words minus one) and a payload.
 * Several packets may be stacked into one compound packet; parseBytes reads them all.
 */
public abstract class RTCPPacket
{
    private boolean _padding;
    private byte _firstByte;
    private int _payloadType;
    private byte[] _payload = new byte[0];

    protected RTCPPacket()
    {
    }

    /**
     * Gets the low 5 bits of the first header byte (the report/source count, or the feedback message type).
     */
    public byte getFirstByte()
    {
        return _firstByte;
    }

    public void setFirstByte(byte value)
    {
        _firstByte = (byte)(value & 0x1F);
    }

    public boolean getPadding()
    {
        return _padding;
    }

    public void setPadding(boolean value)
    {
        _padding = value;
    }

    /**
     * Gets the payload after the common header.
     */
    public byte[] getPayload()
    {
        return _payload;
    }

    public void setPayload(byte[] value)
    {
        _payload = (value == null) ? new byte[0] : value;
    }

    /**
     * Gets the RTCP packet type: SR 200, RR 201, SDES 202, BYE 203, APP 204, RTPFB 205, PSFB 206.
     */
    public int getPayloadType()
    {
        if (this instanceof RTCPSrPacket) return 200;
        if (this instanceof RTCPRrPacket) return 201;
        if (this instanceof RTCPSdesPacket) return 202;
        if (this instanceof RTCPByePacket) return 203;
        if (this instanceof RTCPAppPacket) return 204;
        if (this instanceof RTCPGenericNackPacket) return 205;
        if (this instanceof RTCPPsPacket) return 206;
        return _payloadType;
    }

    /**
     * Parses the payload and updates the current instance.
     */
    protected abstract void deserialize() throws Exception;

    /**
     * Updates the payload and first byte from the current state of the packet.
     */
    protected abstract void serialize() throws Exception;

    /**
     * Serializes this packet.
     */
    public byte[] getBytes() throws Exception
    {
        return RTCPPacket.getBytes(this);
    }

    public static byte[] getBytes(RTCPPacket packet) throws Exception
    {
        packet.serialize();
        byte[] payload = packet.getPayload();
        int paddedLength = ((payload.length + 3) / 4) * 4;
        byte[] bytes = new byte[4 + paddedLength];
        boolean padding = paddedLength != payload.length;
        bytes[0] = (byte)(0x80 | (padding ? 0x20 : 0) | (packet._firstByte & 0x1F));
        bytes[1] = (byte)packet.getPayloadType();
        RTPPacket.writeShort(bytes, 2, bytes.length / 4 - 1);
        System.arraycopy(payload, 0, bytes, 4, payload.length);
        if (padding)
        {
            bytes[bytes.length - 1] = (byte)(paddedLength - payload.length);
        }
        return bytes;
    }

    /**
     * Serializes a compound packet.
     */
    public static byte[] getBytesMultiple(RTCPPacket[] packets) throws Exception
    {
        java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
        if (packets != null)
        {
            for (RTCPPacket packet : packets)
            {
                byte[] bytes = packet.getBytes();
                stream.write(bytes, 0, bytes.length);
            }
        }
        return stream.toByteArray();
    }

    /**
     * Parses a compound packet, or returns null if the bytes do not start with a valid RTCP header.
     */
    public static RTCPPacket[] parseBytes(byte[] bytes) throws Exception
    {
        if (bytes == null)
        {
            return null;
        }
        ArrayList<RTCPPacket> packets = new ArrayList<RTCPPacket>();
        int offset = 0;
        while (offset + 4 <= bytes.length)
        {
            if (((bytes[offset] & 0xC0) >> 6) != 2)
            {
                break;
            }
            boolean padding = (bytes[offset] & 0x20) != 0;
            byte firstByte = (byte)(bytes[offset] & 0x1F);
            int payloadType = bytes[offset + 1] & 0xFF;
            int length = (RTPPacket.readShort(bytes, offset + 2) + 1) * 4;
            if (offset + length > bytes.length)
            {
                break;
            }
            int payloadLength = length - 4;
            if (padding && payloadLength > 0)
            {
                payloadLength -= bytes[offset + length - 1] & 0xFF;
                if (payloadLength < 0)
                {
                    break;
                }
            }
            byte[] payload = new byte[payloadLength];
            System.arraycopy(bytes, offset + 4, payload, 0, payloadLength);

            RTCPPacket packet = createPacket(payloadType, firstByte);
            packet._padding = padding;
            packet._firstByte = firstByte;
            packet._payloadType = payloadType;
            packet._payload = payload;
            packet.deserialize();
            packets.add(packet);
            offset += length;
        }
        if (packets.size() == 0)
        {
            return null;
        }
        return packets.toArray(new RTCPPacket[0]);
    }

    private static RTCPPacket createPacket(int payloadType, byte firstByte)
    {
        RTCPPacket packet = null;
        switch (payloadType)
        {
            case 200:
                packet = new RTCPSrPacket();
                break;
            case 201:
                packet = new RTCPRrPacket();
                break;
            case 202:
                packet = new RTCPSdesPacket();
                break;
            case 203:
                packet = new RTCPByePacket();
                break;
            case 204:
                packet = new RTCPAppPacket();
                break;
            case 205:
                if (firstByte == RTCPGenericNackPacket.getFeedbackMessageTypeByte())
                {
                    packet = new RTCPGenericNackPacket();
                }
                break;
            case 206:
                packet = RTCPPsPacket.createPacket(firstByte);
                break;
        }
        return (packet == null) ? new RTCPUnknownPacket() : packet;
    }
}
