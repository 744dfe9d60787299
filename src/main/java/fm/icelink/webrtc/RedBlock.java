/*
 * Holds one block's payload type, timestamp offset and payload bytes, all fixed by the constructor
 * because the setters are private.
 */
package fm.icelink.webrtc;

public class RedBlock {
	private byte[] _payload;
	
	public byte[] getPayload() {
		return _payload;
	}
	
	private byte _payloadType;
	
	public byte getPayloadType() {
		return _payloadType;
	}
	
	private short _timestampOffset;
	
	public short getTimestampOffset() {
		return _timestampOffset;
	}
	
	public RedBlock(byte payloadType, short timestampOffset, byte[] payload) {
		setPayloadType(payloadType);
		setTimestampOffset(timestampOffset);
		setPayload(payload);
	}
	
	private void setPayload(byte[] value) {
		// The array is kept by reference, not copied, so later changes made by the caller show
		// through getPayload.
		_payload = value;
	}
	
	private void setPayloadType(byte value) {
		_payloadType = value;
	}
	
	private void setTimestampOffset(short value) {
		_timestampOffset = value;
	}
}
