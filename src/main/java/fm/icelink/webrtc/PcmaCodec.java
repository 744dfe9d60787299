/*
 * G.711 A-law (PCMA, RTP payload type 8): 8000 Hz mono 16-bit PCM in 20 ms packets, each
 * sample compressed to one byte (ITU-T G.711 A-law, even bits inverted with 0x55).
 */
package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * A-law codec built from stateless per-sample conversions. encode packs each two-byte PCM sample
 * of a buffer into one byte, and decode expands each byte back to two. RTP framing is delegated to
 * one BasicAudioPadep per codec instance.
 */
public class PcmaCodec extends AudioCodec
{
    private BasicAudioPadep _padep = new BasicAudioPadep();

    public PcmaCodec()
    {
        super(20);
    }

    public static byte encodeSample(short pcm)
    {
        // Shifting right by 3 keeps 13 bits, so 1000 becomes 125.
        int sample = pcm >> 3; // 13-bit magnitude
        int sign;
        if (sample >= 0)
        {
            sign = 0x80;
        }
        else
        {
            sign = 0x00;
            // The one's complement magnitude maps -1 to 0 and -32768 (-4096 after the shift) to
            // 4095.
            sample = -sample - 1;
        }
        if (sample > 0xFFF)
        {
            sample = 0xFFF;
        }
        int encoded;
        if (sample < 32)
        {
            encoded = sample >> 1;
        }
        else
        {
            // Each halving of sample >> 5 while above 1 raises the segment. For 125, 3 halves
            // once, which gives segment 2 and mantissa (125 >> 2) & 0x0F = 15. That makes 0x2F,
            // 0xAF with the sign bit, stored as 0xFA.
            int segment = 1;
            for (int v = sample >> 5; v > 1; v >>= 1)
            {
                segment++;
            }
            encoded = (segment << 4) | ((sample >> segment) & 0x0F);
        }
        return (byte)((encoded | sign) ^ 0x55);
    }

    public static short decodeSample(byte alaw)
    {
        int a = (alaw ^ 0x55) & 0xFF;
        int segment = (a >> 4) & 0x07;
        int mantissa = a & 0x0F;
        int sample;
        if (segment == 0)
        {
            sample = (mantissa << 4) + 8;
        }
        else
        {
            // Decoding 0xFA gives 0xAF after the XOR, segment 2 and mantissa 15, so ((240 + 264)
            // << 1) = 1008, positive because bit 7 is set.
            sample = ((mantissa << 4) + 0x108) << (segment - 1);
        }
        return (short)((a & 0x80) != 0 ? sample : -sample);
    }

    @Override
    public byte[] encode(AudioBuffer buffer)
    {
        byte[] data = buffer.getData();
        int index = buffer.getIndex();
        // Two bytes make one sample, so an odd trailing byte is dropped.
        byte[] encoded = new byte[buffer.getLength() / 2];
        for (int i = 0; i < encoded.length; i++)
        {
            encoded[i] = encodeSample(SoundUtility.readPcmShort(data, index + i * 2));
        }
        return encoded;
    }

    @Override
    public AudioBuffer decode(byte[] data)
    {
        byte[] pcm = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++)
        {
            SoundUtility.writePcmShort(decodeSample(data[i]), pcm, i * 2);
        }
        return new AudioBuffer(pcm, 0, pcm.length);
    }

    @Override
    public RTPPacket[] packetize(byte[] data)
    {
        return _padep.packetize(data, getClockRate(), getPacketTime());
    }

    @Override
    public byte[] depacketize(RTPPacket packet)
    {
        return _padep.depacketize(packet);
    }

    @Override
    public void processRTCP(RTCPPacket[] rtcpPackets)
    {
    }

    @Override
    public void destroy()
    {
    }
}
