package fm.icelink;

/**
 * Represents an RTCP parent feedback payload-specific packet.
 */
public abstract class RTCPPsPacket extends RTCPFeedbackPacket {
	
	/**
	 * Creates a PS packet of the specified type.
	 * @param feedbackMessageType The type of packet to be created.
	 * @return A PS packet of the specified type.
	 */
	public static RTCPPsPacket createPacket(byte feedbackMessageType) {
		if (feedbackMessageType == RTCPPliPacket.getFeedbackMessageTypeByte()) {
			return new RTCPPliPacket();
		}
		if (feedbackMessageType == RTCPSliPacket.getFeedbackMessageTypeByte()) {
			return new RTCPSliPacket();
		}
		if (feedbackMessageType == RTCPRpsiPacket.getFeedbackMessageTypeByte()) {
			return new RTCPRpsiPacket();
		}
		if (feedbackMessageType == RTCPAfbPacket.getFeedbackMessageTypeByte()) {
			return new RTCPAfbPacket();
		}
		return null;
	}
	
	/**
	 * Initializes a new PS packet.
	 * @param feedbackMessageType The feedback message type.
	 */
	public RTCPPsPacket(byte feedbackMessageType) {
		super(feedbackMessageType);
	}
	
}
