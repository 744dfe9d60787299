/*
 * Request for user media (UserMedia.getMedia): the base media settings, the capture providers
 * to use (defaults for the platform when left null), the factories for render providers, and
 * the callbacks raised on success, failure and completion.
 */
package fm.icelink.webrtc;

import fm.SingleAction;
import fm.SingleFunction;

/**
 * All properties start null, and each setter stores the given reference without checks. None of
 * the callbacks or factories is invoked by this class.
 */
public class GetMediaArgs extends BaseMediaArgs
{
    public GetMediaArgs()
    {
        super();
    }

    /**
     * Sets the audio and video flags held by BaseMediaArgs. The no-argument constructor leaves
     * them at the base class's defaults.
     */
    public GetMediaArgs(boolean audio, boolean video)
    {
        super();
        setAudio(audio);
        setVideo(video);
    }

    /**
     * Set together with the video provider below; either one may stay null.
     */
    private AudioCaptureProvider _audioCaptureProvider;
    public AudioCaptureProvider getAudioCaptureProvider()
    {
        return _audioCaptureProvider;
    }
    public void setAudioCaptureProvider(AudioCaptureProvider value)
    {
        _audioCaptureProvider = value;
    }

    private VideoCaptureProvider _videoCaptureProvider;
    public VideoCaptureProvider getVideoCaptureProvider()
    {
        return _videoCaptureProvider;
    }
    public void setVideoCaptureProvider(VideoCaptureProvider value)
    {
        _videoCaptureProvider = value;
    }

    /**
     * This factory maps CreateAudioRenderProviderArgs to an AudioRenderProvider. It is only stored
     * here, so it runs whenever the code reading these args decides.
     */
    private SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> _createAudioRenderProvider;
    public SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
    {
        return _createAudioRenderProvider;
    }
    public void setCreateAudioRenderProvider(SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> value)
    {
        _createAudioRenderProvider = value;
    }

    /**
     * The same kind of factory for video rendering, taking CreateVideoRenderProviderArgs.
     */
    private SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> _createVideoRenderProvider;
    public SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider()
    {
        return _createVideoRenderProvider;
    }
    public void setCreateVideoRenderProvider(SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> value)
    {
        _createVideoRenderProvider = value;
    }

    /**
     * The success, failure and completion callbacks are independent fields. Setting one neither
     * requires nor replaces the others.
     */
    private SingleAction<GetMediaSuccessArgs> _onSuccess;
    public SingleAction<GetMediaSuccessArgs> getOnSuccess()
    {
        return _onSuccess;
    }
    public void setOnSuccess(SingleAction<GetMediaSuccessArgs> value)
    {
        _onSuccess = value;
    }

    private SingleAction<GetMediaFailureArgs> _onFailure;
    public SingleAction<GetMediaFailureArgs> getOnFailure()
    {
        return _onFailure;
    }
    public void setOnFailure(SingleAction<GetMediaFailureArgs> value)
    {
        _onFailure = value;
    }

    /**
     * The completion callback receives GetMediaCompleteArgs, which adds nothing beyond
     * BaseMediaArgs.
     */
    private SingleAction<GetMediaCompleteArgs> _onComplete;
    public SingleAction<GetMediaCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }
    public void setOnComplete(SingleAction<GetMediaCompleteArgs> value)
    {
        _onComplete = value;
    }
}
