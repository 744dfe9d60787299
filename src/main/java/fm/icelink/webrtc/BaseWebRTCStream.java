/*
 * Base of the WebRTC-style streams (audio, video, data channel, reliable data): an IceLink
 * stream of the given type, protocol and formats using the default encryption mode, which
 * records whether DTLS should be offered.
 */
package fm.icelink.webrtc;

import fm.icelink.EncryptionMode;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

public abstract class BaseWebRTCStream extends Stream
{
    /**
     * @param type The stream type.
     * @param protocol RTP or SCTP.
     * @param formats The media formats.
     * @param offerDtls Should DTLS be offered.
     */
    public BaseWebRTCStream(StreamType type, StreamProtocol protocol, StreamFormat[] formats, boolean offerDtls) throws Exception
    {
        super(type, protocol, formats, EncryptionMode.Default);
        // SCTP always runs over DTLS, whatever the caller asked for.
        super.setOfferDtls(offerDtls || protocol == StreamProtocol.Sctp);
    }
}
