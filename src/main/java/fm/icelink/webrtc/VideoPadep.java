/*
 * Base for video packetizers that also stamps frames with RTP timestamps measured from the first
 * frame and tracks the average frame rate. Each getNextTimestamp call counts one frame, fixes the
 * start time on the first call, and may log the average rate at debug level at most once every 15
 * seconds. Times are read in 100-nanosecond ticks, which is why 10000000 stands for one second
 * throughout.
 */
package fm.icelink.webrtc;

import fm.DateExtensions;
import fm.IntegerExtensions;
import fm.Log;
import fm.icelink.RTPPacket;

/**
 * Represents an video packetized elementary stream (pad) endpoint (padep).
 *
 */
public abstract class VideoPadep extends Padep {
    /**
     * Packetizes a frame into a video packet stream.
     *
     * @param packets The frame data.
     * @param timestamp The RTP timestamp component of the RTP packets.
     * @return The RTP packets.
     */
    public abstract RTPPacket[] packetize(byte[] packets, int timestamp);

    /**
     * Gets the average frame rate.
     *
     */
    public int getAverageFrameRate() {
        // No frames yet, so no rate can be given.
        if (_frameCount == 0)
            return -1;
        long difference = DateExtensions.getTicks(DateExtensions.getUtcNow()) - _startTicks;
        // Less than one second since the first frame is treated as too short for a meaningful
        // average and reported as -1.
        if (difference < 10000000)
            return -1;
        // Frames per second over the whole run. Example: 45 frames over 15000000 ticks (1.5 s)
        // gives 450000000 / 15000000 = 30.
        return (int)((_frameCount * 10000000) / difference);
    }

    /**
     * Tick time of the first timestamp request; -1 until then.
     */
    private long _startTicks = -1;

    private long _frameCount = 0;

    /**
     * Tick time of the last frame-rate log entry; -1 until the first one.
     */
    private long _lastLogFrameRateTimestamp = -1;

    private long _logFrameRateIntervalTicks = 150000000; // 15s in 100ns ticks.

    /**
     * Calculates the next timestamp for a stream with the provided clock rate.
     *
     * @param clockRate The clock rate.
     * @return The next timestamp.
     */
    public long getNextTimestamp(int clockRate) {
        // The start time is fixed on the first call, so the first frame gets timestamp 0.
        long nowTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        if (_startTicks == -1)
            _startTicks = nowTicks;
        _frameCount++;
        logFrameRate(nowTicks);
        // Elapsed ticks converted to clock units. Example: 5000000 ticks (0.5 s) at 90000 Hz gives
        // 45000.
        long result = ((nowTicks - _startTicks) * clockRate / 10000000);
        // Wraps into the unsigned 32-bit range of an RTP timestamp; example: 4294967396 becomes
        // 100.
        while (result >= 4294967296L)
            result -= 4294967296L;
        return result;
    }

    private void logFrameRate(long nowTicks) {
        // Skips the frame-rate math entirely unless debug logging is enabled.
        if (Log.getIsDebugEnabled()) {
            int averageFrameRate = getAverageFrameRate();
            if (averageFrameRate >= 0) {
                // Logs on the first valid average and then only when more than 15 seconds have
                // passed since the last entry.
                if (_lastLogFrameRateTimestamp == -1 || (nowTicks - _lastLogFrameRateTimestamp) > _logFrameRateIntervalTicks) {
                    Log.debugFormat("Average video frame rate: {0}", new String[] {IntegerExtensions.toString(averageFrameRate)});
                    _lastLogFrameRateTimestamp = nowTicks;
                }
            }
        }
    }

    protected VideoPadep() {
    }
}
