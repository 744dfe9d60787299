/*
 * Base for data-channel packetizers, adding a timestamp that advances by payload size scaled by
 * how closely packets follow each other.
 */
package fm.icelink.webrtc;

import fm.DateExtensions;
import fm.icelink.RTPPacket;

public abstract class DataChannelPadep extends Padep
{
    private long _timestamp = 0;
    private long _lastPacketTicks = 0;

    protected DataChannelPadep() {}

    public abstract RTPPacket[] packetize(byte[] encodedData, int extraByteCount);

    public long getNextTimestamp(int dataLengthBytes) {
        // Returns the value from before this call's update, so the first call returns 0 and each
        // advance shows on the next call.
        long ret = _timestamp;

        long now = DateExtensions.getTicks(DateExtensions.getUtcNow());
        if (_lastPacketTicks > 0) {
            long deltaTicks = now - _lastPacketTicks;
            if (deltaTicks > 0) {
                long rate = 10000000 / deltaTicks;
                if (rate > 0) {
                    // Example: 20000 ticks since the last packet gives a rate of 500, so 1000
                    // bytes add 2.
                    _timestamp += (dataLengthBytes / rate);
                }
            }
        }

        _lastPacketTicks = now;
        return ret;
    }
}
