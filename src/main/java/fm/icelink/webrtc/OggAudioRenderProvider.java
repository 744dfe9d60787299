/*
 * Saves rendered audio to an Ogg file (RFC 3533): each frame is encoded with the given codec and
 * written as one packet on its own page of a single logical stream. The first page (beginning of
 * stream) holds an identification packet: an OpusHead (RFC 7845) for Opus, otherwise the codec's
 * key ("NAME:clockrate:channels") as text. The granule position counts samples.
 */
package fm.icelink.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class OggAudioRenderProvider extends AudioRenderProvider
{
    private String _fileName;
    private AudioCodec _codec;
    private FileOutputStream _stream;
    private int _serial;
    private int _pageSequence;
    private long _granule;

    public OggAudioRenderProvider(String fileName, AudioCodec codec) throws Exception
    {
        if (!codec.getInitialized())
        {
            throw new Exception("Codec must be initialized first (AudioCodec.Initialize).");
        }
        _fileName = fileName;
        _codec = codec;
        _serial = (int)(System.nanoTime() & 0x7FFFFFFF);
    }

    public String getFileName()
    {
        return _fileName;
    }

    public AudioCodec getCodec()
    {
        return _codec;
    }

    @Override
    public void initialize(AudioRenderInitializeArgs args) throws Exception
    {
        _stream = new FileOutputStream(_fileName);
        writePage(identificationPacket(), 0x02, 0);
        if ("opus".equalsIgnoreCase(_codec.getEncodingName()))
        {
            // comment header: empty vendor string, no user comments
            byte[] tags = new byte[16];
            System.arraycopy("OpusTags".getBytes(StandardCharsets.US_ASCII), 0, tags, 0, 8);
            writePage(tags, 0x00, 0);
        }
    }

    private byte[] identificationPacket()
    {
        if ("opus".equalsIgnoreCase(_codec.getEncodingName()))
        {
            byte[] head = new byte[19];
            System.arraycopy("OpusHead".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 8);
            head[8] = 1;
            head[9] = (byte)_codec.getChannels();
            // pre-skip 0, input sample rate little-endian, gain 0, mapping family 0
            int rate = _codec.getClockRate();
            head[12] = (byte)rate;
            head[13] = (byte)(rate >> 8);
            head[14] = (byte)(rate >> 16);
            head[15] = (byte)(rate >> 24);
            return head;
        }
        return _codec.getKey().getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void render(AudioBuffer buffer) throws Exception
    {
        if (_stream == null)
        {
            return;
        }
        byte[][] frames = buffer.encode(_codec);
        if (frames == null)
        {
            return;
        }
        for (byte[] frame : frames)
        {
            if (frame != null)
            {
                _granule += (long)_codec.getClockRate() * _codec.getPacketTime() / 1000;
                writePage(frame, 0x00, _granule);
            }
        }
    }

    @Override
    public void destroy() throws Exception
    {
        if (_stream != null)
        {
            writePage(new byte[0], 0x04, _granule);
            _stream.close();
            _stream = null;
        }
    }

    private synchronized void writePage(byte[] packet, int headerType, long granule) throws IOException
    {
        // Lacing: 255-byte segments, a final segment below 255 (0 when the packet is a multiple).
        int segments = packet.length / 255 + 1;
        if (segments > 255)
        {
            throw new IOException("Packet too large for one Ogg page.");
        }
        byte[] page = new byte[27 + segments + packet.length];
        System.arraycopy("OggS".getBytes(StandardCharsets.US_ASCII), 0, page, 0, 4);
        page[4] = 0;
        page[5] = (byte)headerType;
        for (int i = 0; i < 8; i++)
        {
            page[6 + i] = (byte)(granule >> (8 * i));
        }
        for (int i = 0; i < 4; i++)
        {
            page[14 + i] = (byte)(_serial >> (8 * i));
            page[18 + i] = (byte)(_pageSequence >> (8 * i));
        }
        page[26] = (byte)segments;
        for (int i = 0; i < segments; i++)
        {
            page[27 + i] = (byte)(i < segments - 1 ? 255 : packet.length % 255);
        }
        System.arraycopy(packet, 0, page, 27 + segments, packet.length);
        int crc = crc(page);
        for (int i = 0; i < 4; i++)
        {
            page[22 + i] = (byte)(crc >> (8 * i));
        }
        _stream.write(page);
        _pageSequence++;
    }

    /** CRC-32 of the page with polynomial 0x04C11DB7, no reflection, initial value 0. */
    private static int crc(byte[] data)
    {
        int crc = 0;
        for (byte b : data)
        {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++)
            {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }
}
