/*
 * Receiving side of ULP FEC (RFC 5109) in RED (RFC 2198). Each RED packet is unwrapped: a media
 * block becomes a plain RTP packet again and is passed on; an FEC block is kept. Whenever an FEC
 * packet covers exactly one media packet that never arrived, that packet is rebuilt by XOR-ing
 * the FEC packet with the media packets that did, and passed on as well.
 */
package fm.icelink.webrtc;

import fm.DoubleAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls work in pairs: addReceivedRedPacket only queues the unwrapped blocks, and nothing reaches
 * the callback until processReceivedFec runs. In every call shown, the callback's second argument
 * is true.
 */
public class FecReceiver
{
    /**
     * These limits cap memory. At most 256 media packets are kept as XOR partners for recovery,
     * and at most 64 FEC packets wait for missing media. The oldest entries are dropped first.
     */
    private static final int MaxStoredMedia = 256;
    private static final int MaxStoredFec = 64;

    private DoubleAction<FecRawPacket, Boolean> _callback;
    /**
     * Both pending lists are filled by addReceivedRedPacket and emptied by processReceivedFec, so
     * the store below changes only in processReceivedFec.
     */
    private ArrayList<FecRawPacket> _pendingMedia = new ArrayList<FecRawPacket>();
    private ArrayList<byte[]> _pendingFec = new ArrayList<byte[]>();
    /**
     * Holds every media packet passed on, whether received or recovered, keyed by its 16-bit
     * sequence number in insertion order. removeEldestEntry drops the oldest once a 257th is put,
     * so an FEC packet covering an evicted number counts it as missing again.
     */
    private LinkedHashMap<Integer, FecRawPacket> _media = new LinkedHashMap<Integer, FecRawPacket>()
    {
        protected boolean removeEldestEntry(Map.Entry<Integer, FecRawPacket> eldest)
        {
            return size() > MaxStoredMedia;
        }
    };
    /**
     * Each entry is the 12-byte RTP header of the RED packet, followed by the FEC header, the ULP
     * level header and the protected data.
     */
    private ArrayList<byte[]> _fec = new ArrayList<byte[]>();
    private boolean _lastPacketReceivedSoloFec;

    public FecReceiver(DoubleAction<FecRawPacket, Boolean> callback)
    {
        _callback = callback;
    }

    /**
     * True when the last RED packet added carried only FEC data.
     */
    public boolean getLastPacketReceivedSoloFec()
    {
        return _lastPacketReceivedSoloFec;
    }

    /**
     * Unwraps a RED packet. Only the primary (last) block is used; redundant blocks are skipped.
     */
    public boolean addReceivedRedPacket(int headerLength, int sequenceNumber, byte[] packet, int length, int fecPayloadType)
    {
        // This is reset before any early return, so a rejected packet always leaves the flag
        // false.
        _lastPacketReceivedSoloFec = false;
        // Block headers start right after the RTP header. Every header with the F bit set (0x80)
        // is 4 bytes long; the final primary header is 1 byte.
        int index = headerLength;
        int redundantLength = 0;
        // Redundant block headers: F(1) PT(7) timestamp offset(14) block length(10).
        while (index < length && (packet[index] & 0x80) != 0)
        {
            // A redundant block header cut off by the end of the packet rejects the whole packet.
            if (index + 4 > length)
            {
                return false;
            }
            // Only the 10-bit block length counts, because the data of the redundant blocks
            // precedes the primary block's data. For example, blocks of 100 and 40 bytes give 140.
            redundantLength += ((packet[index + 2] & 0x03) << 8) | (packet[index + 3] & 0xFF);
            index += 4;
        }
        // No byte is left for the primary header, so the packet is rejected.
        if (index >= length)
        {
            return false;
        }
        int blockPayloadType = packet[index] & 0x7F;
        // For example, headerLength 12 with one redundant header puts the primary header at 16;
        // with redundantLength 100, the data starts at 16 + 1 + 100 = 117.
        int dataIndex = index + 1 + redundantLength;
        if (dataIndex > length)
        {
            return false;
        }
        // This can be zero when the primary block is empty.
        int dataLength = length - dataIndex;

        if (blockPayloadType == fecPayloadType)
        {
            // 14 bytes is the 10-byte FEC header plus the 4-byte short ULP level header, which are
            // the bytes protectedSequenceNumbers reads for a short mask.
            if (dataLength < 14)
            {
                return false;
            }
            // Kept with the RTP header of its RED packet, for the SSRC.
            byte[] fec = new byte[Rtp + dataLength];
            System.arraycopy(packet, 0, fec, 0, Rtp);
            System.arraycopy(packet, dataIndex, fec, Rtp, dataLength);
            _pendingFec.add(fec);
            // The packet is solo FEC only when there were no redundant blocks, so the FEC block
            // was the packet's only data.
            _lastPacketReceivedSoloFec = (redundantLength == 0);
        }
        else
        {
            // The media packet reuses this RED packet's RTP header, so its sequence number,
            // timestamp, SSRC and marker are those of the RED packet.
            byte[] media = new byte[headerLength + dataLength];
            System.arraycopy(packet, 0, media, 0, headerLength);
            // The marker bit (0x80) is kept, and the RED payload type is replaced by the block's
            // own 7-bit type.
            media[1] = (byte)((media[1] & 0x80) | blockPayloadType);
            System.arraycopy(packet, dataIndex, media, headerLength, dataLength);
            _pendingMedia.add(new FecRawPacket(media, media.length));
        }
        return true;
    }

    /**
     * Passes on the media packets added since the last call, then recovers what the stored FEC
     * packets allow.
     */
    public boolean processReceivedFec()
    {
        try
        {
            // A sequence number already in _media is a duplicate. It is neither stored nor passed
            // on a second time.
            for (FecRawPacket media : _pendingMedia)
            {
                int sequenceNumber = media.getSequenceNumber();
                if (!_media.containsKey(sequenceNumber))
                {
                    _media.put(sequenceNumber, media);
                    _callback.invoke(media, true);
                }
            }
            _pendingMedia.clear();

            // New FEC is appended after the old, so trimming from index 0 drops the oldest first.
            _fec.addAll(_pendingFec);
            _pendingFec.clear();
            while (_fec.size() > MaxStoredFec)
            {
                _fec.remove(0);
            }

            // Passes repeat because one recovered packet can leave another FEC packet with a
            // single gap. Each FEC packet with zero or one gap is removed when visited, so the
            // loop ends after a pass that recovers nothing.
            boolean recovered = true;
            while (recovered)
            {
                recovered = false;
                for (Iterator<byte[]> it = _fec.iterator(); it.hasNext(); )
                {
                    byte[] fec = it.next();
                    int[] missing = missingSequenceNumbers(fec);
                    // All covered media is present, so this FEC packet can never help and is
                    // discarded.
                    if (missing.length == 0)
                    {
                        it.remove();
                    }
                    else if (missing.length == 1)
                    {
                        // The FEC packet is removed even when recovery returns null. Packets with
                        // two or more gaps stay until more media arrives.
                        FecRawPacket packet = recover(fec, missing[0]);
                        it.remove();
                        if (packet != null)
                        {
                            // The recovered packet is stored so that later FEC packets can use it
                            // as an XOR partner.
                            _media.put(missing[0], packet);
                            _callback.invoke(packet, true);
                            recovered = true;
                        }
                    }
                }
            }
            return true;
        }
        catch (Exception ex)
        {
            // Any exception, including one thrown by the callback, turns into false. The pending
            // lists may already have been cleared by then.
            return false;
        }
    }

    /**
     * This is the offset of the FEC header inside each stored FEC byte array, just past the copied
     * RTP header.
     */
    private static final int Rtp = 12;

    /**
     * The L bit (0x40) chooses a 2- or 6-byte mask, and the base sequence number is in bytes 2 and
     * 3. Mask bit i (MSB first) protects base + i, wrapped to 16 bits. For example, base 1000 with
     * mask 0xA0 0x01 gives 1000, 1002 and 1015.
     */
    private static int[] protectedSequenceNumbers(byte[] fec)
    {
        boolean longMask = (fec[Rtp] & 0x40) != 0;
        int base = ((fec[Rtp + 2] & 0xFF) << 8) | (fec[Rtp + 3] & 0xFF);
        int maskBytes = longMask ? 6 : 2;
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int b = 0; b < maskBytes; b++)
        {
            int value = fec[Rtp + 12 + b] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
            {
                if ((value & (0x80 >> bit)) != 0)
                {
                    list.add((base + b * 8 + bit) & 0xFFFF);
                }
            }
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Returns the protected numbers absent from _media, in mask order. It is empty when everything
     * is present.
     */
    private int[] missingSequenceNumbers(byte[] fec)
    {
        ArrayList<Integer> missing = new ArrayList<Integer>();
        for (int sequenceNumber : protectedSequenceNumbers(fec))
        {
            if (!_media.containsKey(sequenceNumber))
            {
                missing.add(sequenceNumber);
            }
        }
        int[] result = new int[missing.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = missing.get(i);
        }
        return result;
    }

    /**
     * This follows RFC 5109 recovery. The FEC fields and the protected data are XOR-ed with every
     * protected packet except the missing one, which leaves the missing packet's values.
     */
    private FecRawPacket recover(byte[] fec, int missingSequenceNumber)
    {
        boolean longMask = (fec[Rtp] & 0x40) != 0;
        // The ULP level header sits 10 bytes into the FEC header: a 2-byte protection length, then
        // a 2- or 6-byte mask. The protected data therefore starts 4 or 8 bytes later.
        int levelStart = Rtp + 10;
        int payloadStart = levelStart + (longMask ? 8 : 4);
        int protectionLength = ((fec[levelStart] & 0xFF) << 8) | (fec[levelStart + 1] & 0xFF);
        if (payloadStart + protectionLength > fec.length)
        {
            return null;
        }

        byte b0 = fec[Rtp];
        byte b1 = fec[Rtp + 1];
        byte[] ts = new byte[] { fec[Rtp + 4], fec[Rtp + 5], fec[Rtp + 6], fec[Rtp + 7] };
        // This length recovery field yields the missing payload length once it is XOR-ed with each
        // partner's length minus its 12 header bytes.
        int length = ((fec[Rtp + 8] & 0xFF) << 8) | (fec[Rtp + 9] & 0xFF);
        byte[] payload = new byte[protectionLength];
        System.arraycopy(fec, payloadStart, payload, 0, protectionLength);

        for (int sequenceNumber : protectedSequenceNumbers(fec))
        {
            if (sequenceNumber == missingSequenceNumber)
            {
                continue;
            }
            // Each partner's payload is taken from byte 12 on, so any CSRCs or extensions count as
            // payload. Bytes past protectionLength are ignored, and a shorter partner acts as if
            // zero-padded.
            byte[] media = _media.get(sequenceNumber).getData();
            int mediaLength = _media.get(sequenceNumber).getLength();
            b0 ^= media[0];
            b1 ^= media[1];
            for (int b = 0; b < 4; b++)
            {
                ts[b] ^= media[4 + b];
            }
            length ^= (mediaLength - 12);
            for (int b = 12; b < mediaLength && b - 12 < protectionLength; b++)
            {
                payload[b - 12] ^= media[b];
            }
        }
        length &= 0xFFFF;
        // A recovered length beyond the protected data cannot be rebuilt, so no packet is
        // produced.
        if (length > protectionLength)
        {
            return null;
        }

        byte[] packet = new byte[12 + length];
        // The version is set to 2. The mask 0x3F keeps the recovered padding, extension and
        // CSRC-count bits.
        packet[0] = (byte)(0x80 | (b0 & 0x3F));
        packet[1] = b1;
        packet[2] = (byte)(missingSequenceNumber >> 8);
        packet[3] = (byte)missingSequenceNumber;
        System.arraycopy(ts, 0, packet, 4, 4);
        // The SSRC comes from the RTP header the FEC packet arrived with.
        System.arraycopy(fec, 8, packet, 8, 4);
        // Only the first length bytes of the XOR result form the payload; the rest is padding from
        // longer partners.
        System.arraycopy(payload, 0, packet, 12, length);
        return new FecRawPacket(packet, packet.length);
    }
}
