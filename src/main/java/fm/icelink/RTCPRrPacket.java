package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;

import java.util.ArrayList;

/**
 * Represents an RTCP report receiver payload type packet.
 */
public class RTCPRrPacket extends RTCPReportPacket {

	/**
	 * Initializes a new instance of the RTCPRrPacket class.
	 */
	public RTCPRrPacket() {

	}

	/**
	 * Initializes a new instance of the RTCPRrPacket class.
	 * @param synchronizationSource The synchronization source SSRC.
	 */
	public RTCPRrPacket(long synchronizationSource) {
		super.setSynchronizationSource(synchronizationSource);
	}

	/**
	 * Parses the payload and updates the current instance.
	 */
	@Override
	protected void deserialize() {
		if (ArrayExtensions.getLength(super.getPayload()) >= 4) {
			super.setSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(super.getPayload(), 0));
		}

		byte reportCount = super.getFirstByte();
		int offset = 4;
		if (offset < ArrayExtensions.getLength(super.getPayload())) {
			ArrayList<RTCPReportBlock> reportBlocksList = new ArrayList<RTCPReportBlock>();
			for (int i = 0; i < reportCount && offset + 24 <= ArrayExtensions.getLength(super.getPayload()); i++) {
				// each report block is 24 bytes long
				RTCPReportBlock reportBlock = RTCPReportBlock.parseBytes(BitAssistant.subArray(super.getPayload(), offset, 24));
				if (reportBlock != null) {
					reportBlocksList.add(reportBlock);
				}
				offset += 24;
			}
			super.setReportBlocks(reportBlocksList.toArray(new RTCPReportBlock[]{}));
		}
		else {
			super.setReportBlocks(new RTCPReportBlock[]{});
		}
	}

	/**
	 * Updates the payload based on the current state of the packet.
	 */
	@Override
	protected void serialize() {
		if (super.getReportBlocks() != null) {
			super.setFirstByte((byte)ArrayExtensions.getLength(super.getReportBlocks()));
		}
		ByteCollection payload = new ByteCollection();
		payload.addRange(BitAssistant.getIntegerBytesFromLongNetwork(super.getSynchronizationSource()));
		if (super.getReportBlocks() != null) {
			for (RTCPReportBlock reportBlock : super.getReportBlocks()) {
				payload.addRange(reportBlock.getBytes());
			}
		}
		super.setPayload(payload.toArray());
	}
	
}
