package fm.icelink;

import fm.ByteCollection;

/**
 * RPSI is an RTCP feedback message sent by receivers to signal previously received frames that have been received
 * correctly.
 */
public class RTCPReferencePictureSelectionIndication {

	/**
	 * @param value RTCPReferencePictureSelectionIndication instance.
	 * @return Payload bytes.
	 */
	public static byte[] getBytes(RTCPReferencePictureSelectionIndication value) {
		if (value == null) {
			return new byte[0];
		}

		ByteCollection payload = new ByteCollection();
		
		return payload.toArray();
	}
	
	/**
	 * @return Payload bytes.
	 */
	public byte[] getBytes() {
		return RTCPReferencePictureSelectionIndication.getBytes(this);
	}
	
	/**
	 * Parses a RTCPReferencePictureSelectionIndication instance from a byte array.
	 * @param payload Payload bytes.
	 * @return RTCPReferencePictureSelectionIndication instance.
	 */
	public static RTCPReferencePictureSelectionIndication parseBytes(byte[] payload) {
		RTCPReferencePictureSelectionIndication rpsi = null;
		
		
		return rpsi;
	}
	
}
