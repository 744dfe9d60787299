/*
 * Parses a full SDP offer and checks values at the session, media and attribute levels. It also
 * requires that toString writes the same text it parsed. Candidate attributes are round-tripped on
 * their own without the "a=" prefix. A browser-style media profile is parsed as RTP media. The
 * attribute indexes used in the assertions depend on the line order in Offer.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SDPMessageTest
{
    /**
     * Lines end in CRLF and keep this exact order. writesWhatItParses compares the output
     * character for character, and the array indexes in parsesSessionMediaAndAttributes count
     * audio attributes from a=rtcp as 0, so inserting a line shifts them.
     */
    private static final String Offer =
        "v=0\r\n" +
        "o=- 4611731400430051336 2 IN IP4 127.0.0.1\r\n" +
        "s=-\r\n" +
        "t=0 0\r\n" +
        "a=ice-ufrag:F7gI\r\n" +
        "m=audio 54400 RTP/SAVPF 111 0\r\n" +
        "c=IN IP4 192.0.2.1\r\n" +
        "b=AS:64\r\n" +
        "a=rtcp:54401 IN IP4 192.0.2.1\r\n" +
        "a=candidate:1 1 udp 2130706431 192.0.2.1 54400 typ host\r\n" +
        "a=candidate:2 1 udp 1694498815 198.51.100.7 61000 typ srflx raddr 192.0.2.1 rport 54400\r\n" +
        "a=ice-pwd:x9cml/YzichV2+XlhiMu8g7a\r\n" +
        "a=fingerprint:sha-256 D2:FA:0E:C3:22:59:5E:14:95:69:92:3D:13:B4:84:24:2C:C2:A2:C0:3E:FD:34:8E:5E:EA:6F:AF:52:CE:E6:0F\r\n" +
        "a=setup:actpass\r\n" +
        "a=sendrecv\r\n" +
        "a=rtcp-mux\r\n" +
        "a=rtpmap:111 opus/48000/2\r\n" +
        "a=fmtp:111 minptime=10;useinbandfec=1\r\n" +
        "a=rtcp-fb:111 nack pli\r\n" +
        "a=rtpmap:0 PCMU/8000\r\n" +
        "a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:WVNfX19zZW1jdGwgKCkgewkyMjA7fQp9CnVubGVz|2^20|1:32\r\n" +
        "a=ssrc:3570614608 cname:4TOk42mSjXCkVIa6\r\n" +
        "a=mid:audio\r\n" +
        "m=application 9 DTLS/SCTP 5000\r\n" +
        "c=IN IP4 0.0.0.0\r\n" +
        "a=sctpmap:5000 webrtc-datachannel 1024\r\n" +
        "a=max-message-size:65536\r\n";

    @Test
    public void parsesSessionMediaAndAttributes() throws Exception
    {
        SDPMessage message = SDPMessage.parse(Offer);
        assertEquals("4611731400430051336", message.getOrigin().getSessionId());
        // The ice-ufrag line sits before the first m= line, so it is a session attribute and not a
        // media attribute.
        assertEquals("F7gI", ((SDPIceUfragAttribute)message.getSessionAttributes()[0]).getUfrag());

        SDPMediaDescription audio = message.getMediaDescriptions()[0];
        assertEquals("audio", audio.getMedia().getMediaType());
        assertEquals(54400, audio.getMedia().getTransportPort());
        // The SAVPF profile maps to RtpMode.Extended, and the payload type list keeps the order of
        // the m= line.
        assertEquals(RtpMode.Extended, SDPRtpAvpMedia.toRtpMode(audio.getMedia().getTransportProtocol()));
        assertArrayEquals(new int[] { 111, 0 }, ((SDPRtpAvpMedia)audio.getMedia()).getPayloadTypes());
        // The c= line inside the media section gives that media's connection address.
        assertEquals("192.0.2.1", audio.getConnectionData().getConnectionAddress());

        // Index 2 follows a=rtcp at 0 and the host candidate at 1. The related address and port
        // come from the raddr and rport fields.
        SDPCandidateAttribute srflx = (SDPCandidateAttribute)audio.getMediaAttributes()[2];
        assertEquals("srflx", srflx.getCandidateType());
        assertEquals(1694498815L, srflx.getPriority());
        assertEquals("192.0.2.1", srflx.getRelatedAddress());
        assertEquals(54400, srflx.getRelatedPort());

        // Index 8 follows ice-pwd, fingerprint, setup, sendrecv and rtcp-mux. "opus/48000/2"
        // splits into name, clock rate and the parameter text "2".
        SDPRtpMapAttribute opus = (SDPRtpMapAttribute)audio.getMediaAttributes()[8];
        assertEquals(111, opus.getPayloadType());
        assertEquals("opus", opus.getEncodingName());
        assertEquals(48000, opus.getClockRate());
        assertEquals("2", opus.getEncodingParameters());

        // The inline key material is split into a 16-byte key and a 14-byte salt for this suite.
        SDPCryptoAttribute crypto = (SDPCryptoAttribute)audio.getMediaAttributes()[12];
        assertEquals(EncryptionMode.Default, SDPCryptoSuite.getEncryptionMode(crypto.getCryptoSuite()));
        assertEquals(16, crypto.getKey().length);
        assertEquals(14, crypto.getSalt().length);

        SDPSsrcAttribute ssrc = (SDPSsrcAttribute)audio.getMediaAttributes()[13];
        assertEquals(3570614608L, ssrc.getSynchronizationSource());
        assertEquals("cname", ssrc.getAttributeName());
        assertEquals("4TOk42mSjXCkVIa6", ssrc.getAttributeValue());

        SDPMediaDescription data = message.getMediaDescriptions()[1];
        // DTLS/SCTP media parses as SDPSctpMedia. Its attributes start with sctpmap because c= is
        // held apart from the attribute list.
        assertTrue(data.getMedia() instanceof SDPSctpMedia);
        SDPSctpMapAttribute sctpMap = (SDPSctpMapAttribute)data.getMediaAttributes()[0];
        assertEquals(5000, sctpMap.getPort());
        assertEquals(1024, sctpMap.getStreams());
        assertEquals(65536L, ((SDPSctpMaxMessageSizeAttribute)data.getMediaAttributes()[1]).getMaxMessageSize());
    }

    @Test
    public void writesWhatItParses() throws Exception
    {
        assertEquals(Offer, SDPMessage.parse(Offer).toString());
    }

    @Test
    public void candidateAttributeRoundTripsWithoutPrefix() throws Exception
    {
        // A null related address with port 0 writes no raddr or rport, and toString omits the "a="
        // prefix that SDPAttribute.parse then does without.
        SDPCandidateAttribute host = new SDPCandidateAttribute("1", 1, 2130706431L, "127.0.0.1", 5000, "host", null, 0);
        String text = host.toString();
        assertEquals("candidate:1 1 udp 2130706431 127.0.0.1 5000 typ host", text);
        SDPCandidateAttribute parsed = (SDPCandidateAttribute)SDPAttribute.parse(text);
        assertEquals(5000, parsed.getPort());
        assertNull(parsed.getRelatedAddress());
    }

    @Test
    public void browserMediaProfileParsesAsRtp() throws Exception
    {
        // The UDP/TLS/RTP/SAVPF profile still yields SDPRtpAvpMedia, with payload types in the
        // order written.
        SDPMedia media = SDPMedia.parse("m=video 9 UDP/TLS/RTP/SAVPF 100 96");
        assertTrue(media instanceof SDPRtpAvpMedia);
        assertArrayEquals(new int[] { 100, 96 }, ((SDPRtpAvpMedia)media).getPayloadTypes());
    }
}
