/*
 * Meets the VideoCodec contract without processing any data: encode, decode, packetize and
 * depacketize each return null, key frames are never requested, and RTCP input and destroy are
 * ignored.
 */
package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

public class UlpFecCodec extends VideoCodec {
	@Override
	public VideoBuffer decode(byte[] encodedFrame) {
		return null;
	}
	
	@Override		
	public boolean decoderNeedsKeyFrame() {
		return false;
	}
	
	@Override
	public byte[] depacketize(RTPPacket rtpPacket) {
		return null;
	}
	
	@Override	
	public void destroy() {

	}
	
	@Override
	public byte[] encode(VideoBuffer videoBuffer) {
		return null;
	}
	
	@Override
	public RTPPacket[] packetize(byte[] encodedFrame) {
		// Null rather than an empty array, so code that iterates the result must check for null
		// first.
		return null;
	}

	@Override	
	public void processRTCP(RTCPPacket[] rtcpPackets) {

	}
}
