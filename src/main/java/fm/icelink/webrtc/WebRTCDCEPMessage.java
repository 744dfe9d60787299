/*
 * Base type for DCEP messages, holding the type byte. parseBytes copies the data from start
 * onward, returns null when the copy fails or nothing remains, and dispatches on the first byte to
 * the open or ack parser.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Log;

abstract class WebRTCDCEPMessage {

	byte __messageType;

	protected WebRTCDCEPMessage() {
	}

	public abstract byte[] getBytes();
	public byte getMessageType() {
		return __messageType;
	}

	public static WebRTCDCEPMessage parseBytes(byte[] data, int start) {

		byte[] msgData;
		try {
			// A start past the array end makes the length negative; that throws and is caught
			// below.
			msgData = new byte[ArrayExtensions.getLength(data) - start];
			for (int n = 0; n < ArrayExtensions.getLength(msgData); n++) {
				msgData[n] = data[start + n];
			}
		} catch (Exception ex) {
			Log.error("WebRTC: could not read DCEP message");
			return null;
		}

		if (ArrayExtensions.getLength(msgData) == 0) {
			return null;
		}

		// 3 = data channel open, 2 = data channel ack
		if (msgData[0] == 3) {
			return WebRTCDCEPDataChannelOpen.parseBytes(msgData);
		} else if (msgData[0] == 2) {
			return WebRTCDCEPDataChannelAck.parseBytes(msgData);
		} else {
			return null;
		}

	}

}
