/*
 * Codec of the RTP data channel ("google-data"): each message is its UTF-8 text, sent as one
 * RTP packet whose SSRC is the sending channel's, so the receiver can tell channels apart.
 */
package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import java.nio.charset.StandardCharsets;

public class GoogleDataCodec extends DataChannelCodec
{
    /**
     * A single packetizer instance serves both packetize and depacketize for this codec.
     */
    private BasicDataChannelPadep _padep = new BasicDataChannelPadep();

    public GoogleDataCodec()
    {
        super();
    }

    @Override
    public byte[] encode(DataChannelBuffer buffer)
    {
        // Null text encodes to null rather than an empty array, while an empty string gives zero
        // bytes.
        if (buffer.getData() == null)
        {
            return null;
        }
        return buffer.getData().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public DataChannelBuffer decode(byte[] encodedData, RTPPacket rtpPacket)
    {
        // The decoded buffer carries the arriving packet's SSRC, which identifies the sending
        // channel.
        return new DataChannelBuffer(new String(encodedData, StandardCharsets.UTF_8), rtpPacket.getSynchronizationSource());
    }

    @Override
    public int getExtraByteCount()
    {
        // Encoded data is sent as-is, with no extra bytes reserved.
        return 0;
    }

    @Override
    public RTPPacket[] packetize(byte[] encodedData, DataChannelBuffer buffer)
    {
        // Every packet is stamped with the buffer's SSRC. When the packetizer returns null, that
        // null is passed back unchanged.
        RTPPacket[] packets = _padep.packetize(encodedData, encodedData.length);
        if (packets != null)
        {
            for (RTPPacket packet : packets)
            {
                packet.setSynchronizationSource(buffer.getSynchronizationSource());
            }
        }
        return packets;
    }

    @Override
    public byte[] depacketize(RTPPacket rtpPacket)
    {
        return _padep.depacketize(rtpPacket);
    }

    /**
     * Neither RTCP nor teardown needs any work for this codec.
     */
    @Override
    public void processRTCP(RTCPPacket[] rtcpPackets)
    {
    }

    @Override
    public void destroy()
    {
    }
}
