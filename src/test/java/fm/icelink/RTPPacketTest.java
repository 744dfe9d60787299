/*
 * Checks RTP and RTCP encoding and parsing. One RTP packet with a CSRC, a header extension and
 * padding is parsed field by field, re-encoded and parsed again. Sender report, generic NACK and
 * BYE packets are joined into one compound buffer and split back. An SDES packet with two chunks
 * is round-tripped. The bytes and cnameChunk helpers only build inputs.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RTPPacketTest
{
    /**
     * Each int is cut to its low 8 bits, so values such as 0xDE can be written without casts.
     */
    private static byte[] bytes(int... values)
    {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            b[i] = (byte)values[i];
        }
        return b;
    }

    @Test
    public void parsesHeaderCsrcExtensionAndPadding()
    {
        // The buffer is 28 bytes: a 12-byte header, a 4-byte CSRC, 8 bytes of extension, 2 of
        // payload and 2 of padding. The final padding byte counts itself, so the payload left over
        // is 28 - 12 - 4 - 8 - 2 = 2 bytes.
        byte[] raw = bytes(
            0xB1, 0xE0,             // V=2 P=1 X=1 CC=1, M=1 PT=96
            0xFF, 0xFE,             // sequence 65534
            0x00, 0x01, 0x00, 0x00, // timestamp 65536
            0xDE, 0xAD, 0xBE, 0xEF, // SSRC
            0x00, 0x00, 0x00, 0x07, // CSRC 7
            0xBE, 0xDE, 0x00, 0x01, // extension profile, 1 word
            0x10, 0x20, 0x30, 0x40,
            0x0A, 0x0B,             // payload
            0x00, 0x02);            // 2 bytes of padding
        RTPPacket packet = RTPPacket.parseBytes(raw);
        assertTrue(packet.getMarker());
        assertEquals(96, packet.getPayloadType());
        assertEquals(65534, packet.getSequenceNumber());
        // The timestamp bytes 00 01 00 00 read big-endian as 0x10000 = 65536.
        assertEquals(65536L, packet.getTimestamp());
        assertEquals(0xDEADBEEFL, packet.getSynchronizationSource());
        assertArrayEquals(new long[] { 7 }, packet.getContributingSources());
        assertEquals(0xBEDE, packet.getExtensionProfile());
        assertArrayEquals(bytes(0x0A, 0x0B), packet.getPayload());

        // Encoding the parsed packet and parsing it again must give the same payload and extension
        // data.
        RTPPacket reparsed = RTPPacket.parseBytes(packet.getBytes());
        assertArrayEquals(packet.getPayload(), reparsed.getPayload());
        assertArrayEquals(packet.getExtensionData(), reparsed.getExtensionData());
        // Counting forward from 65534 across the wrap goes 65535, 0, 1, so the delta is 3, not a
        // large negative number.
        assertEquals(3, RTPPacket.getSequenceNumberDelta(1, 65534));
        // 0x40 carries version 1 in its top two bits, so the parser returns null instead of a
        // packet.
        assertNull(RTPPacket.parseBytes(bytes(0x40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)));
    }

    @Test
    public void parsesCompoundRtcp() throws Exception
    {
        RTCPSrPacket sr = new RTCPSrPacket(0x11223344L);
        sr.setNTPTimestamp(0x0102030405060708L);
        sr.setRTPTimestamp(90000);
        sr.setPacketCount(10);
        sr.setOctetCount(1000);
        RTCPReportBlock block = new RTCPReportBlock();
        block.setSynchronizationSource(0x55667788L);
        // Fraction lost is an 8-bit share of 256: 64/256 = 0.25, which getPercentLost returns
        // below.
        block.setFractionLost((short)64);
        block.setCumulativeNumberOfPacketsLost(-3);
        block.setExtendedHighestSequenceNumberReceived(70000);
        block.setInterarrivalJitter(12);
        block.setLastSenderReportTimestamp(0x03040506L);
        block.setDelaySinceLastSenderReport(65536);
        sr.setReportBlock(block);

        RTCPGenericNackPacket nack = new RTCPGenericNackPacket();
        RTCPFbGenericNack entry = new RTCPFbGenericNack();
        entry.setPacketId(1000);
        entry.setLostPacketIdPlus(3, true);
        nack.addGenericNACK(entry);

        RTCPByePacket bye = new RTCPByePacket(new long[] { 0x11223344L });
        bye.setReasonForLeaving("done");

        byte[] compound = RTCPPacket.getBytesMultiple(new RTCPPacket[] { sr, nack, bye });
        // RTCP packets are whole 32-bit words, so the compound length is a multiple of 4.
        assertEquals(0, compound.length % 4);
        RTCPPacket[] packets = RTCPPacket.parseBytes(compound);
        assertEquals(3, packets.length);

        RTCPSrPacket sr2 = (RTCPSrPacket)packets[0];
        assertEquals(0x0102030405060708L, sr2.getNTPTimestamp());
        assertEquals(90000, sr2.getRTPTimestamp());
        RTCPReportBlock block2 = sr2.getReportBlock();
        assertEquals(0x55667788L, block2.getSynchronizationSource());
        assertEquals(0.25, block2.getPercentLost(), 0.0001);
        assertEquals(-3, block2.getCumulativeNumberOfPacketsLost());
        assertEquals(70000, block2.getExtendedHighestSequenceNumberReceived());
        assertEquals(65536, block2.getDelaySinceLastSenderReport());

        RTCPFbGenericNack entry2 = ((RTCPGenericNackPacket)packets[1]).getGenericNACKs()[0];
        assertEquals(1000, entry2.getPacketId());
        assertTrue(entry2.getLostPacketIdPlus(3));
        assertEquals(4, entry2.getBitmaskOfLostPackets());

        assertEquals("done", ((RTCPByePacket)packets[2]).getReasonForLeaving());
    }

    @Test
    public void parsesSdesWithTwoChunks() throws Exception
    {
        RTCPSdesPacket sdes = new RTCPSdesPacket();
        sdes.setSourceDescriptionChunks(new RTCPSourceDescriptionChunk[] { cnameChunk(0x11223344L, "audio"), cnameChunk(0x55667788L, "video") });
        // A compound of one packet is enough to round-trip the SDES chunk list.
        RTCPSdesPacket parsed = (RTCPSdesPacket)RTCPPacket.parseBytes(RTCPPacket.getBytesMultiple(new RTCPPacket[] { sdes }))[0];

        RTCPSourceDescriptionChunk[] chunks = parsed.getSourceDescriptionChunks();
        assertEquals(2, chunks.length);
        assertEquals(1, chunks[0].getSourceDescriptionItems().length);
        assertEquals(0x55667788L, chunks[1].getSynchronizationSource());
        assertEquals("video", chunks[1].getSourceDescriptionItems()[0].getText());
    }

    private static RTCPSourceDescriptionChunk cnameChunk(long synchronizationSource, String cname)
    {
        RTCPSourceDescriptionItem item = new RTCPSourceDescriptionItem();
        // Type 1 is the CNAME item in RTP SDES.
        item.setType((byte)1);
        item.setText(cname);
        RTCPSourceDescriptionChunk chunk = new RTCPSourceDescriptionChunk();
        chunk.setSynchronizationSource(synchronizationSource);
        chunk.setSourceDescriptionItems(new RTCPSourceDescriptionItem[] { item });
        return chunk;
    }
}
