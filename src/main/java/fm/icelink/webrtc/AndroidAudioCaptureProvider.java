/*
 * Android microphone capture provider: an AudioRecord (16-bit PCM, voice communication source)
 * read on its own thread in 20 ms chunks. The first clock rate and channel count the device
 * accepts is used, and the audio is resampled/converted to what the media layer asked for.
 */
package fm.icelink.webrtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import fm.Log;

public class AndroidAudioCaptureProvider extends AudioCaptureProvider
{
    private Context _context;
    private AudioRecord _record;
    private Thread _thread;
    private volatile boolean _running;
    private String _label;

    public AndroidAudioCaptureProvider(Context context)
    {
        _context = context;
    }

    @Override
    public void initialize(AudioCaptureInitializeArgs args) throws Exception
    {
        // A null context skips the permission check; a denied permission fails initialization
        // before any AudioRecord is made.
        if (_context != null && _context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            throw new Exception("Audio capture permission has not been granted. Please add android.permission.RECORD_AUDIO to your application manifest.");
        }
    }

    @Override
    public boolean start() throws Exception
    {
        // Tries the desired rate first, then common fallbacks; the first combination tryStart
        // accepts wins and is logged, and false means none worked.
        for (int clockRate : new int[] { getDesiredClockRate(), 48000, 44100, 16000, 8000 })
        {
            for (int channels : new int[] { getDesiredChannels(), 1, 2 })
            {
                // Skips invalid desired values, e.g. a desired rate of 0 or 3 channels, so only
                // the fallbacks are tried.
                if (clockRate <= 0 || channels < 1 || channels > 2)
                {
                    continue;
                }
                if (tryStart(clockRate, channels))
                {
                    Log.info(String.format("Audio capture: %dHz, %d channels", clockRate, channels));
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tryStart(final int clockRate, final int channels)
    {
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Bytes per 20 ms of 16-bit PCM; e.g. 48000 Hz stereo gives 48000*2*2/50 = 3840 bytes.
        final int chunk = clockRate * channels * 2 / 50; // 20 ms
        AudioRecord record;
        try
        {
            // The buffer holds at least four chunks (80 ms) or the device minimum, whichever is
            // larger.
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, chunk * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED)
            {
                // A record that failed to initialize is released so the device is freed before the
                // next combination is tried.
                record.release();
                return false;
            }
            record.startRecording();
        }
        catch (Exception ex)
        {
            return false;
        }
        _record = record;
        _label = "Microphone";
        // Only one device is offered ("Microphone"), so the device number is always 0.
        setDeviceNumber(0);

        // A resampler is built only when the accepted rate differs, e.g. 44100 captured for a
        // desired 48000.
        final Resampler resampler = clockRate == getDesiredClockRate() ? null : new Resampler(clockRate, getDesiredClockRate());
        final int desiredChannels = getDesiredChannels();
        _running = true;
        _thread = new Thread(new Runnable()
        {
            public void run()
            {
                byte[] data = new byte[chunk];
                long startMillis = System.currentTimeMillis();
                long capturedBytes = 0;
                while (_running)
                {
                    // A device's read blocks until the audio exists; a source that answers at
                    // once is held to real time here, so capture never runs ahead of the clock.
                    long aheadMillis = capturedBytes * 1000 / (clockRate * channels * 2) - (System.currentTimeMillis() - startMillis);
                    // Example: at 48000 Hz stereo, 38400 captured bytes are 200 ms of audio; if
                    // only 150 ms have passed, the loop sleeps 50 ms.
                    if (aheadMillis > 0)
                    {
                        try
                        {
                            Thread.sleep(aheadMillis);
                        }
                        catch (InterruptedException ex)
                        {
                            return;
                        }
                    }
                    // Read from the field on each pass so that stop, which nulls it, makes the
                    // loop read -1 instead of using a stopped record.
                    AudioRecord current = _record;
                    int read = current == null ? -1 : current.read(data, 0, data.length);
                    if (read > 0)
                    {
                        capturedBytes += read;
                    }
                    if (read <= 0)
                    {
                        // Nothing available (or the device gave up): wait one chunk.
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch (InterruptedException ex)
                        {
                            return;
                        }
                        continue;
                    }
                    // The data array is reused for the next read, so each frame gets its own copy
                    // of the bytes read.
                    byte[] copy = new byte[read];
                    System.arraycopy(data, 0, copy, 0, read);
                    AudioBuffer buffer = new AudioBuffer(copy, 0, read);
                    // Conversion runs only when rate or channel count differ; a failed conversion
                    // drops the chunk instead of raising it.
                    if ((resampler != null || channels != desiredChannels) && !Resampler.resampleAndConvert(buffer, resampler, channels, desiredChannels))
                    {
                        continue;
                    }
                    raiseFrame(buffer);
                }
            }
        }, "AndroidAudioCapture");
        _thread.start();
        return true;
    }

    @Override
    public void stop()
    {
        // Order matters: clear the flag, detach fields, interrupt to wake sleeps, stop the record
        // to unblock read, join, then release only after the thread has finished reading.
        _running = false;
        Thread thread = _thread;
        _thread = null;
        AudioRecord record = _record;
        _record = null;
        if (thread != null)
        {
            thread.interrupt();
        }
        if (record != null)
        {
            try
            {
                record.stop();
            }
            catch (Exception ex)
            {
            }
        }
        // Joining from the capture thread itself would wait forever, so that case skips the join.
        if (thread != null && thread != Thread.currentThread())
        {
            try
            {
                thread.join();
            }
            catch (InterruptedException ex)
            {
                // Restores the interrupt status that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
        }
        if (record != null)
        {
            record.release();
        }
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public String getLabel()
    {
        return _label;
    }

    @Override
    public String[] getDeviceNames()
    {
        return new String[] { "Microphone" };
    }
}
