/*
 * Checks media rules in separate tests. G.711 codes and their round-trip error, FEC recovery of
 * one dropped packet from RED-wrapped packets, and resampled length over ten buffers are covered.
 * So are 16-bit mixing of two sources, a three-packet VP8 key frame across the sequence number
 * wrap, and the jitter buffer's handling of a duplicate. The rtp and timed helpers build the input
 * packets.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.DoubleAction;
import fm.SingleAction;
import fm.icelink.RTPPacket;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * G.711 reference values, ULP FEC recovery of a lost packet, resampled lengths, mixed 16-bit audio,
 * VP8 frames across the sequence number wrap, and duplicate packets in the jitter buffer.
 */
public class MediaRulesTest {

    @Test
    public void g711MatchesReferenceCodes() {
        // Silence is 0xFF in mu-law and 0xD5 in A-law; full scale keeps its sign.
        assertEquals((byte)0xFF, PcmuCodec.encodeSample((short)0));
        assertEquals((byte)0xD5, PcmaCodec.encodeSample((short)0));
        assertEquals((byte)0x80, PcmuCodec.encodeSample((short)32767));
        assertEquals((byte)0x00, PcmuCodec.encodeSample((short)-32768));
        // Every 97th sample is tested. The allowed error grows with |s| because companding uses
        // larger steps for louder samples, and A-law gets a wider fixed margin than mu-law.
        for (int s = -32768; s < 32768; s += 97) {
            int u = PcmuCodec.decodeSample(PcmuCodec.encodeSample((short)s));
            int a = PcmaCodec.decodeSample(PcmaCodec.encodeSample((short)s));
            assertTrue("mu-law " + s, Math.abs(u - s) <= Math.abs(s) / 16 + 8);
            assertTrue("A-law " + s, Math.abs(a - s) <= Math.abs(s) / 16 + 16);
        }
    }

    /**
     * Builds a 12-byte version 2 header with no CSRCs. Payload bytes are derived from the sequence
     * number, so each packet differs and a recovered packet can be compared byte for byte.
     */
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
            // Creates packets 100 to 103 with payloads of 20, 25, 30 and 35 bytes, the marker on
            // the last. Each is wrapped in RED with payload type 116 and also fed to the FEC
            // generator with a 12-byte header length.
            media[i] = rtp(100 + i, 96, i == 3, 20 + i * 5);
            FecRedPacket packet = producer.buildRedPacket(media[i], media[i].length - 12, 12, 116);
            red.add(packet.getData());
            assertTrue(producer.addRtpPacketAndGenerateFec(media[i], media[i].length - 12, 12));
        }
        // FEC packets are numbered from 104 on, after the media, and carried in RED with 117 as
        // the inner FEC type.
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
        // Indexes 0-3 of red are the media packets, so skipping 2 drops packet 102 and leaves the
        // FEC packets to rebuild it.
        for (int i = 0; i < red.size(); i++) {
            if (i == 2) {
                continue; // lost on the way
            }
            byte[] packet = red.get(i);
            assertTrue(receiver.addReceivedRedPacket(12, 0, packet, packet.length, 117));
            assertTrue(receiver.processReceivedFec());
        }

        // Three media packets are passed through directly and one is rebuilt, so there are 4. The
        // rebuilt one comes last because recovery needs the FEC that follows the media.
        assertEquals(4, received.size());
        FecRawPacket recovered = received.get(received.size() - 1);
        assertArrayEquals(media[2], java.util.Arrays.copyOf(recovered.getData(), recovered.getLength()));
    }

    @Test
    public void resamplerKeepsDurationAcrossBuffers() {
        // 48000 to 8000 Hz is a ratio of 6, so each 960-sample buffer gives about 160 samples. The
        // delta of 1 allows for a remainder carried between buffers.
        Resampler resampler = new Resampler(48000, 8000);
        int total = 0;
        for (int i = 0; i < 10; i++) {
            AudioBuffer buffer = new AudioBuffer(new byte[960 * 2], 0, 960 * 2); // 20 ms mono at 48 kHz
            assertTrue(Resampler.resampleAndConvert(buffer, resampler, 1, 1));
            total += buffer.getLength() / 2;
        }
        assertEquals(1600, total, 1); // 200 ms at 8 kHz
    }

    @Test
    public void mixerAddsSixteenBitSamples() throws Exception {
        // At 8000 Hz mono, 20 ms is 160 samples, which is 320 bytes, the size of each input.
        AudioMixer mixer = new AudioMixer(8000, 1, 20);
        byte[][] inputs = new byte[][] { new byte[320], new byte[320] };
        SoundUtility.writePcmShort((short)200, inputs[0], 0);
        SoundUtility.writePcmShort((short)100, inputs[1], 0);
        SoundUtility.writePcmShort((short)-300, inputs[0], 2);
        SoundUtility.writePcmShort((short)100, inputs[1], 2);
        for (int i = 0; i < 2; i++) {
            mixer.addSource("source" + i, 8000, 1);
            mixer.addSourceFrame("source" + i, new AudioBuffer(inputs[i]));
        }
        // With capacity 1, offer drops later frames, so poll gets the first mixed frame.
        final ArrayBlockingQueue<byte[]> frames = new ArrayBlockingQueue<byte[]>(1);
        mixer.addOnFrame(new SingleAction<AudioBuffer>() {
            public void invoke(AudioBuffer buffer) {
                frames.offer(java.util.Arrays.copyOfRange(buffer.getData(), buffer.getIndex(), buffer.getIndex() + buffer.getLength()));
            }
        });
        assertTrue(mixer.start());
        byte[] mixed = frames.poll(5, TimeUnit.SECONDS);
        mixer.stop();

        // Samples are summed per position: 200 + 100 = 300 and -300 + 100 = -200.
        assertEquals(300, SoundUtility.readPcmShort(mixed, 0));
        assertEquals(-200, SoundUtility.readPcmShort(mixed, 2));
    }

    @Test
    public void vp8KeyFrameAcrossSequenceWrapKeepsItsSize() {
        byte[] frame = new byte[2500];
        // The low bit of the first byte is 0, which marks a VP8 key frame, and 9D 01 2A is the key
        // frame start code. Width and height are little-endian 16-bit values: 0x0140 = 320 and
        // 0x00F0 = 240.
        frame[0] = 0x10; // key frame tag
        frame[3] = (byte)0x9D;
        frame[4] = 0x01;
        frame[5] = 0x2A;
        frame[6] = 0x40; // width 320
        frame[7] = 0x01;
        frame[8] = (byte)0xF0; // height 240
        Vp8Padep padep = new Vp8Padep();
        RTPPacket[] packets = padep.packetize(frame, 3000);
        assertEquals(3, packets.length);
        byte[] assembled = null;
        for (int i = 0; i < packets.length; i++) {
            // Sequence numbers 65534, 65535 and 0 put the wrap inside the frame. Only the value
            // from the last depacketize call is kept and compared.
            packets[i].setSequenceNumber((65534 + i) & 0xFFFF);
            assembled = padep.depacketize(packets[i]);
        }

        assertArrayEquals(frame, assembled);
        assertEquals(320, Vp8Padep.getWidth(assembled));
        assertEquals(240, Vp8Padep.getHeight(assembled));
    }

    private static RTPPacket timed(int sequenceNumber, long timestamp) {
        RTPPacket packet = new RTPPacket(new byte[10]);
        packet.setSequenceNumber(sequenceNumber);
        packet.setTimestamp(timestamp);
        return packet;
    }

    @Test
    public void jitterBufferReturnsEachPacketOnce() {
        // Timestamps step by 3000 at a 90000 Hz clock, one frame every 1/30 s.
        RemoteCaptureJitterBuffer buffer = new RemoteCaptureJitterBuffer("video", 90000, 0, 0);
        assertTrue(buffer.push(timed(1, 0)));
        assertTrue(buffer.push(timed(2, 3000)));
        assertEquals(1, buffer.pull()[0].getSequenceNumber());

        // Packet 1 was already pulled, so pushing it again is refused. The next pull returns only
        // packet 2, not the repeat.
        assertFalse(buffer.push(timed(1, 0))); // arrives a second time
        assertTrue(buffer.push(timed(3, 6000)));
        RTPPacket[] pulled = buffer.pull();
        assertEquals(1, pulled.length);
        assertEquals(2, pulled[0].getSequenceNumber());
    }
}
