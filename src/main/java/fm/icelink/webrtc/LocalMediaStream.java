/*
 * Wraps one audio capture provider and one video capture provider. It forwards device queries and
 * controls to them, and returns fixed defaults (0, an empty array, null or false) when a provider
 * is absent. Pause, resume and preview-mute calls go to the provider, and the matching event is
 * raised only when the provider reports success. Start requires initialize first; it starts audio
 * and then video, and reports success only after the last requested medium is running. Any start
 * failure stops the whole stream and reports through the request's failure callback. Device-number
 * changes from the providers are relayed to this stream's subscribers.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Delegate;
import fm.Log;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;

/**
 * Tracks built from the capture providers are added to the base stream during start, and the base
 * stream is ended by stop.
 */
public class LocalMediaStream extends MediaStream {

	/**
	 * Subscribers are merged with Delegate.combine, so the field stays null until the first
	 * handler is added; the raise method checks for null before invoking.
	 */
	private SingleAction<AudioDeviceNumberChangedArgs> _onAudioDeviceNumberChanged;
	/**
	 * Returns the same handler it was given, so the caller can keep that reference and pass it to
	 * the matching remove method.
	 */
	public SingleAction<AudioDeviceNumberChangedArgs> addOnAudioDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> handler) {

		_onAudioDeviceNumberChanged = Delegate.combine( _onAudioDeviceNumberChanged, handler);
		return handler;
	}
	public void removeOnAudioDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> handler) {

		_onAudioDeviceNumberChanged = Delegate.remove( _onAudioDeviceNumberChanged, handler);
	}

	/**
	 * Invoked only when pauseAudio succeeds; the argument is this stream.
	 */
	private SingleAction<LocalMediaStream> _onAudioPaused;
	public SingleAction<LocalMediaStream> addOnAudioPaused(SingleAction<LocalMediaStream> handler) {

		_onAudioPaused = Delegate.combine( _onAudioPaused, handler);
		return handler;
	}
	public void removeOnAudioPaused(SingleAction<LocalMediaStream> handler) {

		_onAudioPaused = Delegate.remove( _onAudioPaused, handler);
	}

	private SingleAction<LocalMediaStream> _onAudioResumed;
	public SingleAction<LocalMediaStream> addOnAudioResumed(SingleAction<LocalMediaStream> handler) {

		_onAudioResumed = Delegate.combine( _onAudioResumed, handler);
		return handler;
	}
	public void removeOnAudioResumed(SingleAction<LocalMediaStream> handler) {

		_onAudioResumed = Delegate.remove( _onAudioResumed, handler);
	}

	private SingleAction<VideoDeviceNumberChangedArgs> _onVideoDeviceNumberChanged;
	public SingleAction<VideoDeviceNumberChangedArgs> addOnVideoDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> handler) {

		_onVideoDeviceNumberChanged = Delegate.combine( _onVideoDeviceNumberChanged, handler);
		return handler;
	}
	public void removeOnVideoDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> handler) {

		_onVideoDeviceNumberChanged = Delegate.remove( _onVideoDeviceNumberChanged, handler);
	}

	private SingleAction<LocalMediaStream> _onVideoPaused;
	public SingleAction<LocalMediaStream> addOnVideoPaused(SingleAction<LocalMediaStream> handler) {

		_onVideoPaused = Delegate.combine( _onVideoPaused, handler);
		return handler;
	}
	public void removeOnVideoPaused(SingleAction<LocalMediaStream> handler) {

		_onVideoPaused = Delegate.remove( _onVideoPaused, handler);
	}

	/**
	 * Raised only when the provider's mutePreview returns true, and its opposite only when
	 * unmutePreview returns true.
	 */
	private SingleAction<LocalMediaStream> _onVideoPreviewMuted;
	public SingleAction<LocalMediaStream> addOnVideoPreviewMuted(SingleAction<LocalMediaStream> handler) {

		_onVideoPreviewMuted = Delegate.combine( _onVideoPreviewMuted, handler);
		return handler;
	}
	public void removeOnVideoPreviewMuted(SingleAction<LocalMediaStream> handler) {

		_onVideoPreviewMuted = Delegate.remove( _onVideoPreviewMuted, handler);
	}

	private SingleAction<LocalMediaStream> _onVideoPreviewUnmuted;
	public SingleAction<LocalMediaStream> addOnVideoPreviewUnmuted(SingleAction<LocalMediaStream> handler) {

		_onVideoPreviewUnmuted = Delegate.combine( _onVideoPreviewUnmuted, handler);
		return handler;
	}
	public void removeOnVideoPreviewUnmuted(SingleAction<LocalMediaStream> handler) {

		_onVideoPreviewUnmuted = Delegate.remove( _onVideoPreviewUnmuted, handler);
	}

	private SingleAction<LocalMediaStream> _onVideoResumed;
	public SingleAction<LocalMediaStream> addOnVideoResumed(SingleAction<LocalMediaStream> handler) {

		_onVideoResumed = Delegate.combine( _onVideoResumed, handler);
		return handler;
	}
	public void removeOnVideoResumed(SingleAction<LocalMediaStream> handler) {

		_onVideoResumed = Delegate.remove( _onVideoResumed, handler);
	}

	////////////////////////////////////////////////////////////////////////////////

	private boolean _initialized = false;

	/**
	 * Same as initialize(null): it sets the initialized flag and runs no callback.
	 */
	public void initialize() {
		initialize((SingleAction<LocalMediaStream>)null);
	}

	/**
	 * The flag set here is checked by start and stop, which throw without it. The callback runs
	 * synchronously on the caller's thread. Calling this again is harmless and invokes the new
	 * callback again.
	 */
	public void initialize(SingleAction<LocalMediaStream> success) {

		_initialized = true;

		if (success != null) {
			success.invoke(this);
		}
	}

	/**
	 * The two relay actions are kept in fields so the same instances can later be removed from a
	 * provider. An exception thrown by a subscriber is logged here and does not propagate back
	 * into the provider.
	 */
	public LocalMediaStream() {

		_raiseOnAudioDeviceNumberChangedEvent = new SingleAction<AudioDeviceNumberChangedArgs>() {
			public void invoke(AudioDeviceNumberChangedArgs out) {

				try {
					raiseOnAudioDeviceNumberChanged(out);
				} catch (Exception ex) {
					Log.error("Error raising audio device number changed event.", ex);
				}
			}
		};
		_raiseOnVideoDeviceNumberChangedEvent = new SingleAction<VideoDeviceNumberChangedArgs>() {
			public void invoke(VideoDeviceNumberChangedArgs out) {

				try {
					raiseOnVideoDeviceNumberChanged(out);
				} catch (Exception ex) {
					Log.error("Error raising video device number changed event.", ex);
				}
			}
		};
	}

	////////////////////////////////////////////////////////////////////////////////

	private LayoutScale _defaultVideoPreviewScale;
	public LayoutScale getDefaultVideoPreviewScale() {
		return _defaultVideoPreviewScale;
	}
	public void setDefaultVideoPreviewScale(LayoutScale value) {
		_defaultVideoPreviewScale = value;
	}

	private LayoutScale _defaultVideoScale;
	public LayoutScale getDefaultVideoScale() {
		return _defaultVideoScale;
	}
	public void setDefaultVideoScale(LayoutScale value) {
		_defaultVideoScale = value;
	}

	private VideoSource _defaultVideoSource;
	public VideoSource getDefaultVideoSource() {
		return _defaultVideoSource;
	}
	public void setDefaultVideoSource(VideoSource value) {
		_defaultVideoSource = value;
	}

	/**
	 * The class only holds this factory; stop sets it back to null.
	 */
	private SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> _createAudioRenderProvider;
	public SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider() {
		return _createAudioRenderProvider;
	}
	public void setCreateAudioRenderProvider(SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> value) {
		_createAudioRenderProvider = value;
	}

	private SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> _createVideoRenderProvider;
	public SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider() {
		return _createVideoRenderProvider;
	}
	public void setCreateVideoRenderProvider(SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> value) {
		_createVideoRenderProvider = value;
	}

	////////////////////////////////////////////////////////////////////////////////

	private AudioCaptureProvider __audioCaptureProvider;
	public AudioCaptureProvider getAudioCaptureProvider() {
		return __audioCaptureProvider;
	}
	/**
	 * Detaching from the old provider first stops it from relaying device changes into this stream
	 * after it is replaced. Passing null only detaches.
	 */
	public void setAudioCaptureProvider(AudioCaptureProvider value) {

		detachAudioEvents(__audioCaptureProvider);

		__audioCaptureProvider = value;

		attachAudioEvents(__audioCaptureProvider);
	}

	private VideoCaptureProvider __videoCaptureProvider;
	public VideoCaptureProvider getVideoCaptureProvider() {
		return __videoCaptureProvider;
	}
	/**
	 * Same detach-then-attach order as the audio setter.
	 */
	public void setVideoCaptureProvider(VideoCaptureProvider value) {

		detachVideoEvents(__videoCaptureProvider);

		__videoCaptureProvider = value;

		attachVideoEvents(__videoCaptureProvider);
	}

	////////////////////////////////////////////////////////////////////////////////

	private SingleAction<AudioDeviceNumberChangedArgs> _raiseOnAudioDeviceNumberChangedEvent;
	private SingleAction<VideoDeviceNumberChangedArgs> _raiseOnVideoDeviceNumberChangedEvent;

	/**
	 * Removing the relay before adding it means a repeated attach to the same provider does not
	 * register it twice.
	 */
	private void attachAudioEvents(AudioCaptureProvider provider) {

		if (provider != null) {
			provider.removeOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
			provider.addOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
		}
	}

	private void attachVideoEvents(VideoCaptureProvider provider) {

		if (provider != null) {
			provider.removeOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
			provider.addOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
		}
	}

	private void detachAudioEvents(AudioCaptureProvider provider) {

		if (provider != null) {
			provider.removeOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
		}
	}

	private void detachVideoEvents(VideoCaptureProvider provider) {

		if (provider != null) {
			provider.removeOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
		}
	}

	/**
	 * Passes the provider's arguments through unchanged to every combined subscriber.
	 */
	private void raiseOnAudioDeviceNumberChanged(AudioDeviceNumberChangedArgs out) {

		if (_onAudioDeviceNumberChanged != null) {
			_onAudioDeviceNumberChanged.invoke(out);
		}
	}

	private void raiseOnVideoDeviceNumberChanged(VideoDeviceNumberChangedArgs out) {

		if (_onVideoDeviceNumberChanged != null) {
			_onVideoDeviceNumberChanged.invoke(out);
		}
	}

	/**
	 * Copies the requested audio and video settings into the failure arguments so the callback can
	 * see what was asked for. Nothing happens when the request has no failure callback.
	 */
	private void raiseStartFailure(LocalStartArgs req, Exception exception) {

		SingleAction<LocalStartFailureArgs> failure;

		if ((failure = req.getOnFailure()) != null) {

			LocalStartFailureArgs out = new LocalStartFailureArgs();
			out.setAudio(req.getAudio());
			out.setAudioDeviceNumber(req.getAudioDeviceNumber());

			out.setVideo(req.getVideo());
			out.setVideoDeviceNumber(req.getVideoDeviceNumber());
			out.setVideoWidth(req.getVideoWidth());
			out.setVideoHeight(req.getVideoHeight());
			out.setVideoFrameRate(req.getVideoFrameRate());

			out.setLocalStream(this);
			out.setException(exception);
			failure.invoke(out);
		}
	}

	/**
	 * Mirrors raiseStartFailure but carries no exception. Only this method reports a successful
	 * start to the caller.
	 */
	private void raiseStartSuccess(LocalStartArgs req) {

		SingleAction<LocalStartSuccessArgs> success;

		if ((success = req.getOnSuccess()) != null) {

			LocalStartSuccessArgs out = new LocalStartSuccessArgs();
			out.setAudio(req.getAudio());
			out.setAudioDeviceNumber(req.getAudioDeviceNumber());

			out.setVideo(req.getVideo());
			out.setVideoDeviceNumber(req.getVideoDeviceNumber());
			out.setVideoWidth(req.getVideoWidth());
			out.setVideoHeight(req.getVideoHeight());
			out.setVideoFrameRate(req.getVideoFrameRate());

			out.setLocalStream(this);
			success.invoke(out);
		}
	}

	/**
	 * Returns an empty array rather than null when there is no provider; useNextAudioDevice
	 * depends on this.
	 */
	public String[] getAudioDeviceNames() {

		AudioCaptureProvider provider = getAudioCaptureProvider();

		if (provider == null) {

			return new String[] { };
		}
		else {

			return provider.getDeviceNames();
		}
	}

	/**
	 * Returns 0 without a provider, which a caller cannot tell apart from device 0.
	 */
	public int getAudioDeviceNumber() {

		AudioCaptureProvider provider = getAudioCaptureProvider();

		if (provider == null) {

			return 0;
		}
		else {

			return provider.getDeviceNumber();
		}
	}

	/**
	 * Paused means a provider exists but is not running. Without a provider this is false, so
	 * resumeAudio then returns false as well.
	 */
	public boolean getAudioIsPaused() {

		AudioCaptureProvider provider = getAudioCaptureProvider();

		return (provider != null) && !provider.getIsRunning();
	}

	/**
	 * Returns null without a provider, unlike the device-name getters, which return an empty
	 * array.
	 */
	public String[] getAudioTargetPeerIds() {

		AudioCaptureProvider provider = getAudioCaptureProvider();

		if (provider != null) {

			return provider.getTargetPeerIds();
		}
		else {

			return null;
		}
	}

	public int getFrontVideoDeviceNumber() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider == null) {

			return 0;
		}
		else {

			return provider.getFrontDeviceNumber();
		}
	}

	public VideoBuffer getMutedVideoFrame() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider != null) {

			return provider.getMutedFrame();
		}
		else {

			return null;
		}
	}

	/**
	 * Ignored when there is no video provider.
	 */
	public void setMutedVideoFrame(VideoBuffer videoBuffer) {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider != null) {

			provider.setMutedFrame(videoBuffer);
		}
	}

	public int getRearVideoDeviceNumber() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider == null) {

			return 0;
		}
		else {

			return provider.getRearDeviceNumber();
		}
	}

	public String[] getVideoDeviceNames() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider == null) {

			return new String[] { };
		}
		else {

			return provider.getDeviceNames();
		}
	}

	public int getVideoDeviceNumber() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider == null) {

			return 0;
		}
		else {

			return provider.getDeviceNumber();
		}
	}

	public boolean getVideoIsPaused() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		return (provider != null) && !provider.getIsRunning();
	}

	public boolean getVideoPreviewIsMuted() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		return (provider != null) && provider.getIsPreviewMuted();
	}

	public String[] getVideoTargetPeerIds() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider != null) {

			return provider.getTargetPeerIds();
		}
		else {

			return null;
		}
	}

	/**
	 * Returns false both when there is no provider and when the provider declines to mute; the
	 * event fires only on true.
	 */
	public boolean muteVideoPreview() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if ((provider != null) && provider.mutePreview()) {

			if (_onVideoPreviewMuted != null) {
				_onVideoPreviewMuted.invoke(this);
			}

			return true;
		}
		else {

			return false;
		}
	}

	/**
	 * The early return makes a second pause a no-op that raises no event. An exception from
	 * stopInternal is logged and counted as failure instead of being thrown.
	 */
	public boolean pauseAudio() {

		AudioCaptureProvider provider = getAudioCaptureProvider();

		if ((provider == null) || getAudioIsPaused()) {

			return false;
		}

		boolean result;

		try {

			result = provider.stopInternal();
		}
		catch (Exception ex) {

			Log.error("Could not pause audio.", ex);
			result = false;
		}

		if (result) {

			if (_onAudioPaused != null) {
				_onAudioPaused.invoke(this);
			}
		}

		return result;
	}

	/**
	 * Same flow as pauseAudio, but on the video provider.
	 */
	public boolean pauseVideo() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if ((provider == null) || getVideoIsPaused()) {

			return false;
		}

		boolean result;

		try {

			result = provider.stopInternal();
		}
		catch (Exception ex) {

			Log.error("Could not pause video.", ex);
			result = false;
		}

		if (result) {

			if (_onVideoPaused != null) {
				_onVideoPaused.invoke(this);
			}
		}

		return result;
	}

	/**
	 * Requires the paused state; a running or absent provider gives false without calling
	 * startInternal.
	 */
	public boolean resumeAudio() {

		AudioCaptureProvider provider = getAudioCaptureProvider();

		if ((provider == null) || !getAudioIsPaused()) {

			return false;
		}

		boolean result;

		try {

			result = provider.startInternal();
		}
		catch (Exception ex) {

			Log.error("Could not resume audio.", ex);
			result = false;
		}

		if (result) {

			if (_onAudioResumed != null) {
				_onAudioResumed.invoke(this);
			}
		}

		return result;
	}

	/**
	 * Same flow as resumeAudio, but on the video provider.
	 */
	public boolean resumeVideo() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if ((provider == null) || !getVideoIsPaused()) {

			return false;
		}

		boolean result;

		try {

			result = provider.startInternal();
		}
		catch (Exception ex) {

			Log.error("Could not resume video.", ex);
			result = false;
		}

		if (result) {

			if (_onVideoResumed != null) {
				_onVideoResumed.invoke(this);
			}
		}

		return result;
	}

	/**
	 * Ignored when there is no provider.
	 */
	public void setAudioDeviceNumber(int deviceNumber) {

		AudioCaptureProvider provider = getAudioCaptureProvider();

		if (provider != null) {

			provider.switchToDeviceNumber(deviceNumber);
		}
	}

	public void setAudioTargetPeerIds(String[] targetPeerIds) {

		AudioCaptureProvider provider = getAudioCaptureProvider();

		if (provider != null) {

			provider.setTargetPeerIds(targetPeerIds);
		}
	}

	public void setVideoDeviceNumber(int deviceNumber) {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider != null) {

			provider.switchToDeviceNumber(deviceNumber);
		}
	}

	/**
	 * Passes a frame rate of 0 to the three-argument overload.
	 */
	public void setVideoParameters(int width, int height) {

		setVideoParameters(width, height, 0);
	}

	public void setVideoParameters(int width, int height, int frameRate) {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider != null) {

			provider.switchParameters(width, height, frameRate);
		}
	}

	public void setVideoTargetPeerIds(String[] targetPeerIds) {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if (provider != null) {

			provider.setTargetPeerIds(targetPeerIds);
		}
	}

	/**
	 * When both media are requested, only audio is started here; video is started from
	 * startAudioSuccess once audio runs. For example, audio=true and video=true: audio starts,
	 * then video starts, and the success callback runs once. If video fails, stop tears down audio
	 * too and only the failure callback runs. When neither is requested, success is reported at
	 * once.
	 */
	public void start(LocalStartArgs req) throws Exception {

		if (!_initialized) {

			throw new Exception("Local media stream must be initialized using Initialize before calling Start.");
		}

		// Start audio

		if (req.getAudio()) {

			startAudio(req);
		}

		// Otherwise, start video

		else if (req.getVideo()) {

			startVideo(req);
		}

		// Otherwise, both audio and video were not specified.

		else {

			raiseStartSuccess(req);
		}
	}

	/**
	 * A missing audio provider causes a NullPointerException on the first provider call; it is
	 * caught and reported as an audio failure. The video settings are copied into the audio
	 * initialize arguments as well.
	 */
	private void startAudio(final LocalStartArgs startReq) throws Exception {

		boolean started = false;

		try {

			// Initialize audio

			AudioCaptureInitializeArgs initReq = new AudioCaptureInitializeArgs();
			initReq.setLocalStream(this);

			initReq.setVideo(startReq.getVideo());
			initReq.setVideoDeviceNumber(startReq.getVideoDeviceNumber());
			initReq.setVideoWidth(startReq.getVideoWidth());
			initReq.setVideoHeight(startReq.getVideoHeight());
			initReq.setVideoFrameRate(startReq.getVideoFrameRate());

			initReq.setDeviceNumber(startReq.getAudioDeviceNumber());
			// The clock rate and channel count come from the shared AudioCodec capture settings,
			// not from the request.
			initReq.setClockRate(AudioCodec.getCaptureClockRate());
			initReq.setChannels(AudioCodec.getCaptureChannels());

			getAudioCaptureProvider().initializeInternal(initReq);

			// Add audio track

			super.addAudioTrack(MediaStreamTrack.fromAudioCapture(getAudioCaptureProvider(), true));

			// Audio device is available. Start streaming.

			if (getAudioCaptureProvider().startInternal()) {

				started = true;
			}

			// Audio device is unavailable.

			else {

				startAudioFailure(startReq, new Exception("Audio device is unavailable."));
			}
		}
		catch (Exception ex) {

			startAudioFailure(startReq, ex);
		}

		// Success is handled outside the try block, so exceptions from the following video start
		// or from the user's success callback are not caught and misreported as an audio failure.
		if (started) {

			startAudioSuccess(startReq);
		}
	}

	/**
	 * Errors from stop are swallowed so the failure callback still runs. Because stop clears both
	 * providers, a failed audio start also drops the video provider. The original exception is
	 * kept as the cause, and its message is appended to the new message.
	 */
	private void startAudioFailure(LocalStartArgs startReq, Exception ex) throws Exception {

		try {

			stop();
		}
		catch (Exception ex2) {
		}

		raiseStartFailure(startReq, new Exception(StringExtensions.format("Could not access audio device. {0}", ex.getMessage()), ex));
	}

	/**
	 * Chains into the video start when video was also requested; otherwise audio was the last
	 * step.
	 */
	private void startAudioSuccess(LocalStartArgs startReq) throws Exception {

		if (startReq.getVideo()) {

			startVideo(startReq);
		}
		else {

			raiseStartSuccess(startReq);
		}
	}

	/**
	 * The audio settings are copied in alongside the video ones; a missing video provider fails as
	 * it does on the audio path.
	 */
	private void startVideo(final LocalStartArgs startReq) throws Exception {

		boolean started = false;

		try {

			// Initialize video

			VideoCaptureInitializeArgs initReq = new VideoCaptureInitializeArgs();
			initReq.setLocalStream(this);

			initReq.setAudio(startReq.getAudio());
			initReq.setAudioDeviceNumber(startReq.getAudioDeviceNumber());

			initReq.setDeviceNumber(startReq.getVideoDeviceNumber());
			initReq.setWidth(startReq.getVideoWidth());
			initReq.setHeight(startReq.getVideoHeight());
			initReq.setFrameRate(startReq.getVideoFrameRate());
			// Only the clock rate comes from the codec; size and frame rate come from the request.
			initReq.setClockRate(VideoCodec.getCaptureClockRate());

			getVideoCaptureProvider().initializeInternal(initReq);

			// Add video track

			super.addVideoTrack(MediaStreamTrack.fromVideoCapture(getVideoCaptureProvider(), true));

			// Video device is available. Start streaming.

			if (getVideoCaptureProvider().startInternal()) {

				started = true;
			}

			// Video device is unavailable.

			else {

				startVideoFailure(startReq, new Exception("Video device is unavailable."));
			}
		}
		catch (Exception ex) {

			startVideoFailure(startReq, ex);
		}

		// Kept outside the try block for the same reason as in startAudio.
		if (started) {

			startVideoSuccess(startReq);
		}
	}

	private void startVideoFailure(LocalStartArgs startReq, Exception ex) throws Exception {

		try {

			stop();
		}
		catch (Exception ex2) {
		}

		raiseStartFailure(startReq, new Exception(StringExtensions.format("Could not access video device. {0}", ex.getMessage()), ex));
	}

	/**
	 * Video is always the last step, so its success completes the whole start.
	 */
	private void startVideoSuccess(LocalStartArgs startReq) {

		raiseStartSuccess(startReq);
	}

	/**
	 * Afterwards every getter returns its default, pause and resume return false, and another
	 * start reports failure through the caught null-provider exception.
	 */
	public void stop() throws Exception {

		if (!_initialized) {

			throw new Exception("Local media stream must be initialized using Initialize before calling Stop.");
		}

		// End the stream

		super.end();

		// Null references

		setAudioCaptureProvider(null);
		// Both providers are cleared while the relay fields still hold their actions, so the
		// setters can detach the exact instances that were registered. Nulling the relays first
		// would detach null instead.
		setVideoCaptureProvider(null);

		setCreateAudioRenderProvider(null);
		setCreateVideoRenderProvider(null);

		// Null event handlers

		_raiseOnAudioDeviceNumberChangedEvent = null;
		_raiseOnVideoDeviceNumberChangedEvent = null;
	}

	/**
	 * Chooses the operation from the current state and returns its result. With no provider the
	 * state reads as not paused, so pauseAudio runs and returns false.
	 */
	public boolean toggleAudioPause() {

		if (getAudioIsPaused()) {

			return resumeAudio();
		}
		else {

			return pauseAudio();
		}
	}

	public boolean toggleVideoPause() {

		if (getVideoIsPaused()) {

			return resumeVideo();
		}
		else {

			return pauseVideo();
		}
	}

	/**
	 * Returns whichever of unmute or mute it chose, including that call's false result.
	 */
	public boolean toggleVideoPreviewMute() {

		if (getVideoPreviewIsMuted()) {

			return unmuteVideoPreview();
		}
		else {

			return muteVideoPreview();
		}
	}

	public boolean unmuteVideoPreview() {

		VideoCaptureProvider provider = getVideoCaptureProvider();

		if ((provider != null) && provider.unmutePreview()) {

			if (_onVideoPreviewUnmuted != null) {
				_onVideoPreviewUnmuted.invoke(this);
			}

			return true;
		}
		else {

			return false;
		}
	}

	/**
	 * With no provider this asks to switch to 0, and setVideoDeviceNumber ignores it.
	 */
	public void useFrontVideoDevice() {

		setVideoDeviceNumber(getFrontVideoDeviceNumber());
	}

	/**
	 * Cycles through the devices with wraparound. With 3 names and current device 2, i is 3, which
	 * is at least the length, so it switches to 0. With no provider the names array is empty, so i
	 * is 1, the target is 0, and the setter ignores it.
	 */
	public void useNextAudioDevice() {

		String[] audioDeviceNames = getAudioDeviceNames();
		if (audioDeviceNames != null) {
			int length = ArrayExtensions.getLength(audioDeviceNames);
			int i = getAudioDeviceNumber() + 1;
			setAudioDeviceNumber((i >= length) ? 0 : i);
		}
	}

	/**
	 * Same wraparound as useNextAudioDevice, using the video device list and number.
	 */
	public void useNextVideoDevice() {

		String[] videoDeviceNames = getVideoDeviceNames();
		if (videoDeviceNames != null) {
			int length = ArrayExtensions.getLength(videoDeviceNames);
			int i = getVideoDeviceNumber() + 1;
			setVideoDeviceNumber((i >= length) ? 0 : i);
		}
	}

	public void useRearVideoDevice() {

		setVideoDeviceNumber(getRearVideoDeviceNumber());
	}

}
