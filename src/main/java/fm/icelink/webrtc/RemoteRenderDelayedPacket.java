/*
 * Holds an RTP packet together with its stream format and a release time. isReady reports whether
 * that time has been reached, so a caller can hold packets back until a chosen moment.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

class RemoteRenderDelayedPacket
{
    private RTPPacket _packet;
    private StreamFormat _format;
    private long _timestamp;

    public RTPPacket getPacket()
    {
        return _packet;
    }

    public void setPacket(RTPPacket value)
    {
        _packet = value;
    }

    public StreamFormat getFormat()
    {
        return _format;
    }

    public void setFormat(StreamFormat value)
    {
        _format = value;
    }

    public long getTimestamp()
    {
        return _timestamp;
    }

    public void setTimestamp(long value)
    {
        _timestamp = value;
    }

    public RemoteRenderDelayedPacket(RTPPacket packet, StreamFormat format, long timestamp)
    {
        setPacket(packet);
        setFormat(format);
        setTimestamp(timestamp);
    }

    public boolean isReady(long currentTime)
    {
        // The packet is already ready when the two values are equal; for example, timestamp 100
        // and current time 100 give true. Both values must use the same time unit.
        return getTimestamp() <= currentTime;
    }
}
