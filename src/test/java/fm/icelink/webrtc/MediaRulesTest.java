package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.DoubleAction;

import java.util.ArrayList;

import org.junit.Test;

/** G.711 reference values, ULP FEC recovery of a lost packet, and resampled lengths. */
public class MediaRulesTest {

    @Test
    public void g711MatchesReferenceCodes() {
        // Silence is 0xFF in mu-law and 0xD5 in A-law; full scale keeps its sign.
        assertEquals((byte)0xFF, PcmuCodec.encodeSample((short)0));
        assertEquals((byte)0xD5, PcmaCodec.encodeSample((short)0));
        assertEquals((byte)0x80, PcmuCodec.encodeSample((short)32767));
        assertEquals((byte)0x00, PcmuCodec.encodeSample((short)-32768));
        for (int s = -32768; s < 32768; s += 97) {
            int u = PcmuCodec.decodeSample(PcmuCodec.encodeSample((short)s));
            int a = PcmaCodec.decodeSample(PcmaCodec.encodeSample((short)s));
            assertTrue("mu-law " + s, Math.abs(u - s) <= Math.abs(s) / 16 + 8);
            assertTrue("A-law " + s, Math.abs(a - s) <= Math.abs(s) / 16 + 16);
        }
    }

    private static byte[] rtp(int sequenceNumber, int payloadType, boolean marker, int payloadLength) {
        byte[] packet = new byte[12 + payloadLength];
        packet[0] = (byte)0x80;
        packet[1] = (byte)((marker ? 0x80 : 0) | payloadType);
        packet[2] = (byte)(sequenceNumber >> 8);
        packet[3] = (byte)sequenceNumber;
        packet[7] = 42; // timestamp
        packet[11] = 7; // SSRC
        for (int i = 0; i < payloadLength; i++) {
            packet[12 + i] = (byte)(sequenceNumber * 31 + i);
        }
        return packet;
    }

    @Test
    public void fecRecoversOneLostMediaPacket() {
        FecProducer producer = new FecProducer(new FecContext());
        FecProtectionParameters parameters = new FecProtectionParameters();
        parameters.setFecRate(128);
        producer.setFecParameters(parameters, 0);

        ArrayList<byte[]> red = new ArrayList<byte[]>();
        byte[][] media = new byte[4][];
        for (int i = 0; i < 4; i++) {
            media[i] = rtp(100 + i, 96, i == 3, 20 + i * 5);
            FecRedPacket packet = producer.buildRedPacket(media[i], media[i].length - 12, 12, 116);
            red.add(packet.getData());
            assertTrue(producer.addRtpPacketAndGenerateFec(media[i], media[i].length - 12, 12));
        }
        int sequenceNumber = 104;
        while (producer.getFecAvailable()) {
            red.add(producer.getFecPacket(116, 117, sequenceNumber++, 12).getData());
        }

        final ArrayList<FecRawPacket> received = new ArrayList<FecRawPacket>();
        FecReceiver receiver = new FecReceiver(new DoubleAction<FecRawPacket, Boolean>() {
            public void invoke(FecRawPacket packet, Boolean doJitter) {
                received.add(packet);
            }
        });
        for (int i = 0; i < red.size(); i++) {
            if (i == 2) {
                continue; // lost on the way
            }
            byte[] packet = red.get(i);
            assertTrue(receiver.addReceivedRedPacket(12, 0, packet, packet.length, 117));
            assertTrue(receiver.processReceivedFec());
        }

        assertEquals(4, received.size());
        FecRawPacket recovered = received.get(received.size() - 1);
        assertArrayEquals(media[2], java.util.Arrays.copyOf(recovered.getData(), recovered.getLength()));
    }

    @Test
    public void resamplerKeepsDurationAcrossBuffers() {
        Resampler resampler = new Resampler(48000, 8000);
        int total = 0;
        for (int i = 0; i < 10; i++) {
            AudioBuffer buffer = new AudioBuffer(new byte[960 * 2], 0, 960 * 2); // 20 ms mono at 48 kHz
            assertTrue(Resampler.resampleAndConvert(buffer, resampler, 1, 1));
            total += buffer.getLength() / 2;
        }
        assertEquals(1600, total, 1); // 200 ms at 8 kHz
    }
}
