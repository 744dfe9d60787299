/*
 * Generates RTP timestamps for audio packetizers from a running sample count that grows by one
 * packet's worth of samples per call. Unless reset is disabled, it compares that count with
 * wall-clock time since the first call. When the wall clock runs ahead by more than the reset
 * interval, or a caller asks for a reset, it moves the count to match the wall clock. Subclasses
 * supply packetize.
 */
package fm.icelink.webrtc;

import fm.DateExtensions;
import fm.Log;
import fm.icelink.RTPPacket;

public abstract class AudioPadep extends Padep {
    protected AudioPadep() {

    }

    private long _startTicks = -1;
    /**
     * In milliseconds; multiplied by 10000 to compare with 100-nanosecond ticks.
     */
    private int __timestampResetInterval = 1000;
    private long _nextTimestamp = 0;
    private long _lastTimestamp = -1;

    public boolean getDisableTimestampReset() {
        return _disableTimestampReset;
    }

    private boolean _disableTimestampReset;

    public long getNextTimestamp(int clockRate, int packetTime) {
        return getNextTimestamp(clockRate, packetTime, false);
    }

    public long getNextTimestamp(int clockRate, int packetTime, boolean resetEverything) {
        long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        if (_startTicks == -1) {
            _startTicks = ticks;
        }
        long timestamp = _nextTimestamp;
        // Samples per packet; 20 ms at 48000 Hz gives 960.
        int packetDelta = packetTime * clockRate / 1000;

        if (!getDisableTimestampReset()) {
            {
                long elapsedTicks = ticks - _startTicks;
                long elapsedSamples = timestamp;
                // Wall time elapsed minus the time the samples issued so far stand for; positive
                // when the sender has fallen behind the clock.
                long timeDelta = elapsedTicks - (elapsedSamples * 10000000L / (long) clockRate);
                if(resetEverything) {
                    if (Log.getIsInfoEnabled()) {
                        Log.info("Audio timestamp reset requested.");
                    }
                } else if(timeDelta > (getTimestampResetInterval() * 10000)) {
                    resetEverything = true;
                    if(Log.getIsInfoEnabled()) {
                        Log.info("Audio leap detected. Resetting timestamp using wall clock.");
                    }
                }
            }

            if (resetEverything) {
                long wallTime = ticks - _startTicks;
                long wallSamples = wallTime * (long) clockRate / 10000000L;
                // Wall-clock sample count rounded down to a whole packet: 2.51 s at 48000 Hz is
                // 120480 samples, minus 120480 % 960 = 480, giving 120000. The loop then pushes it
                // past the last value handed out.
                timestamp = wallSamples - (wallSamples % (long) packetDelta);
                while (timestamp <= _lastTimestamp) {
                    timestamp += packetDelta;
                }
            }
        }

        // Stored unwrapped, so the elapsed-time comparison keeps working past the 32-bit range.
        _nextTimestamp = timestamp + packetDelta;
        _lastTimestamp = timestamp;

        // Wrap into the 32-bit RTP timestamp range
        while (timestamp >= 0x100000000L) {
            timestamp -= 0x100000000L;
        }

        return timestamp;
    }

    public int getTimestampResetInterval() {
        return __timestampResetInterval;
    }

    public void setDisableTimestampReset(boolean value) {
        _disableTimestampReset = value;
    }

    public void setTimestampResetInterval(int value) {
        __timestampResetInterval = value;
    }

    public abstract RTPPacket[] packetize(byte[] data, int clockRate, int channels);
}
