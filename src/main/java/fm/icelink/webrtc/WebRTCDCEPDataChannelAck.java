/*
 * Builds and parses the one-byte DCEP ack. The constructor sets type 2, getBytes emits only that
 * byte, and parseBytes ignores its input because the message carries nothing else.
 */
package fm.icelink.webrtc;

class WebRTCDCEPDataChannelAck extends WebRTCDCEPMessage {

	public WebRTCDCEPDataChannelAck() {
		this.__messageType = 2; // data channel ack
	}

	public static byte[] getBytes(final WebRTCDCEPDataChannelAck message) {

		/*
		0                   1                   2                   3
		   0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
		  +-+-+-+-+-+-+-+-+
		  | Message Type  |
		  +-+-+-+-+-+-+-+-+
		*/

		byte[] bytes = new byte[]
		{
			message.getMessageType()
		};
		return bytes;
	}

	@Override
	public byte[] getBytes() {
		return WebRTCDCEPDataChannelAck.getBytes(this);
	}

	public static WebRTCDCEPDataChannelAck parseBytes(byte[] data) {
		WebRTCDCEPDataChannelAck ackMessage = new WebRTCDCEPDataChannelAck();

		return ackMessage;
	}

}
