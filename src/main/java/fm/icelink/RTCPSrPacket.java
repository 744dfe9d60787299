/*
 * Reads and writes the sender report payload: a 24-byte sender section followed by 24-byte report
 * blocks, whose count is carried in the low 5 bits of the first header byte. deserialize fills the
 * fields from a payload already split off by the packet parser. serialize rebuilds the payload and
 * sets the count before the common header is written.
 */
package fm.icelink;

import java.util.ArrayList;

/**
 * An RTCP sender report (RFC 3550 section 6.4.1): sender SSRC, a 64-bit NTP timestamp, the RTP
 * timestamp of the same instant, the sender's packet and octet counts, then report blocks.
 */
public class RTCPSrPacket extends RTCPReportPacket
{
    private long _ntpTimestamp;
    private long _rtpTimestamp;
    private long _packetCount;
    private long _octetCount;

    public RTCPSrPacket()
    {
    }

    public RTCPSrPacket(long synchronizationSource)
    {
        super.setSynchronizationSource(synchronizationSource);
    }

    public long getNTPTimestamp() { return _ntpTimestamp; }
    public void setNTPTimestamp(long value) { _ntpTimestamp = value; }

    public long getRTPTimestamp() { return _rtpTimestamp; }
    /**
     * These setters keep only the low 32 bits, matching the wire width of each field.
     */
    public void setRTPTimestamp(long value) { _rtpTimestamp = value & 0xFFFFFFFFL; }

    public long getPacketCount() { return _packetCount; }
    public void setPacketCount(long value) { _packetCount = value & 0xFFFFFFFFL; }

    public long getOctetCount() { return _octetCount; }
    public void setOctetCount(long value) { _octetCount = value & 0xFFFFFFFFL; }

    protected void deserialize()
    {
        byte[] payload = super.getPayload();
        // A payload shorter than the sender section yields no report blocks and leaves the other
        // fields unchanged.
        if (payload.length < 24)
        {
            super.setReportBlocks(new RTCPReportBlock[0]);
            return;
        }
        super.setSynchronizationSource(RTPPacket.readInt(payload, 0));
        // The NTP timestamp spans two 32-bit words, most significant first.
        _ntpTimestamp = (RTPPacket.readInt(payload, 4) << 32) | RTPPacket.readInt(payload, 8);
        _rtpTimestamp = RTPPacket.readInt(payload, 12);
        _packetCount = RTPPacket.readInt(payload, 16);
        _octetCount = RTPPacket.readInt(payload, 20);
        ArrayList<RTCPReportBlock> blocks = new ArrayList<RTCPReportBlock>();
        int offset = 24;
        // Stops at the stated count or when fewer than 24 bytes remain; a count of 2 with a
        // 40-byte payload gives no blocks, since 24 + 24 exceeds 40.
        for (int i = 0; i < super.getFirstByte() && offset + 24 <= payload.length; i++)
        {
            byte[] block = new byte[24];
            System.arraycopy(payload, offset, block, 0, 24);
            blocks.add(RTCPReportBlock.parseBytes(block));
            offset += 24;
        }
        super.setReportBlocks(blocks.toArray(new RTCPReportBlock[0]));
    }

    protected void serialize()
    {
        RTCPReportBlock[] blocks = super.getReportBlocks();
        int count = (blocks == null) ? 0 : blocks.length;
        super.setFirstByte((byte)count);
        // One 24-byte sender section plus 24 bytes per block, so two blocks give a 72-byte
        // payload.
        byte[] payload = new byte[24 + 24 * count];
        RTPPacket.writeInt(payload, 0, super.getSynchronizationSource());
        // The unsigned shift yields the high word, and writeInt at offset 8 keeps only the low 32
        // bits of the full value.
        RTPPacket.writeInt(payload, 4, _ntpTimestamp >>> 32);
        RTPPacket.writeInt(payload, 8, _ntpTimestamp);
        RTPPacket.writeInt(payload, 12, _rtpTimestamp);
        RTPPacket.writeInt(payload, 16, _packetCount);
        RTPPacket.writeInt(payload, 20, _octetCount);
        for (int i = 0; i < count; i++)
        {
            System.arraycopy(blocks[i].getBytes(), 0, payload, 24 + 24 * i, 24);
        }
        super.setPayload(payload);
    }
}
