package fm.icelink;

/**
 * Represents an RTCP PLI (picture loss indication) packet.
 */
public class RTCPPliPacket extends RTCPPsPacket {

	/**
	 * FCI payload for a PLI packet consists of no items.
	 */
	protected void deserializeFCI() {
	}
	
	/**
	 * Initializes a new instance of the PLI packet.
	 */
	public RTCPPliPacket() {
		super(RTCPPliPacket.getFeedbackMessageTypeByte());
	}
	
	/**
	 * FCI payload for a PLI packet consists of no items.
	 */
	protected void serializeFCI() {
		super.setFCIPayload(new byte[0]);
	}
	
	/**
	 * Returns the correct feedback message type byte for a PLI packet.
	 * @return The correct feedback message type byte for a PLI packet.
	 */
	public static byte getFeedbackMessageTypeByte() {
		return (byte)1;
	}
	
}
