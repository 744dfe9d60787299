/*
 * Holds an incoming RTP event together with the tick count at which the capture provider may
 * process it.
 */
package fm.icelink.webrtc;

import fm.icelink.LinkReceiveRTPArgs;

class RemoteCaptureDelayedReceiveArgs
{
	private LinkReceiveRTPArgs _receiveArgs;
	public LinkReceiveRTPArgs getReceiveArgs()
	{
		return _receiveArgs;
	}

	public void setReceiveArgs(LinkReceiveRTPArgs value)
	{
		_receiveArgs = value;
	}

	private long _timestamp;
	public long getTimestamp()
	{
		return _timestamp;
	}

	public void setTimestamp(long value)
	{
		_timestamp = value;
	}

	public boolean isReady(long ticks)
	{
		// A packet is ready once its due tick count is at or before the given ticks, so an equal
		// value counts as ready.
		return this.getTimestamp() <= ticks;
	}

	public RemoteCaptureDelayedReceiveArgs(LinkReceiveRTPArgs receiveArgs, long timestamp)
	{
		setReceiveArgs(receiveArgs);
		setTimestamp(timestamp);
	}
}
