/*
 * G.711 mu-law (PCMU, RTP payload type 0): 8000 Hz mono 16-bit PCM in 20 ms packets, each
 * sample compressed to one byte (ITU-T G.711, segment/mantissa coding with bias 0x84).
 */
package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * Mu-law codec using the same two-bytes-to-one per-sample scheme and BasicAudioPadep delegation as
 * PcmaCodec. Sign, exponent and mantissa are stored bit-inverted.
 */
public class PcmuCodec extends AudioCodec
{
    private static final int BIAS = 0x84;
    /**
     * Clipping keeps sample + BIAS at most 0x7FFF, within the bits the exponent search starting at
     * 0x4000 examines.
     */
    private static final int CLIP = 32635;

    private BasicAudioPadep _padep = new BasicAudioPadep();

    public PcmuCodec()
    {
        super(20);
    }

    public static byte encodeSample(short pcm)
    {
        int sample = pcm;
        // For a negative short the arithmetic shift carries ones into bit 7, giving 0x80.
        // Non-negative values give 0.
        int sign = (sample >> 8) & 0x80;
        if (sign != 0)
        {
            // -32768 becomes 32768 here and is then clipped.
            sample = -sample;
        }
        if (sample > CLIP)
        {
            sample = CLIP;
        }
        sample += BIAS;
        int exponent = 7;
        // The exponent is the highest set bit's position minus 7. For 1000 + 132 = 1132 the top
        // bit is bit 10, giving exponent 3 and mantissa (1132 >> 6) & 0x0F = 1, stored as ~0x31 =
        // 0xCE.
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1)
        {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte)~(sign | (exponent << 4) | mantissa);
    }

    public static short decodeSample(byte ulaw)
    {
        int u = ~ulaw & 0xFF;
        int sign = u & 0x80;
        int exponent = (u >> 4) & 0x07;
        int mantissa = u & 0x0F;
        // Removes the bias again: 0xCE gives exponent 3 and mantissa 1, so ((8 + 132) << 3) - 132
        // = 988.
        int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
        return (short)(sign != 0 ? -sample : sample);
    }

    @Override
    public byte[] encode(AudioBuffer buffer)
    {
        byte[] data = buffer.getData();
        int index = buffer.getIndex();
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
