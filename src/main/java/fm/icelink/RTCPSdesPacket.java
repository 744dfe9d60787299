/*
 * Converts an RTCP source description packet between its chunk array and its payload bytes.
 * Deserialize reads as many chunks as the first byte gives, one after another, and serialize
 * writes the chunk count back into that byte and joins each chunk's zero-terminated, 4-byte-padded
 * bytes.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * Represents an RTCP source description packet.
 */
public class RTCPSdesPacket extends RTCPPacket {
    
	/**
	 * Gets or sets the chunks.
	 * @return The chunks.
	 */
	public RTCPSourceDescriptionChunk[] getSourceDescriptionChunks() {
		return _sourceDescriptionChunks;
	} public void setSourceDescriptionChunks(RTCPSourceDescriptionChunk[] value) {
		_sourceDescriptionChunks = value;
	} private RTCPSourceDescriptionChunk[] _sourceDescriptionChunks;

	/**
	 * Parses the payload and updates the current instance.
	 */
    protected void deserialize() {
        byte sourceCount = super.getFirstByte();

        // Chunks vary in length, so parseBytes returns the next chunk's start through the holder.
        int offset = 0;
        // An empty payload leaves the chunk array as it was.
        if (ArrayExtensions.getLength(super.getPayload()) > 0) {
            ArrayList<RTCPSourceDescriptionChunk> sourceDescriptionChunksList = new ArrayList<RTCPSourceDescriptionChunk>();
            for (int i = 0; i < sourceCount; i++) {
            	IntegerHolder offsetHolder = new IntegerHolder(offset);
                RTCPSourceDescriptionChunk sourceDescriptionChunk = RTCPSourceDescriptionChunk.parseBytes(super.getPayload(), offset, offsetHolder);
                offset = offsetHolder.getValue();

                // Null means fewer than four bytes remained, so only the chunks read so far are
                // kept.
                if (sourceDescriptionChunk == null) {
                    break;
                }

                sourceDescriptionChunksList.add(sourceDescriptionChunk);
            }
            setSourceDescriptionChunks(sourceDescriptionChunksList.toArray(new RTCPSourceDescriptionChunk[]{}));
        }
    }

    /**
	 * Updates the payload based on the current state of the packet.
	 * @throws Exception
	 */
    protected void serialize() throws Exception {
        // A null array leaves the first byte unchanged and gives an empty payload.
        if (getSourceDescriptionChunks() != null) {
            super.setFirstByte((byte)ArrayExtensions.getLength(getSourceDescriptionChunks()));
        }

        ByteCollection payload = new ByteCollection();
        if (getSourceDescriptionChunks() != null) {
            for (RTCPSourceDescriptionChunk sourceDescriptionChunk : getSourceDescriptionChunks()) {
                payload.addRange(sourceDescriptionChunk.getBytes());
            }
        }
        super.setPayload(payload.toArray());
    }
}
