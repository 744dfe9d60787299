/*
 * Models one fragment of a JPEG frame. An 8-byte header (type-specific, 24-bit fragment offset,
 * type, Q, width/8, height/8) is followed by the payload bytes. packetize splits an encoded frame
 * into fragments of at most 1049 payload bytes with rising offsets; getBytes serializes a fragment
 * and parse reads it back. depacketize joins the payloads of the given fragments in array order.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;
import fm.MathAssistant;

import java.util.ArrayList;

public class JpegPacket
{
    private static byte _defaultType = 1;
    private static byte _defaultTypeSpecific = 0;
    private static byte _defaultQ = 50;

    public static int _maxPacketSize = 1050;

    private byte _type;
    private byte _typeSpecific;
    private int _width;
    private int _height;
    private byte _q;
    private int _fragmentOffset;
    private byte[] _payload;

    /**
     * Fragment offsets are not consulted, so the result depends only on array order. Example:
     * payloads of 3 and 2 bytes give one 5-byte array. The first pass sums the lengths and the
     * second pass copies.
     */
    public static byte[] depacketize(JpegPacket[] packets)
    {
        int payloadLength = 0;

        for (JpegPacket packet : packets)
        {
            payloadLength += ArrayExtensions.getLength(packet.getPayload());
        }

        byte[] payload = new byte[payloadLength];
        int position = 0;

        for (JpegPacket packet : packets)
        {
            BitAssistant.copy(packet.getPayload(), 0, payload, position, ArrayExtensions.getLength(packet.getPayload()));
            position += ArrayExtensions.getLength(packet.getPayload());
        }

        return payload;
    }

    public byte[] getBytes()
    {
        ByteCollection buffer = new ByteCollection();
        buffer.add(getTypeSpecific());

        // Network order gives 4 big-endian bytes. Skipping byte 0 keeps only the low 24 bits, so
        // offsets above 16777215 wrap.
        byte[] fragmentOffsetBytes = BitAssistant.getIntegerBytesNetwork(getFragmentOffset());
        buffer.add(fragmentOffsetBytes[1]);
        buffer.add(fragmentOffsetBytes[2]);
        buffer.add(fragmentOffsetBytes[3]);

        buffer.add(getType());
        buffer.add(getQ());
        // Dimensions are stored in units of 8 pixels; for example, 640 becomes 80. Values of 2048
        // or more overflow the byte.
        buffer.add(getWidthByte());
        buffer.add(getHeightByte());

        buffer.addRange(getPayload());

        return buffer.toArray();
    }

    public int getFragmentOffset()
    {
        return _fragmentOffset;
    }

    public int getHeight()
    {
        return _height;
    }

    public byte getHeightByte()
    {
        return (byte)(getHeight() / 8);
    }

    public byte[] getPayload()
    {
        return _payload;
    }

    public byte getQ()
    {
        return _q;
    }

    public byte getType()
    {
        return _type;
    }

    public byte getTypeSpecific()
    {
        return _typeSpecific;
    }

    public int getWidth()
    {
        return _width;
    }

    public byte getWidthByte()
    {
        return (byte)(getWidth() / 8);
    }

    public static JpegPacket[] packetize(byte[] payload)
    {
        ArrayList<JpegPacket> packets = new ArrayList<JpegPacket>();

        // Example: 2500 bytes gives ceil(2500/1049) = 3 packets, base size 833 and remainder 1.
        // The sizes are 834, 833 and 833, at offsets 0, 834 and 1667, so the fragments come out
        // nearly equal. An empty payload gives zero packets, and the division below then throws
        // ArithmeticException.
        int numPackets = (int)MathAssistant.ceil((double)ArrayExtensions.getLength(payload) / 1049);
        int basePacketSize = ArrayExtensions.getLength(payload) / numPackets;
        int remainder = ArrayExtensions.getLength(payload) - (numPackets * basePacketSize);
        int fragmentOffset = 0;

        for (int n = 0; n < numPackets; n++)
        {
            int packetSize = (n < remainder) ? (basePacketSize + 1) : basePacketSize;

            JpegPacket frame = new JpegPacket();
            frame.setType(_defaultType);
            frame.setTypeSpecific(_defaultTypeSpecific);
            frame.setQ(_defaultQ);
            // Width and height are sent as zero. JpegCodec's decode reads the image size from the
            // JPEG bytes, not from these fields.
            frame.setWidth(0);
            frame.setHeight(0);
            frame.setFragmentOffset(fragmentOffset);
            frame.setPayload(BitAssistant.subArray(payload, fragmentOffset, packetSize));

            packets.add(frame);

            fragmentOffset += packetSize;
        }

        return packets.toArray(new JpegPacket[] {  });
    }

    public static JpegPacket parse(byte[] payload)
    {
        // Input shorter than the 8-byte header returns null, which JpegPadep treats as an unusable
        // packet.
        if (payload == null || ArrayExtensions.getLength(payload) < 8)
        {
            return null;
        }

        JpegPacket frame = new JpegPacket();
        frame.setTypeSpecific(payload[0]);
        // A zero high byte is placed in front to rebuild the 24-bit offset as a 32-bit big-endian
        // int.
        frame.setFragmentOffset(BitAssistant.toIntegerNetwork(new byte[] { (byte)0, payload[1], payload[2], payload[3] }, 0));
        frame.setType(payload[4]);
        frame.setQ(payload[5]);
        frame.setWidthByte(payload[6]);
        frame.setHeightByte(payload[7]);
        frame.setPayload(BitAssistant.subArray(payload, 8));
        return frame;
    }

    public void setFragmentOffset(int value)
    {
        _fragmentOffset = value;
    }

    public void setHeight(int value)
    {
        _height = value;
    }

    public void setHeightByte(byte value)
    {
        // Masking with 0xFF reads the byte as unsigned, so 0xA0 becomes 160*8 = 1280, not a
        // negative height.
        setHeight((value & 0xFF) * 8);
    }

    private void setPayload(byte[] value)
    {
        _payload = value;
    }

    public void setQ(byte value)
    {
        _q = value;
    }

    public void setType(byte value)
    {
        _type = value;
    }

    public void setTypeSpecific(byte value)
    {
        _typeSpecific = value;
    }

    public void setWidth(int value)
    {
        _width = value;
    }

    public void setWidthByte(byte value)
    {
        // Same unsigned scaling by 8 as for height.
        setWidth((value & 0xFF) * 8);
    }
}
