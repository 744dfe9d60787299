package fm.icelink.webrtc;

/**
 * OGG audio recording provider.
 * It accepts audio frames and records them to an OGG audio recording.
 */
public class OggAudioRecordingProvider extends OggAudioRenderProvider
{
	/**
	 * OGG audio recording provider.
	 * 
	 * @param fileName The file name.
	 * @param codec The audio codec (see AudioCodec).
	 */
	public OggAudioRecordingProvider(String fileName, AudioCodec codec) throws Exception
	{
		super(fileName, codec);
	}
}
