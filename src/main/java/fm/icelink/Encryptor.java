/*
 * Turns RTP packets and compound RTCP packets into SRTP/SRTCP byte arrays and back. The
 * constructor picks a cipher flag and a tag length from the mode, then builds two Context objects
 * from separate master key/salt pairs: one for the encrypt methods and one for the decrypt
 * methods. In Null mode neither context is built, and the encrypt and decrypt methods only
 * serialize or parse. Each Context keeps per-SSRC rollover state and an SRTCP index, and it reuses
 * one AES cipher and two HMAC objects, so every context call goes through one shared lock. Decrypt
 * methods return null for input that is too short or fails its tag, and for RTP input that carries
 * an RTCP packet type.
 */
package fm.icelink;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects RTP and RTCP with SRTP/SRTCP (RFC 3711): AES-128 counter mode (or no cipher for the
 * NULL suites) and an HMAC-SHA1 tag of 80 or 32 bits on SRTP, 80 bits on SRTCP. Session keys
 * are derived from the master key and salt with the AES-CM PRF (RFC 3711 section 4.3, key
 * derivation rate 0). One master key/salt pair protects what is sent, the other what is received.
 * EncryptionMode.Null passes packets through as plain RTP/RTCP.
 */
public class Encryptor
{
    private StreamProtocol _protocol;
    private EncryptionMode _encryptionMode;
    /**
     * Both contexts are null exactly when the mode is Null; the encrypt methods test the first one
     * and the decrypt methods test the second to choose the unprotected path.
     */
    private Context _encryptContext;
    private Context _decryptContext;
    /**
     * Guards both contexts, because each protect/unprotect call re-initialises a shared Cipher,
     * feeds a shared Mac and mutates the source map, and two interleaved calls would mix that
     * state.
     */
    private final Object _lock = new Object();

    /**
     * Creates an encryptor.
     * @param protocol The stream protocol.
     * @param encryptionMode The SRTP protection.
     * @param encryptKey The master key for what is sent.
     * @param encryptSalt The master salt for what is sent.
     * @param decryptKey The master key for what is received.
     * @param decryptSalt The master salt for what is received.
     */
    public Encryptor(StreamProtocol protocol, EncryptionMode encryptionMode, byte[] encryptKey, byte[] encryptSalt, byte[] decryptKey, byte[] decryptSalt) throws Exception
    {
        _protocol = protocol;
        // A null mode is stored as Null, so getEncryptionMode never returns null.
        _encryptionMode = (encryptionMode == null) ? EncryptionMode.Null : encryptionMode;
        if (_encryptionMode != EncryptionMode.Null)
        {
            // Only the two AES suites encrypt; NullStrong and NullWeak still append a tag but
            // leave the payload readable.
            boolean cipher = (_encryptionMode == EncryptionMode.Default || _encryptionMode == EncryptionMode.Aes128Weak);
            // SRTP tag size in bytes: 10 (80 bits) for Default and NullStrong, 4 (32 bits) for
            // Aes128Weak and NullWeak. SRTCP ignores this and always uses 10.
            int tagLength = (_encryptionMode == EncryptionMode.Default || _encryptionMode == EncryptionMode.NullStrong) ? 10 : 4;
            _encryptContext = new Context(encryptKey, encryptSalt, cipher, tagLength);
            _decryptContext = new Context(decryptKey, decryptSalt, cipher, tagLength);
        }
    }

    public StreamProtocol getProtocol()
    {
        return _protocol;
    }

    public EncryptionMode getEncryptionMode()
    {
        return _encryptionMode;
    }

    /**
     * Serializes and protects an RTP packet.
     */
    public byte[] encryptRTP(RTPPacket packet) throws Exception
    {
        byte[] plain = packet.getBytes();
        if (_encryptContext == null)
        {
            return plain;
        }
        synchronized (_lock)
        {
            // The header length is the serialized size minus the payload size, so the header,
            // CSRCs and any extension stay in clear and only the bytes after them are encrypted.
            return _encryptContext.protectRtp(plain, packet.getSynchronizationSource(), packet.getSequenceNumber(), plain.length - packet.getPayload().length);
        }
    }

    /**
     * Checks and unprotects an RTP packet. Returns null if the data is RTCP (RFC 5761 payload
     * types 72-76) or fails authentication.
     */
    public RTPPacket decryptRTP(byte[] buffer) throws Exception
    {
        // 12 bytes is the fixed RTP header; shorter input can be neither parsed nor authenticated.
        if (buffer == null || buffer.length < 12)
        {
            return null;
        }
        // Masking the low 7 bits of byte 1 drops the marker bit, so RTCP packet types 200-204 in
        // that byte read as 72-76 (200 & 0x7F = 72). This is how RTCP sharing the RTP port is
        // turned away here.
        int payloadType = buffer[1] & 0x7F;
        if (payloadType >= 72 && payloadType <= 76)
        {
            return null;
        }
        if (_decryptContext == null)
        {
            return RTPPacket.parseBytes(buffer);
        }
        byte[] plain;
        synchronized (_lock)
        {
            plain = _decryptContext.unprotectRtp(buffer);
        }
        // A null from unprotectRtp means the tag did not match, so parsing only ever runs on
        // verified, decrypted bytes.
        return (plain == null) ? null : RTPPacket.parseBytes(plain);
    }

    /**
     * Serializes and protects a compound RTCP packet.
     */
    public byte[] encryptRTCP(RTCPPacket[] packets) throws Exception
    {
        byte[] plain = RTCPPacket.getBytesMultiple(packets);
        if (_encryptContext == null)
        {
            return plain;
        }
        synchronized (_lock)
        {
            return _encryptContext.protectRtcp(plain);
        }
    }

    /**
     * Checks and unprotects a compound RTCP packet. Returns null if it fails authentication.
     */
    public RTCPPacket[] decryptRTCP(byte[] buffer) throws Exception
    {
        // 8 bytes covers the RTCP header and sender SSRC; unprotectRtcp separately requires 22
        // bytes, to make room for the index word and the tag.
        if (buffer == null || buffer.length < 8)
        {
            return null;
        }
        if (_decryptContext == null)
        {
            RTCPPacket[] packets = RTCPPacket.parseBytes(buffer);
            return (packets == null) ? new RTCPPacket[0] : packets;
        }
        byte[] plain;
        synchronized (_lock)
        {
            plain = _decryptContext.unprotectRtcp(buffer);
        }
        if (plain == null)
        {
            return null;
        }
        RTCPPacket[] packets = RTCPPacket.parseBytes(plain);
        // A failed parse becomes an empty array, so a null return always means the tag check
        // failed.
        return (packets == null) ? new RTCPPacket[0] : packets;
    }

    /**
     * Forgets the per-source state.
     */
    public void clear()
    {
        // Only the per-SSRC rollover state is dropped; derived keys and the SRTCP index are kept,
        // so the next packet from any source starts again at rollover counter 0.
        synchronized (_lock)
        {
            if (_encryptContext != null)
            {
                _encryptContext.clear();
            }
            if (_decryptContext != null)
            {
                _decryptContext.clear();
            }
        }
    }

    /**
     * One direction of an SRTP/SRTCP crypto context.
     */
    private static class Context
    {
        private boolean _cipher;
        private int _tagLength;
        private SecretKeySpec _rtpKey;
        private byte[] _rtpSalt;
        private Mac _rtpMac;
        private SecretKeySpec _rtcpKey;
        private byte[] _rtcpSalt;
        private Mac _rtcpMac;
        private Cipher _aes;
        /**
         * Each SSRC maps to an array: [0] is the rollover counter, [1] the last or highest
         * sequence number, and [2] is set to 1 on creation and not read in this class.
         */
        private HashMap<Long, long[]> _sources = new HashMap<Long, long[]>(); // ssrc -> { roc, highest seq, seen }
        /**
         * 31-bit SRTCP index for outgoing packets, shared by every SSRC of this context; it starts
         * at 0 and wraps to 0 after 0x7FFFFFFF.
         */
        private long _rtcpIndex;

        Context(byte[] masterKey, byte[] masterSalt, boolean cipher, int tagLength) throws Exception
        {
            _cipher = cipher;
            _tagLength = tagLength;
            // A single CTR cipher that crypt re-initialises with a new IV for every packet.
            _aes = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKeySpec master = new SecretKeySpec(masterKey, "AES");
            // Labels 0-2 give the SRTP encryption key (16 bytes), authentication key (20 bytes)
            // and salt (14 bytes); labels 3-5 give the same three for SRTCP.
            _rtpKey = new SecretKeySpec(derive(master, masterSalt, 0, 16), "AES");
            _rtpMac = Mac.getInstance("HmacSHA1");
            _rtpMac.init(new SecretKeySpec(derive(master, masterSalt, 1, 20), "HmacSHA1"));
            _rtpSalt = derive(master, masterSalt, 2, 14);
            _rtcpKey = new SecretKeySpec(derive(master, masterSalt, 3, 16), "AES");
            _rtcpMac = Mac.getInstance("HmacSHA1");
            _rtcpMac.init(new SecretKeySpec(derive(master, masterSalt, 4, 20), "HmacSHA1"));
            _rtcpSalt = derive(master, masterSalt, 5, 14);
        }

        void clear()
        {
            _sources.clear();
        }

        // RFC 3711 section 4.3.1/4.3.3: AES-CM PRF keyed by the master key, with IV (label XOR salt) * 2^16
        private byte[] derive(SecretKeySpec master, byte[] masterSalt, int label, int length) throws Exception
        {
            byte[] iv = new byte[16];
            // A salt shorter than 14 bytes leaves the remaining IV bytes zero; bytes 14-15 are
            // always zero, which gives the shift by 2^16.
            System.arraycopy(masterSalt, 0, iv, 0, Math.min(14, masterSalt.length));
            // Byte 7 is where the one-byte label lands when the 7-byte key id (label then six zero
            // index bytes, since the derivation rate is 0) is aligned to the right of the 14-byte
            // salt.
            iv[7] ^= (byte)label;
            Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, master, new IvParameterSpec(iv));
            // CTR-encrypting zeros returns the raw keystream, so the result is the PRF output cut
            // to length bytes.
            return aes.doFinal(new byte[length]);
        }

        // IV = (salt * 2^16) XOR (SSRC * 2^64) XOR (index * 2^16)
        private byte[] iv(byte[] salt, long ssrc, long index)
        {
            byte[] iv = new byte[16];
            // Salt fills bytes 0-13, and bytes 14-15 stay zero as the block counter.
            System.arraycopy(salt, 0, iv, 0, 14);
            for (int i = 0; i < 4; i++)
            {
                // SSRC goes big-endian into bytes 4-7, its 2^64 position.
                iv[4 + i] ^= (byte)(ssrc >>> (8 * (3 - i)));
            }
            for (int i = 0; i < 6; i++)
            {
                // The low 48 bits of the index go into bytes 8-13. Example: rollover counter 1
                // with sequence 5 gives index 0x10005, so bytes 11-13 get 0x01, 0x00, 0x05.
                iv[8 + i] ^= (byte)(index >>> (8 * (5 - i)));
            }
            return iv;
        }

        private void crypt(SecretKeySpec key, byte[] iv, byte[] data, int offset, int length) throws Exception
        {
            // Re-initialising restarts the counter at the given IV, and the output then overwrites
            // the input range in place.
            _aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] out = _aes.doFinal(data, offset, length);
            System.arraycopy(out, 0, data, offset, length);
        }

        byte[] protectRtp(byte[] plain, long ssrc, int sequenceNumber, int headerLength) throws Exception
        {
            long[] state = _sources.get(ssrc);
            if (state == null)
            {
                state = new long[] { 0, sequenceNumber, 1 };
                _sources.put(ssrc, state);
            }
            else
            {
                // A drop of more than 0x8000 counts as a wrap: going from 0xFFFF to 0x0000 drops
                // by 0xFFFF, so the counter goes up by 1. A smaller drop is taken as reordering
                // and leaves the counter unchanged.
                if (sequenceNumber < state[1] && state[1] - sequenceNumber > 0x8000)
                {
                    state[0] = (state[0] + 1) & 0xFFFFFFFFL; // sequence number wrapped
                }
                // The last sent number is stored even when it is lower, so the next wrap test
                // compares against the latest packet.
                state[1] = sequenceNumber;
            }
            long roc = state[0];
            // 48-bit packet index: rollover counter 2 with sequence 0x0010 gives 0x20010.
            long index = (roc << 16) | sequenceNumber;
            byte[] out = new byte[plain.length + _tagLength];
            System.arraycopy(plain, 0, out, 0, plain.length);
            if (_cipher && plain.length > headerLength)
            {
                crypt(_rtpKey, iv(_rtpSalt, ssrc, index), out, headerLength, plain.length - headerLength);
            }
            // The tag covers the whole packet as sent, followed by the 4-byte big-endian rollover
            // counter, which is authenticated but never transmitted.
            _rtpMac.update(out, 0, plain.length);
            _rtpMac.update(new byte[] { (byte)(roc >>> 24), (byte)(roc >>> 16), (byte)(roc >>> 8), (byte)roc });
            byte[] tag = _rtpMac.doFinal();
            // The 20-byte HMAC-SHA1 output is cut to its first _tagLength bytes.
            System.arraycopy(tag, 0, out, plain.length, _tagLength);
            return out;
        }

        byte[] unprotectRtp(byte[] buffer) throws Exception
        {
            if (buffer.length < 12 + _tagLength)
            {
                return null;
            }
            int length = buffer.length - _tagLength;
            // SSRC (bytes 8-11) and sequence number (bytes 2-3) come from the header, which is
            // never encrypted.
            long ssrc = RTPPacket.readInt(buffer, 8);
            int sequenceNumber = RTPPacket.readShort(buffer, 2);

            // RFC 3711 appendix A: estimate the rollover counter
            long[] state = _sources.get(ssrc);
            long roc;
            if (state == null)
            {
                roc = 0;
            }
            else
            {
                long sl = state[1];
                roc = state[0];
                // Estimate from the highest sequence sl. With sl 0xFFF0 and incoming 0x0005, sl -
                // 0x8000 = 0x7FF0 is above 5, so the packet is taken as coming after a wrap and
                // the counter +1 is tried. With sl 0x0005 and incoming 0xFFF0, the difference
                // exceeds 0x8000, so the packet is taken as late from before the wrap and the
                // counter -1 is tried.
                if (sl < 0x8000)
                {
                    if (sequenceNumber - sl > 0x8000)
                    {
                        roc = (roc - 1) & 0xFFFFFFFFL;
                    }
                }
                else if (sl - 0x8000 > sequenceNumber)
                {
                    roc = (roc + 1) & 0xFFFFFFFFL;
                }
            }

            // The guessed counter is part of the MAC input, so a wrong guess makes the tag fail
            // and the packet is dropped instead of being decrypted with the wrong keystream.
            _rtpMac.update(buffer, 0, length);
            _rtpMac.update(new byte[] { (byte)(roc >>> 24), (byte)(roc >>> 16), (byte)(roc >>> 8), (byte)roc });
            byte[] tag = _rtpMac.doFinal();
            for (int i = 0; i < _tagLength; i++)
            {
                if (tag[i] != buffer[length + i])
                {
                    return null;
                }
            }

            // State changes only after the tag has matched, so a packet with a bad tag cannot move
            // the rollover counter.
            if (state == null)
            {
                _sources.put(ssrc, new long[] { roc, sequenceNumber, 1 });
            }
            else if (roc != state[0] || sequenceNumber > state[1])
            {
                // The state advances only for the next rollover or a higher number within the same
                // rollover; late packets leave it alone.
                if (roc == ((state[0] + 1) & 0xFFFFFFFFL) || (roc == state[0] && sequenceNumber > state[1]))
                {
                    state[0] = roc;
                    state[1] = sequenceNumber;
                }
            }

            byte[] plain = new byte[length];
            System.arraycopy(buffer, 0, plain, 0, length);
            // The header length is recomputed from the bytes: 12, plus 4 per CSRC (low nibble of
            // byte 0), plus the extension's 4-byte header and its word count times 4 when bit 0x10
            // is set. Example: 2 CSRCs and an extension of 3 words give 12 + 8 + 4 + 12 = 36.
            int headerLength = 12 + (plain[0] & 0x0F) * 4;
            if ((plain[0] & 0x10) != 0 && length >= headerLength + 4)
            {
                headerLength += 4 + RTPPacket.readShort(plain, headerLength + 2) * 4;
            }
            if (_cipher && length > headerLength)
            {
                // This uses the same index formula as protectRtp, with the estimated counter, so
                // the keystream matches the sender's.
                crypt(_rtpKey, iv(_rtpSalt, ssrc, ((long)roc << 16) | sequenceNumber), plain, headerLength, length - headerLength);
            }
            return plain;
        }

        byte[] protectRtcp(byte[] plain) throws Exception
        {
            long index = _rtcpIndex;
            // Masking to 31 bits keeps the counter clear of the top bit, which carries the
            // encryption flag.
            _rtcpIndex = (_rtcpIndex + 1) & 0x7FFFFFFFL;
            // The sender SSRC at bytes 4-7 of the first RTCP packet feeds the IV.
            long ssrc = RTPPacket.readInt(plain, 4);
            // Output layout: RTCP bytes, a 4-byte flag-and-index word, then a 10-byte tag; SRTCP
            // here always uses the 80-bit tag, whatever _tagLength is.
            byte[] out = new byte[plain.length + 4 + 10];
            System.arraycopy(plain, 0, out, 0, plain.length);
            if (_cipher && plain.length > 8)
            {
                crypt(_rtcpKey, iv(_rtcpSalt, ssrc, index), out, 8, plain.length - 8);
            }
            // Top bit set means the payload is encrypted; the NULL suites send the word with that
            // bit clear.
            long eIndex = (_cipher ? 0x80000000L : 0) | index;
            RTPPacket.writeInt(out, plain.length, eIndex);
            // Unlike SRTP, the MAC covers the flag-and-index word, which travels with the packet.
            _rtcpMac.update(out, 0, plain.length + 4);
            byte[] tag = _rtcpMac.doFinal();
            System.arraycopy(tag, 0, out, plain.length + 4, 10);
            return out;
        }

        byte[] unprotectRtcp(byte[] buffer) throws Exception
        {
            if (buffer.length < 8 + 4 + 10)
            {
                return null;
            }
            // length is the RTCP part only; the 4 index bytes follow it and the 10 tag bytes end
            // the buffer.
            int length = buffer.length - 14;
            _rtcpMac.update(buffer, 0, length + 4);
            byte[] tag = _rtcpMac.doFinal();
            for (int i = 0; i < 10; i++)
            {
                if (tag[i] != buffer[length + 4 + i])
                {
                    return null;
                }
            }
            // The index and flag come from the received word, not from local state, and the flag
            // alone decides whether to decrypt.
            long eIndex = RTPPacket.readInt(buffer, length);
            boolean encrypted = (eIndex & 0x80000000L) != 0;
            long index = eIndex & 0x7FFFFFFFL;
            byte[] plain = new byte[length];
            System.arraycopy(buffer, 0, plain, 0, length);
            if (encrypted && length > 8)
            {
                crypt(_rtcpKey, iv(_rtcpSalt, RTPPacket.readInt(plain, 4), index), plain, 8, length - 8);
            }
            return plain;
        }
    }
}
