/*
 * Round-trips RTP and RTCP through two Encryptors built with mirrored keys and salts, where the
 * sender's local pair is the receiver's remote pair. It checks the protected length, that the
 * payload text is hidden, sequence rollover, rejection of a tampered packet and that RTCP bytes do
 * not decrypt as RTP.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EncryptorTest
{
    private static byte[] fill(int length, int seed)
    {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++)
        {
            // Bytes count up from seed, giving each key and salt distinct contents; values past
            // 127 wrap in the byte cast.
            b[i] = (byte)(seed + i);
        }
        return b;
    }

    @Test
    public void srtpAndSrtcpRoundTripAcrossRollover() throws Exception
    {
        byte[] keyA = fill(16, 1), saltA = fill(14, 40), keyB = fill(16, 90), saltB = fill(14, 120);
        Encryptor sender = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Default, keyA, saltA, keyB, saltB);
        Encryptor receiver = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Default, keyB, saltB, keyA, saltA);

        byte[] payload = "media payload".getBytes("UTF-8");
        // 65534, 65535, 0, 1 crosses the wrap of the 16-bit sequence number, so the receiver must
        // follow the rollover to decrypt packets 0 and 1.
        for (int sequenceNumber : new int[] { 65534, 65535, 0, 1 })
        {
            RTPPacket packet = new RTPPacket(payload);
            packet.setPayloadType((byte)96);
            packet.setSequenceNumber(sequenceNumber);
            packet.setSynchronizationSource(1234);
            byte[] protectedBytes = sender.encryptRTP(packet);
            // A 12-byte header, the 13 payload bytes and 10 trailing bytes: 35 bytes in all.
            assertEquals(12 + payload.length + 10, protectedBytes.length);
            assertFalse(new String(protectedBytes, "ISO-8859-1").contains("media payload"));
            RTPPacket clear = receiver.decryptRTP(protectedBytes);
            assertArrayEquals(payload, clear.getPayload());
            assertEquals(sequenceNumber, clear.getSequenceNumber());
        }

        RTPPacket packet = new RTPPacket(payload);
        packet.setSynchronizationSource(1234);
        packet.setSequenceNumber(2);
        byte[] tampered = sender.encryptRTP(packet);
        // Byte 14 lies in the encrypted payload, two bytes past the 12-byte header; flipping one
        // bit must make decryptRTP return null.
        tampered[14] ^= 1;
        assertNull(receiver.decryptRTP(tampered));

        byte[] rtcp = sender.encryptRTCP(new RTCPPacket[] { new RTCPRrPacket(1234) });
        // Protected RTCP bytes must not pass as RTP; decryptRTCP must read them back instead.
        assertNull(receiver.decryptRTP(rtcp));
        RTCPPacket[] packets = receiver.decryptRTCP(rtcp);
        assertEquals(1234, ((RTCPRrPacket)packets[0]).getSynchronizationSource());
    }
}
