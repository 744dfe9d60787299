package fm.icelink;

import fm.ArrayExtensions;

/**
 * Represents a RTCP report payload type packet.
 */
public abstract class RTCPReportPacket extends RTCPPacket {
    
	/**
	 * Gets the first report block in this packet.
	 * @return The first report block in this packet.
	 */
	public RTCPReportBlock getReportBlock() {
		RTCPReportBlock[] reportBlocks = getReportBlocks();
    	if (reportBlocks != null && ArrayExtensions.getLength(reportBlocks) > 0) {
    		return reportBlocks[0];
    	}
    	return null;
	} public void setReportBlock(RTCPReportBlock value) {
		if (value == null) {
			setReportBlocks(null);
		}
		else {
			setReportBlocks(new RTCPReportBlock[]{ value });
		}
	}
	
	/**
	 * Gets the report blocks.
	 * @return The report blocks.
	 */
	public RTCPReportBlock[] getReportBlocks() {
		return _reportBlocks;
	} public void setReportBlocks(RTCPReportBlock[] value) {
		_reportBlocks = value;
	} private RTCPReportBlock[] _reportBlocks;
	
	/**
	 * Gets the synchronization source SSRC.
	 * @return The synchronization source SSRC.
	 */
	public long getSynchronizationSource() {
		return _synchronizationSource;
	} public void setSynchronizationSource(long value) {
		_synchronizationSource = value;
	} private long _synchronizationSource;

	/**
	 * Initializes a new instance of the RTCP report packet.
	 */
	protected RTCPReportPacket() {
		
	}
	
}
