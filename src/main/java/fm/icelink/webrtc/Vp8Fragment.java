/*
 * Holds one RTP packet's slice of a VP8 frame: its payload, whether it starts a partition, whether
 * the RTP marker ends the frame, and its sequence number for ordering.
 */
package fm.icelink.webrtc;

public class Vp8Fragment {

	private byte[] _data;
	public byte[] getData() { return _data; }
	public void setData(byte[] value) { _data = value; }

	private boolean _first;
	public boolean getFirst() { return _first; }
	public void setFirst(boolean value) { _first = value; }

	private boolean _last;
	public boolean getLast() { return _last; }
	public void setLast(boolean value) { _last = value; }

	private long _sequenceNumber;
	public long getSequenceNumber() { return _sequenceNumber; }
	public void setSequenceNumber(long value) { _sequenceNumber = value; }

}
