/*
 * Mixes 16-bit audio from any number of named sources into one stream and sends out a mixed frame
 * every packet time from a background thread. Producers call addSourceFrame, which resamples into
 * that source's own ring buffer. On each tick the mixer thread reads one buffer from each source,
 * sums them sample by sample with clipping, and passes the result to the onFrame handlers. The
 * source map is guarded by __sourcesLock, and start and stop flip _threadActive under
 * _threadActiveLock; the loop polls that flag, so stop only ends the thread on its next pass.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.Delegate;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.ManagedStopwatch;
import fm.ManagedThread;
import fm.SingleAction;
import fm.StringExtensions;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioMixer {
    public AudioMixer(int clockRate, int channels, int packetTime) {
        __clockRate = clockRate;
        __channels = channels;
        __packetTime = packetTime;
    }

    private int __clockRate;
    public int getClockRate() {
        return __clockRate;
    }

    private int __channels;
    public int getChannels() {
        return __channels;
    }

    private int __packetTime;
    public int getPacketTime() {
        return __packetTime;
    }

    /**
     * Cleared by stop or by a failed loop. The loop checks it on each pass, and _thread lets a
     * replaced thread see that it is no longer the current one.
     */
    private volatile boolean _threadActive = false;
    private Object _threadActiveLock = new Object();
    private volatile ManagedThread _thread;

    private HashMap<String, AudioMixerSource> __sources = new HashMap<String, AudioMixerSource>();
    private Object __sourcesLock = new Object();

    public int getSourcesCount() {
        synchronized (__sourcesLock) {
            return HashMapExtensions.getCount(__sources);
        }
    }

    private SingleAction<AudioBuffer> _onFrame;
    public SingleAction<AudioBuffer> addOnFrame(SingleAction<AudioBuffer> value) {
        // Returns the handler so the caller can pass the same object to removeOnFrame.
        _onFrame = Delegate.combine(_onFrame, value);
        return value;
    }
    public void removeOnFrame(SingleAction<AudioBuffer> value) {
        _onFrame = Delegate.remove(_onFrame, value);
    }

    public boolean addSource(String id, int clockRate, int channels) throws Exception {
        synchronized (__sourcesLock) {
            // A duplicate id is rejected and leaves the existing source and its queued audio
            // untouched.
            if (!__sources.containsKey(id)) {
                // Each source converts from its own rate and channels to the mixer's format on
                // write, so the loop only sums bytes in one format.
                HashMapExtensions.add(__sources, id, new AudioMixerSource(clockRate, channels, this.getClockRate(), this.getChannels()));
                return true;
            }
        }
        return false;
    }

    public boolean removeSource(String id) {
        synchronized (__sourcesLock) {
            return HashMapExtensions.remove(__sources, id);
        }
    }

    /**
     * Returns false for an unknown id without logging, or when resampling fails with a log entry.
     */
    public boolean addSourceFrame(String id, AudioBuffer buffer) throws Exception {
        AudioMixerSource source = null;
        synchronized (__sourcesLock) {
            Holder sourceHolder = new Holder(source);
            boolean sourceResult = HashMapExtensions.tryGetValue(__sources, id, sourceHolder);
            source = (AudioMixerSource)sourceHolder.getValue();
            if (!sourceResult) return false;
        }
        // The write runs outside the lock, so resampling does not hold __sourcesLock against the
        // mixer thread or other producers.
        if (source.write(buffer)) return true;
        Log.error(StringExtensions.format("Could not resample audio buffer for {0} in audio mixer.", id));
        return false;
    }

    public boolean start() {
        synchronized (_threadActiveLock) {
            if (_threadActive) {
                return false;
            } else {
                _threadActive = true;
            }
        }

        AudioMixer mixer = this;
        ManagedThread thread = new ManagedThread(new SingleAction<ManagedThread>() {
            public void invoke(ManagedThread thread) {
                try {
                    mixer.loop(thread);
                }
                catch (Exception ex) {
                    // Clearing the flag lets start be called again after the thread dies from an
                    // exception.
                    synchronized (_threadActiveLock) {
                        _threadActive = false;
                    }
                    Log.error("Audio mixer thread ended unexpectedly.");
                }
            }
        });
        thread.setIsBackground(true);
        // Set before the thread starts, so the new thread's _thread == thread check passes and any
        // earlier thread still finishing sees that it was replaced.
        _thread = thread;
        thread.start();

        Log.info("Started audio mixer.");
        return true;
    }

    public boolean stop() {
        synchronized (_threadActiveLock) {
            if (!_threadActive) {
                return false;
            } else {
                // Only clears the flag; the thread leaves its loop on its next check, so a frame
                // can still be sent after this returns.
                _threadActive = false;
            }
        }

        Log.info("Stopped audio mixer.");
        return true;
    }

    private void loop(ManagedThread thread) {
        // One frame of 16-bit samples: 48000 Hz, 2 channels and 20 ms give 48000 * 2 * 2 * 0.02 =
        // 3840 bytes. The array is zeroed and refilled on every tick.
        byte[] frame = new byte[(int)(__clockRate * __channels * 2 * (__packetTime / 1000.0))];
        // Milliseconds of audio sent so far; compared with stopwatch time to decide how many
        // frames are due.
        long packetTime = 0;

        ManagedStopwatch stopwatch = new ManagedStopwatch();
        stopwatch.start();

        // Converts stopwatch ticks to milliseconds.
        double timeMultiplier = 1000.0 / (double)ManagedStopwatch.getFrequency();

        while (_threadActive && _thread == thread) {
            double currentTime = (double)stopwatch.getElapsedTicks() * timeMultiplier;
            // Catches up: if the thread slept too long, several frames are produced back to back
            // until the time sent passes the time elapsed.
            while (packetTime < currentTime) {
                packetTime += __packetTime;

                // Sources are copied under the lock and read outside it, so addSource and
                // removeSource are not held up by mixing.
                ArrayList<AudioMixerSource> mixables = new ArrayList<AudioMixerSource>();
                synchronized (__sourcesLock) {
                    for (AudioMixerSource source : HashMapExtensions.getValues(__sources)) {
                        mixables.add(source);
                    }
                }

                BitAssistant.set(frame, 0, ArrayExtensions.getLength(frame), 0);

                for (AudioMixerSource source : mixables) {
                    // A null buffer means this source had nothing queued for this slot, so it adds
                    // only silence.
                    byte[] buffer = source.read();
                    if (buffer != null) {
                        // Walks little-endian signed 16-bit samples; a buffer shorter than the
                        // frame only mixes into the bytes it covers.
                        for (int f = 0; f + 1 < ArrayExtensions.getLength(frame); f += 2) {
                            if (f + 1 < ArrayExtensions.getLength(buffer)) {
                                int sample = (short)((frame[f] & 0xFF) | (frame[f + 1] << 8))
                                           + (short)((buffer[f] & 0xFF) | (buffer[f + 1] << 8));
                                // Clips instead of wrapping: 30000 + 10000 = 40000 becomes 32767.
                                if (sample > Short.MAX_VALUE) sample = Short.MAX_VALUE;
                                if (sample < Short.MIN_VALUE) sample = Short.MIN_VALUE;
                                frame[f] = (byte)sample;
                                frame[f + 1] = (byte)(sample >> 8);
                            }
                        }
                    }
                }

                // Read once into a local, so adding or removing a handler at the same time cannot
                // change it between the null check and the call.
                SingleAction<AudioBuffer> onFrame = _onFrame;
                if (onFrame != null) {
                    onFrame.invoke(new AudioBuffer(frame, 0, ArrayExtensions.getLength(frame)));
                }
            }

            // Sleeps one packet time per pass; the catch-up loop above absorbs timing drift, not
            // the sleep length.
            ManagedThread.sleep(__packetTime);
        }

        stopwatch.stop();
    }
}
