/*
 * Converts 16-bit PCM between clock rates by linear interpolation, and between mono and stereo.
 * One instance keeps the position and last frame between buffers, so a stream of buffers is
 * resampled without seams.
 */
package fm.icelink.webrtc;

public class Resampler
{
    private int _inputClockRate;
    private int _outputClockRate;
    /** Position of the next output sample, in input samples, relative to the current buffer. */
    private double _position = 0;
    /** Last input frame of the previous buffer, one value per channel; null before the first. */
    private short[] _last;

    public Resampler(int inputClockRate, int outputClockRate)
    {
        _inputClockRate = inputClockRate;
        _outputClockRate = outputClockRate;
    }

    public int getInputClockRate()
    {
        return _inputClockRate;
    }

    public int getOutputClockRate()
    {
        return _outputClockRate;
    }

    /**
     * Resamples the buffer in place (its data, index and length are replaced). Returns false
     * when the buffer does not hold whole frames.
     */
    public boolean resample(AudioBuffer buffer, int channels)
    {
        if (_inputClockRate == _outputClockRate)
        {
            return true;
        }
        int frameBytes = 2 * channels;
        if (buffer.getLength() % frameBytes != 0)
        {
            return false;
        }
        byte[] data = buffer.getData();
        int index = buffer.getIndex();
        int frames = buffer.getLength() / frameBytes;
        if (_last == null)
        {
            _last = new short[channels];
            for (int c = 0; c < channels && frames > 0; c++)
            {
                _last[c] = SoundUtility.readPcmShort(data, index + c * 2);
            }
        }

        double step = (double)_inputClockRate / (double)_outputClockRate;
        // Input frame -1 is the last frame of the previous buffer.
        int outFrames = 0;
        int capacity = (int)Math.ceil((frames - _position) / step) + 1;
        byte[] output = new byte[Math.max(capacity, 0) * frameBytes];
        double position = _position;
        while (position < frames - 1 + 1e-9 && outFrames < capacity)
        {
            int i0 = (int)Math.floor(position);
            double frac = position - i0;
            for (int c = 0; c < channels; c++)
            {
                double s0 = (i0 < 0) ? _last[c] : SoundUtility.readPcmShort(data, index + i0 * frameBytes + c * 2);
                double s1 = (i0 + 1 >= frames) ? s0 : SoundUtility.readPcmShort(data, index + (i0 + 1) * frameBytes + c * 2);
                double value = s0 + (s1 - s0) * frac;
                SoundUtility.writePcmShort((short)Math.round(value), output, outFrames * frameBytes + c * 2);
            }
            outFrames++;
            position += step;
        }
        _position = position - frames;
        for (int c = 0; c < channels && frames > 0; c++)
        {
            _last[c] = SoundUtility.readPcmShort(data, index + (frames - 1) * frameBytes + c * 2);
        }

        buffer.setData(output);
        buffer.setIndex(0);
        buffer.setLength(outFrames * frameBytes);
        return true;
    }

    /**
     * Resamples with the given resampler (none when null) and converts between the channel
     * counts (1 and 2). The rate is changed while the buffer has the fewer channels.
     */
    public static boolean resampleAndConvert(AudioBuffer buffer, Resampler resampler, int inputChannels, int outputChannels)
    {
        if (inputChannels == 2 && outputChannels == 1)
        {
            if (!buffer.convertStereoToMono())
            {
                return false;
            }
            return resampler == null || resampler.resample(buffer, 1);
        }
        if (inputChannels == 1 && outputChannels == 2)
        {
            if (resampler != null && !resampler.resample(buffer, 1))
            {
                return false;
            }
            return buffer.convertMonoToStereo();
        }
        if (inputChannels != outputChannels)
        {
            return false;
        }
        return resampler == null || resampler.resample(buffer, inputChannels);
    }
}
