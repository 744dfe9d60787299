/*
 * Sending side of ULP FEC (RFC 5109) carried in RED (RFC 2198). Each media packet is wrapped in
 * a RED packet; the media packets of a group (up to maxFecFrames frames, at most 48 packets) are
 * then XOR-ed into FEC packets with level-0 protection, as many as the protection rate asks,
 * each covering the media packets its mask selects.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;
import java.util.LinkedList;

public class FecProducer
{
    private static final int FecHeaderLength = 10;

    private FecContext _context;
    private FecProtectionParameters _parameters = new FecProtectionParameters();
    private int _numFirstPartition;
    private ArrayList<byte[]> _mediaPackets = new ArrayList<byte[]>();
    private int _frames;
    private LinkedList<byte[]> _fecPayloads = new LinkedList<byte[]>();
    private byte[] _lastMediaHeader;

    public FecProducer(FecContext context)
    {
        _context = context;
    }

    /**
     * Sets the parameters for the next frame. The number of packets in the first partition is
     * kept for unequal protection, which the masks here do not use.
     */
    public void setFecParameters(FecProtectionParameters parameters, int numFirstPartition)
    {
        if (parameters != null)
        {
            _parameters = parameters;
        }
        _numFirstPartition = numFirstPartition;
    }

    public FecRedPacket buildRedPacket(byte[] mediaPacket, int payloadLength, int headerLength, int redPayloadType)
    {
        FecRedPacket red = new FecRedPacket(headerLength + 1 + payloadLength);
        red.createHeader(mediaPacket, headerLength, redPayloadType, mediaPacket[1] & 0x7F);
        red.assignPayload(mediaPacket, headerLength, headerLength + 1, payloadLength);
        return red;
    }

    /**
     * Adds a sent media packet. When it ends a frame (marker bit) and enough frames were
     * gathered, or the group is full, FEC packets are generated for the group. Returns false
     * when the packet cannot be protected.
     */
    public boolean addRtpPacketAndGenerateFec(byte[] mediaPacket, int payloadLength, int headerLength)
    {
        if (headerLength < 12 || mediaPacket.length < headerLength + payloadLength)
        {
            return false;
        }
        byte[] copy = new byte[headerLength + payloadLength];
        System.arraycopy(mediaPacket, 0, copy, 0, copy.length);
        _mediaPackets.add(copy);
        _lastMediaHeader = copy;

        boolean marker = (mediaPacket[1] & 0x80) != 0;
        if (marker)
        {
            _frames++;
        }
        if ((marker && _frames >= Math.max(1, _parameters.getMaxFecFrames())) || _mediaPackets.size() >= FecContext.MaxMediaPackets)
        {
            generateFec();
            _mediaPackets.clear();
            _frames = 0;
        }
        return true;
    }

    public boolean getFecAvailable()
    {
        return _fecPayloads.size() > 0;
    }

    /**
     * Takes the next generated FEC packet, wrapped in RED with the given sequence number.
     */
    public FecRedPacket getFecPacket(int redPayloadType, int fecPayloadType, int sequenceNumber, int headerLength)
    {
        byte[] payload = _fecPayloads.removeFirst();
        FecRedPacket red = new FecRedPacket(headerLength + 1 + payload.length);
        red.createHeader(_lastMediaHeader, headerLength, redPayloadType, fecPayloadType);
        red.clearMarker();
        red.setSequenceNumber(sequenceNumber);
        red.assignPayload(payload, 0, headerLength + 1, payload.length);
        return red;
    }

    private void generateFec()
    {
        int mediaCount = _mediaPackets.size();
        int rate = _parameters.getFecRate();
        if (mediaCount == 0 || rate <= 0)
        {
            return;
        }
        int fecCount = (mediaCount * rate + 128) >> 8;
        if (fecCount < 1)
        {
            fecCount = 1;
        }
        if (fecCount > mediaCount)
        {
            fecCount = mediaCount;
        }
        long[] masks = _context.getPacketMasks(mediaCount, fecCount, _parameters.getFecMaskType());
        int baseSequence = sequenceNumber(_mediaPackets.get(0));
        boolean longMask = mediaCount > 16;

        for (long mask : masks)
        {
            if (mask == 0)
            {
                continue;
            }
            int protectionLength = 0;
            for (int j = 0; j < mediaCount; j++)
            {
                if ((mask & (1L << (47 - j))) != 0)
                {
                    protectionLength = Math.max(protectionLength, _mediaPackets.get(j).length - 12);
                }
            }
            int levelHeaderLength = longMask ? 8 : 4;
            byte[] fec = new byte[FecHeaderLength + levelHeaderLength + protectionLength];
            int recoveryLength = 0;
            for (int j = 0; j < mediaCount; j++)
            {
                if ((mask & (1L << (47 - j))) == 0)
                {
                    continue;
                }
                byte[] media = _mediaPackets.get(j);
                fec[0] ^= media[0];
                fec[1] ^= media[1];
                for (int b = 4; b < 8; b++)
                {
                    fec[b] ^= media[b];
                }
                recoveryLength ^= (media.length - 12);
                for (int b = 12; b < media.length; b++)
                {
                    fec[FecHeaderLength + levelHeaderLength + b - 12] ^= media[b];
                }
            }
            // E = 0, L as needed; the version bits of the media packets are not recovered.
            fec[0] = (byte)((longMask ? 0x40 : 0x00) | (fec[0] & 0x3F));
            fec[2] = (byte)(baseSequence >> 8);
            fec[3] = (byte)baseSequence;
            fec[8] = (byte)(recoveryLength >> 8);
            fec[9] = (byte)recoveryLength;
            fec[10] = (byte)(protectionLength >> 8);
            fec[11] = (byte)protectionLength;
            for (int b = 0; b < (longMask ? 6 : 2); b++)
            {
                fec[12 + b] = (byte)(mask >> (40 - 8 * b));
            }
            _fecPayloads.add(fec);
        }
    }

    private static int sequenceNumber(byte[] packet)
    {
        return ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
    }
}
