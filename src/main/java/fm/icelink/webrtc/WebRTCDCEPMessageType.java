/*
 * DCEP message type codes: 2 for ack and 3 for open.
 */
package fm.icelink.webrtc;

class WebRTCDCEPMessageType {

	public static byte _dataChannelAck = 0x02;

	public static byte _dataChannelOpen = 0x03;

	public WebRTCDCEPMessageType() {
	}

}
