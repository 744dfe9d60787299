/*
 * DATA_CHANNEL_OPEN message of the data channel establishment protocol (RFC 8832, section
 * 5.1): message type 0x03, channel type, priority, reliability parameter, then the label and
 * protocol with their lengths, all in network byte order.
 */
package fm.icelink.webrtc;

import java.nio.charset.StandardCharsets;

/**
 * The constructor sets the inherited __messageType field to 3, and getBytes writes it back as the
 * first octet through getMessageType.
 */
class WebRTCDCEPDataChannelOpen extends WebRTCDCEPMessage {

	private byte _channelType;
	private int _priority;
	private long _reliabilityParameter;
	private String _label;
	private String _protocol;

	/**
	 * A null label or protocol becomes an empty string, so getBytes can always encode it. Priority
	 * and reliability parameter stay zero unless parseBytes fills them in.
	 */
	public WebRTCDCEPDataChannelOpen(byte channelType, String label, String protocol) {
		this.__messageType = 3; // data channel open
		_channelType = channelType;
		_label = (label == null) ? "" : label;
		_protocol = (protocol == null) ? "" : protocol;
	}

	public byte getChannelType() {
		return _channelType;
	}

	public int getPriority() {
		return _priority;
	}

	public long getReliabilityParameter() {
		return _reliabilityParameter;
	}

	public String getLabel() {
		return _label;
	}

	public String getProtocol() {
		return _protocol;
	}

	/*
	 0                   1                   2                   3
	 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|  Message Type |  Channel Type |            Priority           |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|                    Reliability Parameter                      |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|         Label Length          |       Protocol Length         |
	+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	|                     Label / Protocol ...                      |
	*/
	public static byte[] getBytes(final WebRTCDCEPDataChannelOpen message) {
		// The length fields count UTF-8 bytes, not characters: the label "é" is one character but
		// two bytes, so its length field is 2.
		byte[] label = message.getLabel().getBytes(StandardCharsets.UTF_8);
		byte[] protocol = message.getProtocol().getBytes(StandardCharsets.UTF_8);
		// Twelve fixed octets are followed directly by the label and then the protocol, with no
		// padding: label "chat" and an empty protocol give 16 bytes.
		byte[] bytes = new byte[12 + label.length + protocol.length];
		bytes[0] = message.getMessageType();
		bytes[1] = message.getChannelType();
		// Written big-endian, so a priority of 256 becomes 0x01 0x00.
		bytes[2] = (byte)(message.getPriority() >> 8);
		bytes[3] = (byte)message.getPriority();
		long r = message.getReliabilityParameter();
		// Only the low 32 bits of the long are written, most significant octet first.
		bytes[4] = (byte)(r >> 24);
		bytes[5] = (byte)(r >> 16);
		bytes[6] = (byte)(r >> 8);
		bytes[7] = (byte)r;
		bytes[8] = (byte)(label.length >> 8);
		bytes[9] = (byte)label.length;
		bytes[10] = (byte)(protocol.length >> 8);
		bytes[11] = (byte)protocol.length;
		System.arraycopy(label, 0, bytes, 12, label.length);
		System.arraycopy(protocol, 0, bytes, 12 + label.length, protocol.length);
		return bytes;
	}

	@Override
	public byte[] getBytes() {
		return WebRTCDCEPDataChannelOpen.getBytes(this);
	}

	/**
	 * Returns null when the message is shorter than its fixed part or its lengths.
	 */
	public static WebRTCDCEPDataChannelOpen parseBytes(byte[] data) {
		if (data == null || data.length < 12) {
			return null;
		}
		// Each octet is masked with 0xFF so a value such as 0x80 is not sign-extended; lengths
		// range from 0 to 65535.
		int labelLength = ((data[8] & 0xFF) << 8) | (data[9] & 0xFF);
		int protocolLength = ((data[10] & 0xFF) << 8) | (data[11] & 0xFF);
		// With 16 bytes, a label length of 4 and a protocol length of 0 pass, but a label length
		// of 5 returns null.
		if (data.length < 12 + labelLength + protocolLength) {
			return null;
		}
		String label = new String(data, 12, labelLength, StandardCharsets.UTF_8);
		String protocol = new String(data, 12 + labelLength, protocolLength, StandardCharsets.UTF_8);
		// Octet 0 is not read here; the result takes message type 3 from the constructor.
		WebRTCDCEPDataChannelOpen open = new WebRTCDCEPDataChannelOpen(data[1], label, protocol);
		open._priority = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
		// The first octet is cast to long before the 24-bit shift so that values of 0x80000000 and
		// above stay positive, up to 4294967295.
		open._reliabilityParameter = ((long)(data[4] & 0xFF) << 24) | ((data[5] & 0xFF) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
		return open;
	}
}
