/*
 * Android speaker render provider: plays each rendered 16-bit PCM buffer through an AudioTrack
 * (voice call stream) opened at the clock rate and channel count of the rendered audio.
 */
package fm.icelink.webrtc;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AndroidAudioRenderProvider extends AudioRenderProvider
{
    private AudioTrack _track;

    public AndroidAudioRenderProvider()
    {
    }

    @Override
    public void initialize(AudioRenderInitializeArgs args) throws Exception
    {
        // Falls back to the capture clock rate and mono when the rendered audio's rate or channel
        // count is not set.
        int clockRate = getClockRate() > 0 ? getClockRate() : AudioCodec.getCaptureClockRate();
        int channels = getChannels() > 0 ? getChannels() : 1;
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minSize = AudioTrack.getMinBufferSize(clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Example: 48000 Hz mono gives 48000*1*2/5 = 19200 bytes, i.e. 200 ms of 16-bit audio.
        int size = Math.max(minSize, clockRate * channels * 2 / 5); // at least 200 ms
        _track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, clockRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        _track.play();
    }

    @Override
    public void render(AudioBuffer buffer)
    {
        // A local copy so that destroy nulling the field between the check and the write cannot
        // cause a null dereference.
        AudioTrack track = _track;
        if (track != null && buffer != null && buffer.getLength() > 0)
        {
            track.write(buffer.getData(), buffer.getIndex(), buffer.getLength());
        }
    }

    @Override
    public void destroy()
    {
        AudioTrack track = _track;
        // Detaching first makes later render calls skip writing to a track that is being released.
        _track = null;
        if (track != null)
        {
            try
            {
                track.stop();
            }
            catch (Exception ex)
            {
            }
            track.release();
        }
    }
}
