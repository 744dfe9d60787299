/*
 * Encodes each rendered VideoBuffer with the given codec and appends the result to an
 * IvfVideoRecorder. The constructor checks that the codec is initialized and creates the recorder,
 * which throws for encodings other than VP8. initialize opens the output file, render writes
 * frames, and destroy closes the file and patches the header, so initialize must run before the
 * first render.
 */
package fm.icelink.webrtc;

/**
 * A video render provider device that saves incoming video to IVF files.
 * 
 * Currently only supports VP8 video.
 */
public class IvfVideoRenderProvider extends VideoRenderProvider
{
    /**
     * Releases the object resources.
     * @throws Exception Exception
     */
    public void destroy() throws Exception
    {
        __recorder.close();
    }

    /**
     * Gets The codec.
     * @return The codec.
     */
    public VideoCodec getCodec()
    {
        return __codec;
    }
    private VideoCodec __codec;

    /**
     * Gets The recorder.
     * @return The recorder.
     */
    public IvfVideoRecorder getRecorder()
    {
        return __recorder;
    }
    private IvfVideoRecorder __recorder;

    /**
     * Initializes the object.
     * @param args Initialization arguments.
     * @throws Exception Exception
     */
    public void initialize(VideoRenderInitializeArgs args) throws Exception
    {
        // The path returned by open, which may carry a suffix, is discarded here. Only the suffix
        // stays reachable, through getRecorder().getSuffix().
        __recorder.open();
    }

    /**
     * Creates a provider device that saves incoming video to IVF files.
     * Currently only supports VP8 video.
     * @param path The path where the video file will be saved.
     * @param codec The video codec. Currently only VP8 is supported.
     * @throws Exception Exception
     */
    public IvfVideoRenderProvider(String path, VideoCodec codec) throws Exception
    {
        if (!codec.getInitialized())
        {
            throw new Exception("Codec must be initialized first (VideoCodec.Initialize).");
        }

        __codec = codec;
        // The codec's clock rate becomes the IVF time-base rate.
        __recorder = new IvfVideoRecorder(path, codec.getEncodingName(), codec.getClockRate());
    }

    /**
     * Saves the frame to file, encoded.
     * @param frame The frame to save.
     */
    public void render(VideoBuffer frame)
    {
        // A null result, from a failed encode, skips the frame.
        byte[] encoded = frame.encode(getCodec());

        if (encoded != null)
        {
            // Passes explicit dimensions and the frame's own timestamp, so the recorder neither
            // reads VP8 sizes nor generates wall-clock timestamps unless that timestamp is -1.
            __recorder.write(encoded, frame.getWidth(), frame.getHeight(), frame.getPresentationTimestamp());
        }
    }

    /**
     * Gets the underlying provider control/device.
     * @return The underlying provider control/device.
     */
    public Object getControl()
    {
        return null;
    }
}
