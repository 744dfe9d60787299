/*
 * Carries the level of one captured audio buffer: the root mean square of its samples, each
 * scaled to -1..1, together with the provider that captured it.
 */
package fm.icelink.webrtc;

public class AudioCaptureLevelArgs
{
    private AudioCaptureProvider _captureProvider;
    public AudioCaptureProvider getCaptureProvider()
    {
        return _captureProvider;
    }
    public void setCaptureProvider(AudioCaptureProvider value)
    {
        _captureProvider = value;
    }

    private double _level;
    /**
     * Gets the level, from 0 (silence) to 1 (full scale).
     */
    public double getLevel()
    {
        return _level;
    }
    public void setLevel(double value)
    {
        _level = value;
    }
}
