package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.IntegerExtensions;
import fm.Log;
import fm.icelink.RTPPacket;

/// <summary>
/// Packetizes and depacketizes VP8 for RTP.
/// </summary>
public class Vp8Padep extends VideoPadep {

	private boolean _sequenceNumberingViolated;
	public boolean getSequenceNumberingViolated() { return _sequenceNumberingViolated; }
	private void setSequenceNumberingViolated(boolean value) { _sequenceNumberingViolated = value; }

	private Vp8Accumulator _accumulator = new Vp8Accumulator();

	@Override
	public byte[] depacketize(RTPPacket packet) {
		byte[] bytes = _accumulator.add(packet);
		if (bytes != null) {
			if (isKeyFrame(bytes)) {
				setSequenceNumberingViolated(false);
			}
			int clearedCount = _accumulator.clearAged();
			if (clearedCount > 0) {
				if (!isKeyFrame(bytes)) {
					setSequenceNumberingViolated(true);
				}
				Log.debugFormat("{0} VP8 packet(s) could not be reassembled and were discarded.", new String[] { IntegerExtensions.toString(clearedCount) });
			}
		}
		return bytes;
	}

	/// <summary>
	/// Gets the dimension of the frame.
	/// </summary>
	/// <param name="bytes">The bytes.</param>
	/// <param name="isWidth">if set to <c>true</c> [is width].</param>
	private static int getDimension(byte[] bytes, boolean isWidth) {
		if (isKeyFrame(bytes) && ArrayExtensions.getLength(bytes) >= 10) {
			int position = isWidth
				? 6
				: 8;
			int scaling = (bytes[position + 1] >> 6) & 0x03;
			int value = (0x00FF & bytes[position]) + ((bytes[position + 1] & 0x3F) * 256);
			if (scaling == 0) { return value * 1 / 1; }
			else if (scaling == 1) { return value * 5 / 4; }
			else if (scaling == 2) { return value * 5 / 3; }
			else if (scaling == 3) { return value * 2 / 1; }
			// Should never get here, but whatever...
			else { return value; }
		}
		else {
			return 0;
		}
	}

	/// <summary>
	/// Gets the height.
	/// </summary>
	/// <param name="bytes">The bytes.</param>
	public static int getHeight(byte[] bytes) {
		return getDimension(bytes, false);
	}

	/// <summary>
	/// Gets the width.
	/// </summary>
	/// <param name="bytes">The bytes.</param>
	public static int getWidth(byte[] bytes) {
		return getDimension(bytes, true);
	}

	/// <summary>
	/// Whether or not it is a key frame.
	/// </summary>
	/// <param name="bytes">The bytes.</param>
	public static boolean isKeyFrame(byte[] bytes) {
		if (bytes == null || ArrayExtensions.getLength(bytes) < 10) {
			return false;
		}
		else {
			return
				(bytes[0] & 0x01) == 0x00 &&
				bytes[3] == BitAssistant.castByte(0x9D) &&
				bytes[4] == BitAssistant.castByte(0x01) &&
				bytes[5] == BitAssistant.castByte(0x2A);
		}
	}

	@Override
	public RTPPacket[] packetize(byte[] data, int timestampIncrement) {
		try {
			// Get the VP8 payload packets.
			Vp8Packet[] payloadPackets = Vp8Packet.packetize(data);

			// Wrap the payload packets in RTP packets.
			RTPPacket[] rtpPackets = new RTPPacket[ArrayExtensions.getLength(payloadPackets)];
			long timestamp = getNextTimestamp(timestampIncrement);
			for (int n = 0; n < ArrayExtensions.getLength(payloadPackets); n++) {
				Vp8Packet payloadPacket = payloadPackets[n];
				RTPPacket rtpPacket = new RTPPacket(payloadPacket.getBytes());
				rtpPacket.setMarker(n == ArrayExtensions.getLength(payloadPackets) - 1);
				rtpPacket.setTimestamp(timestamp);
				rtpPackets[n] = rtpPacket;
			}
			return rtpPackets;
		}
		catch (Exception ex) {
			Log.error("Could not packetize VP8 frame.", ex);
			return null;
		}
	}

}
