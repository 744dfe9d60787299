package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * Represents an RTCP source description chunk.
 */
public class RTCPSourceDescriptionChunk {

	/**
	 * @param value chunk
	 * @return The bytes for the specified chunk.
	 * @throws Exception 
	 */
	public static byte[] getBytes(RTCPSourceDescriptionChunk value) throws Exception {
		if (value == null) {
			return new byte[0];
		}

		ByteCollection payload = new ByteCollection();

		byte[] synchronizationSourceBytes = BitAssistant.getIntegerBytesFromLongNetwork(value.getSynchronizationSource());
		payload.addRange(synchronizationSourceBytes);

		if (value.getSourceDescriptionItems() != null) {
			for (RTCPSourceDescriptionItem sourceDescriptionItem : value.getSourceDescriptionItems()) {
				payload.addRange(sourceDescriptionItem.getBytes());
			}
		}
		payload.add((byte)0);
		while ((payload.getCount() % 4) != 0) {
			payload.add((byte)0);
		}

		return payload.toArray();
	}
	
	/**
	 * @return The bytes for this chunk.
	 * @throws Exception 
	 */
	public byte[] getBytes() throws Exception {
		return RTCPSourceDescriptionChunk.getBytes(this);
	}
	
    
	/**
	 * Gets or sets the items.
	 * @return The items.
	 */
	public RTCPSourceDescriptionItem[] getSourceDescriptionItems() {
		return _sourceDescriptionItems;
	} public void setSourceDescriptionItems(RTCPSourceDescriptionItem[] value) {
		_sourceDescriptionItems = value;
	} private RTCPSourceDescriptionItem[] _sourceDescriptionItems;
	
	/**
	 * Gets or sets the synchronization source SSRC.
	 * @return The synchronization source SSRC.
	 */
	public long getSynchronizationSource() {
		return _synchronizationSource;
	} public void setSynchronizationSource(long value) {
		_synchronizationSource = value;
	} private long _synchronizationSource;
	
	/**
	 * @param payload Payload bytes.
	 * @param offset Starting offset.
	 * @param nextOffsetHolder Receives the ending offset.
	 * @return RTCPSourceDescriptionChunk instance.
	 */
	public static RTCPSourceDescriptionChunk parseBytes(byte[] payload, int offset, IntegerHolder nextOffsetHolder) {
		if (payload == null || offset < 0 || ArrayExtensions.getLength(payload) < offset + 4) {
			nextOffsetHolder.setValue(offset);
			return null;
		}

		RTCPSourceDescriptionChunk sdc = new RTCPSourceDescriptionChunk();
		sdc.setSynchronizationSource(BitAssistant.toLongFromIntegerNetwork(payload, offset));
		int nextOffset = offset + 4;

		ArrayList<RTCPSourceDescriptionItem> itemList = new ArrayList<RTCPSourceDescriptionItem>();
		while (nextOffset < ArrayExtensions.getLength(payload)) {
			if (payload[nextOffset] == 0) {
				nextOffset += 1;
				// skip padding to next 4-byte boundary
				while (nextOffset % 4 != 0) {
					nextOffset++;
				}
				break;
			}
			IntegerHolder nextOffsetHolder1 = new IntegerHolder(nextOffset);
			RTCPSourceDescriptionItem sdi = RTCPSourceDescriptionItem.parseBytes(payload, nextOffset, nextOffsetHolder1);
			nextOffset = nextOffsetHolder1.getValue();
			if (sdi == null) {
				break;
			}

			itemList.add(sdi);
		}
		sdc.setSourceDescriptionItems(itemList.toArray(new RTCPSourceDescriptionItem[]{}));
		nextOffsetHolder.setValue(nextOffset);
		return sdc;
	}
	
}
