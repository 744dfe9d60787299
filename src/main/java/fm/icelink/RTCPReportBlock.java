/*
 * Holds one 24-byte reception report block and converts it to and from its big-endian wire form.
 * Fields start at -1 to mean not yet known. getBytes writes the fraction and any negative 32-bit
 * field as 0, and clamps the cumulative loss to its signed 24-bit range. parseBytes sign-extends
 * that count back into an int.
 */
package fm.icelink;

/**
 * An RTCP report block (RFC 3550 section 6.4.1), 24 bytes: SSRC, fraction lost, cumulative
 * number of packets lost (24-bit signed), extended highest sequence number received,
 * interarrival jitter, last SR timestamp (LSR) and delay since last SR (DLSR).
 * A field left at -1 is filled in by the stream before the report is sent.
 */
public class RTCPReportBlock
{
    private long _synchronizationSource;
    /**
     * Holds the raw 8-bit fraction, 0 to 255, where 64 means 64/256 = 0.25 of packets lost; -1
     * means unset.
     */
    private short _fractionLost = -1;
    /**
     * Signed, since the wire field is a signed 24-bit count.
     */
    private int _cumulativeNumberOfPacketsLost = -1;
    private long _extendedHighestSequenceNumberReceived = -1;
    private long _interarrivalJitter = -1;
    private long _lastSenderReportTimestamp = -1;
    private long _delaySinceLastSenderReport = -1;

    public RTCPReportBlock()
    {
    }

    /**
     * Creates a copy of a report block.
     */
    public RTCPReportBlock(RTCPReportBlock reportBlock)
    {
        // Copies all seven fields as they are, including any still at -1.
        _synchronizationSource = reportBlock._synchronizationSource;
        _fractionLost = reportBlock._fractionLost;
        _cumulativeNumberOfPacketsLost = reportBlock._cumulativeNumberOfPacketsLost;
        _extendedHighestSequenceNumberReceived = reportBlock._extendedHighestSequenceNumberReceived;
        _interarrivalJitter = reportBlock._interarrivalJitter;
        _lastSenderReportTimestamp = reportBlock._lastSenderReportTimestamp;
        _delaySinceLastSenderReport = reportBlock._delaySinceLastSenderReport;
    }

    public long getSynchronizationSource() { return _synchronizationSource; }
    public void setSynchronizationSource(long value) { _synchronizationSource = value; }

    public short getFractionLost() { return _fractionLost; }
    public void setFractionLost(short value) { _fractionLost = value; }

    /**
     * Gets the fraction of packets lost since the previous report, from 0 to 1.
     */
    public double getPercentLost() { return (_fractionLost < 0) ? 0 : _fractionLost / 256.0; }

    public int getCumulativeNumberOfPacketsLost() { return _cumulativeNumberOfPacketsLost; }
    public void setCumulativeNumberOfPacketsLost(int value) { _cumulativeNumberOfPacketsLost = value; }

    public long getExtendedHighestSequenceNumberReceived() { return _extendedHighestSequenceNumberReceived; }
    public void setExtendedHighestSequenceNumberReceived(long value) { _extendedHighestSequenceNumberReceived = value; }

    public long getInterarrivalJitter() { return _interarrivalJitter; }
    public void setInterarrivalJitter(long value) { _interarrivalJitter = value; }

    public long getLastSenderReportTimestamp() { return _lastSenderReportTimestamp; }
    public void setLastSenderReportTimestamp(long value) { _lastSenderReportTimestamp = value; }

    public long getDelaySinceLastSenderReport() { return _delaySinceLastSenderReport; }
    public void setDelaySinceLastSenderReport(long value) { _delaySinceLastSenderReport = value; }

    public byte[] getBytes()
    {
        return RTCPReportBlock.getBytes(this);
    }

    public static byte[] getBytes(RTCPReportBlock value)
    {
        byte[] bytes = new byte[24];
        RTPPacket.writeInt(bytes, 0, value._synchronizationSource);
        // Clamps to the signed 24-bit range, -8,388,608 to 8,388,607, so 10,000,000 is written as
        // 8,388,607; after the mask, -1 becomes 0xFFFFFF.
        int lost = Math.max(-0x800000, Math.min(0x7FFFFF, value._cumulativeNumberOfPacketsLost));
        RTPPacket.writeInt(bytes, 4, lost & 0xFFFFFFL);
        // Must follow the writeInt at offset 4, which left byte 4 as 0; this puts the fraction in
        // the top byte of that word, and an unset -1 goes out as 0.
        bytes[4] = (byte)Math.max(0, (int)value._fractionLost);
        // Each remaining 32-bit field goes out as 0 while it is still at its -1 default.
        RTPPacket.writeInt(bytes, 8, Math.max(0, value._extendedHighestSequenceNumberReceived));
        RTPPacket.writeInt(bytes, 12, Math.max(0, value._interarrivalJitter));
        RTPPacket.writeInt(bytes, 16, Math.max(0, value._lastSenderReportTimestamp));
        RTPPacket.writeInt(bytes, 20, Math.max(0, value._delaySinceLastSenderReport));
        return bytes;
    }

    /**
     * Parses a 24-byte report block, or returns null if there are too few bytes.
     */
    public static RTCPReportBlock parseBytes(byte[] bytes)
    {
        // Bytes past the first 24 are ignored.
        if (bytes == null || bytes.length < 24)
        {
            return null;
        }
        RTCPReportBlock block = new RTCPReportBlock();
        block._synchronizationSource = RTPPacket.readInt(bytes, 0);
        block._fractionLost = (short)(bytes[4] & 0xFF);
        // Takes only the low 3 bytes of the word at offset 4, because the top byte is the fraction
        // read above.
        int lost = (int)(RTPPacket.readInt(bytes, 4) & 0xFFFFFF);
        // Sign-extends the 24-bit value: 0xFFFFFE becomes -2, while 0x000005 stays 5.
        if ((lost & 0x800000) != 0)
        {
            lost |= 0xFF000000;
        }
        block._cumulativeNumberOfPacketsLost = lost;
        // readInt gives each 32-bit field as an unsigned value in a long, from 0 to 4,294,967,295.
        block._extendedHighestSequenceNumberReceived = RTPPacket.readInt(bytes, 8);
        block._interarrivalJitter = RTPPacket.readInt(bytes, 12);
        block._lastSenderReportTimestamp = RTPPacket.readInt(bytes, 16);
        block._delaySinceLastSenderReport = RTPPacket.readInt(bytes, 20);
        return block;
    }
}
