/*
 * Stand-in for a native VP8 encoder/decoder (libvpx), which no Java package serves. It carries
 * each raw frame unchanged: a 10-byte header laid out like a VP8 key frame's uncompressed data
 * chunk (RFC 6386, section 9.1: frame tag with the key-frame bit clear, start code 9d 01 2a,
 * 14-bit width and height), then the pixel format and rotation, then the planes one after
 * another. Frames travel in VP8 RTP payloads (Vp8Padep, RFC 7741), and every frame is a key
 * frame, so the decoder never needs to ask for one.
 */
package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

public class Vp8Codec extends VideoCodec
{
    private static final int HeaderLength = 13;

    private Vp8Padep _padep = new Vp8Padep();

    public Vp8Codec()
    {
    }

    @Override
    public byte[] encode(VideoBuffer frame)
    {
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (width <= 0 || height <= 0 || width > 0x3FFF || height > 0x3FFF)
        {
            return null;
        }
        int length = 0;
        for (VideoPlane plane : frame.getPlanes())
        {
            length += plane.getLength();
        }
        byte[] data = new byte[HeaderLength + length];
        // Frame tag: key frame (bit 0 clear), version 0, show_frame set, partition size 0.
        data[0] = 0x10;
        data[1] = 0;
        data[2] = 0;
        data[3] = (byte)0x9D;
        data[4] = 0x01;
        data[5] = 0x2A;
        data[6] = (byte)width;
        data[7] = (byte)((width >> 8) & 0x3F);
        data[8] = (byte)height;
        data[9] = (byte)((height >> 8) & 0x3F);
        data[10] = (byte)frame.getFormat().getAssignedValue();
        data[11] = (byte)(frame.getRotate() / 90);
        data[12] = (byte)frame.getPlanes().length;
        int offset = HeaderLength;
        for (VideoPlane plane : frame.getPlanes())
        {
            System.arraycopy(plane.getData(), plane.getIndex(), data, offset, plane.getLength());
            offset += plane.getLength();
        }
        return data;
    }

    /**
     * Splits the data back into planes: one plane, or for three planes (I420/YV12) a full-size
     * luma plane and two quarter-size chroma planes.
     */
    @Override
    public VideoBuffer decode(byte[] frame)
    {
        if (frame == null || frame.length < HeaderLength || !Vp8Padep.isKeyFrame(frame))
        {
            return null;
        }
        int width = Vp8Padep.getWidth(frame);
        int height = Vp8Padep.getHeight(frame);
        VideoFormat format = VideoFormat.getByAssignedValue(frame[10]);
        int rotate = frame[11] * 90;
        int planeCount = frame[12];
        int length = frame.length - HeaderLength;
        byte[] data = new byte[length];
        System.arraycopy(frame, HeaderLength, data, 0, length);
        VideoPlane[] planes;
        if (planeCount == 3)
        {
            int y = width * height;
            int c = (length - y) / 2;
            planes = new VideoPlane[] {
                new VideoPlane(data, width, 0, y),
                new VideoPlane(data, (width + 1) / 2, y, c),
                new VideoPlane(data, (width + 1) / 2, y + c, c)
            };
        }
        else
        {
            planes = new VideoPlane[] { new VideoPlane(data, 0, 0, length) };
        }
        return new VideoBuffer(width, height, rotate, planes, format == null ? VideoFormat.Custom : format);
    }

    @Override
    public boolean decoderNeedsKeyFrame()
    {
        return false;
    }

    @Override
    public RTPPacket[] packetize(byte[] frame)
    {
        return _padep.packetize(frame, getClockRate());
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
