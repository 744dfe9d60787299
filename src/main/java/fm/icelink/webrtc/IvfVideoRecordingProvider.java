/*
 * Adds no behaviour of its own. It passes both constructor arguments to IvfVideoRenderProvider,
 * which rejects an uninitialized codec and builds the recorder, so file naming, recording and the
 * VP8-only limit all come from that class.
 */
package fm.icelink.webrtc;

/**
 * A video device that saves incoming video streams to ".IVF" media files.
 * 
 * This provider can only be used with EncodingName set to "vp8".
 */
public class IvfVideoRecordingProvider extends IvfVideoRenderProvider
{
    /**
     * Creates a video device that saves incoming video streams to ".IVF" media files.
     * @param path The path where the video file will be saved. If the file already exists, a number (e.g., '-1') will be appended to avoid overwriting another file.
     * @param codec The codec. This codec must be initialized first.
     * @throws Exception  Exception
     */
    public IvfVideoRecordingProvider(String path, VideoCodec codec) throws Exception
    {
        super(path, codec);
    }
}
