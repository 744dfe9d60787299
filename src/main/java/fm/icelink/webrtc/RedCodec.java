/*
 * Stands for the "red" format (RFC 2198) among the negotiated video formats. It carries no media
 * of its own: the remote render and capture providers find it by encoding name, take its payload
 * type, and wrap and unwrap packets with FecProducer and FecReceiver.
 */
package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

public class RedCodec extends VideoCodec
{
    @Override
    public VideoBuffer decode(byte[] encodedFrame)
    {
        return null;
    }

    @Override
    public boolean decoderNeedsKeyFrame()
    {
        return false;
    }

    @Override
    public byte[] depacketize(RTPPacket rtpPacket)
    {
        return null;
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public byte[] encode(VideoBuffer videoBuffer)
    {
        return null;
    }

    @Override
    public RTPPacket[] packetize(byte[] encodedFrame)
    {
        return null;
    }

    @Override
    public void processRTCP(RTCPPacket[] rtcpPackets)
    {
    }
}
