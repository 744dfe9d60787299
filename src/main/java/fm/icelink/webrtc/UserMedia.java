package fm.icelink.webrtc;

import fm.Global;
import fm.SingleAction;

public class UserMedia {
	private static String _getMediaArgsKey = "fm.icelink.webrtc.usermedia.getmediaargs";
	
    /**
     * Gets the available audio device names.
     * @param audioCaptureProvider The provider to use to capture audio from the device.
     */		    
    public static String[] getAudioDeviceNames(AudioCaptureProvider audioCaptureProvider) {
        if (audioCaptureProvider == null) { return new String[0]; }
        return audioCaptureProvider.getDeviceNames();
    }
    
    /**
     * Gets the available audio device names.
     */		    
    public static String[] getAudioDeviceNames() {
        return getAudioDeviceNames(DefaultProviders.getAudioCaptureProvider());
    }

    /**
     * Initiates the user media request.
     * @param getMediaArgs Defines the user media request.
     */        
    public static void getMedia(GetMediaArgs getMediaArgs) throws Exception
    {
        if (getMediaArgs == null)
        {
            throw new Exception("getMediaArgs cannot be null.");
        }

        // Initialize the audio capture provider.
        if (getMediaArgs.getAudio())
        {
            // Resolve audio capture provider.
            if (getMediaArgs.getAudioCaptureProvider() == null)
            {
                getMediaArgs.setAudioCaptureProvider(DefaultProviders.getAudioCaptureProvider());
            }

            // Make sure we have one.
            if (getMediaArgs.getAudioCaptureProvider() == null)
            {
                throw new Exception("AudioCaptureProvider must be set to capture audio media (no default exists for this platform).");
            }
        }

        // Initialize the audio render provider.
        if (getMediaArgs.getCreateAudioRenderProvider() == null)
        {
            getMediaArgs.setCreateAudioRenderProvider(DefaultProviders.getCreateAudioRenderProvider());
        }

        // Initialize the video capture provider.
        if (getMediaArgs.getVideo())
        {
            // Resolve video capture provider.
            if (getMediaArgs.getVideoCaptureProvider() == null)
            {
                getMediaArgs.setVideoCaptureProvider(DefaultProviders.getVideoCaptureProvider(getMediaArgs.getDefaultVideoPreviewScale()));
            }
            
            // Make sure we have one.
            if (getMediaArgs.getVideoCaptureProvider() == null)
            {
                throw new Exception("VideoCaptureProvider must be set to capture video media (no default exists for this platform).");
            }
        }

        // Initialize the video render provider.
        if (getMediaArgs.getCreateVideoRenderProvider() == null)
        {
            getMediaArgs.setCreateVideoRenderProvider(DefaultProviders.getCreateVideoRenderProvider(getMediaArgs.getDefaultVideoScale()));
        }

        // Create the local stream to contain the media from these devices.
        LocalMediaStream localMediaStream = new LocalMediaStream();
        localMediaStream.setAudioCaptureProvider(getMediaArgs.getAudioCaptureProvider());
        localMediaStream.setVideoCaptureProvider(getMediaArgs.getVideoCaptureProvider());
        localMediaStream.setCreateAudioRenderProvider(getMediaArgs.getCreateAudioRenderProvider());
        localMediaStream.setCreateVideoRenderProvider(getMediaArgs.getCreateVideoRenderProvider());
        localMediaStream.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
        localMediaStream.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());
        localMediaStream.setDefaultVideoSource(getMediaArgs.getDefaultVideoSource());

        // Stash the getMediaArgs.
        localMediaStream.setDynamicValue(_getMediaArgsKey, getMediaArgs);

        // Initialize stream.
        localMediaStream.initialize(new SingleAction<LocalMediaStream>() {
            public void invoke(LocalMediaStream localMediaStream) {
            	try {
            		onLocalStreamInitialize(localMediaStream);
            	}
            	catch (Exception ex) {
            		// hydrate the getmediaargs.
            		GetMediaArgs stashedGetMediaArgs = Global.<GetMediaArgs>tryCast(localMediaStream.getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);
            		
            		// raise the failure callback.
            		raiseGetMediaFailure(stashedGetMediaArgs, ex);
            		
            		// raise the complete callback.
            		raiseGetMediaComplete(stashedGetMediaArgs);
            		
            		// unstash the getmediaargs.
            		localMediaStream.unsetDynamicValue(_getMediaArgsKey);
            	}
            }
        });
    }
    
    /**
     * Gets the available video device names.
     * @param videoCaptureProvider The provider to use to capture video from the device.
     */  		    
    public static String[] getVideoDeviceNames(VideoCaptureProvider videoCaptureProvider) {
        if (videoCaptureProvider == null) { return new String[0]; }
        return videoCaptureProvider.getDeviceNames();
    }
    
    /**
     * Gets the available video device names.
     */  		    
    public static String[] getVideoDeviceNames() {
        return getVideoDeviceNames(DefaultProviders.getVideoCaptureProvider(LayoutScale.Contain));
    }
    
    private static void localStreamStartFailure(LocalStartFailureArgs localStartFailureArgs) {
    	
    	// hydrate the getmediaargs.
    	GetMediaArgs getMediaArgs = Global.<GetMediaArgs>tryCast(localStartFailureArgs.getLocalStream().getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);
    	 
    	// raise the failure callback.
    	raiseGetMediaFailure(getMediaArgs, localStartFailureArgs.getException());
    	
    	// raise the complete callback.
    	raiseGetMediaComplete(getMediaArgs);
    	
    	// unstash the getmediaargs.
    	localStartFailureArgs.getLocalStream().unsetDynamicValue(_getMediaArgsKey);
    }
    
    private static void localStreamStartSuccess(LocalStartSuccessArgs localStartSuccessArgs) {

    	// hydrate the getmediaargs.
    	GetMediaArgs getMediaArgs = Global.<GetMediaArgs>tryCast(localStartSuccessArgs.getLocalStream().getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);
    	
    	// raise the success callback.
    	raiseGetMediaSuccess(getMediaArgs, localStartSuccessArgs.getLocalStream());
    	
    	// raise the complete callback.
    	raiseGetMediaComplete(getMediaArgs);
    	
    	// unstash the getmediaargs.
    	localStartSuccessArgs.getLocalStream().unsetDynamicValue(_getMediaArgsKey);
    }
    
    private static void onLocalStreamInitialize(LocalMediaStream localMediaStream) throws Exception {
    	
    	// hydrate the getmediaargs.
    	GetMediaArgs getMediaArgs = Global.<GetMediaArgs>tryCast(localMediaStream.getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);

        // Create start args.
        LocalStartArgs localStartArgs = new LocalStartArgs();

        // Set audio.
        localStartArgs.setAudio(getMediaArgs.getAudio());
        localStartArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());

        // Set video.
        localStartArgs.setVideo(getMediaArgs.getVideo());
        localStartArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
        localStartArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
        localStartArgs.setVideoHeight(getMediaArgs.getVideoHeight());
        localStartArgs.setVideoWidth(getMediaArgs.getVideoWidth());

        // Set scale, source args.
        localStartArgs.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
        localStartArgs.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());
        localStartArgs.setDefaultVideoSource(getMediaArgs.getDefaultVideoSource());

        // Set callbacks.
        localStartArgs.setOnSuccess(new SingleAction<LocalStartSuccessArgs>() {
            public void invoke(LocalStartSuccessArgs localStartSuccessArgs) {
            	try {
            		localStreamStartSuccess(localStartSuccessArgs);
            	}
            	catch (Exception ex) {
            		
            	}
            }
        });
        localStartArgs.setOnFailure(new SingleAction<LocalStartFailureArgs>() {
            public void invoke(LocalStartFailureArgs localStartFailureArgs) {
            	try {
            		localStreamStartFailure(localStartFailureArgs);
            	}
            	catch (Exception ex) {
            		
            	}
            }
        });
        
        // Start stream.
        localMediaStream.start(localStartArgs);
    }
    
    private static void raiseGetMediaComplete(GetMediaArgs getMediaArgs)
    {
        // Raise complete.
        if (getMediaArgs.getOnComplete() != null)
        {
        	// create complete args.
        	GetMediaCompleteArgs getMediaCompleteArgs = new GetMediaCompleteArgs();
        	
        	// set dynamic properties.
        	getMediaCompleteArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
        	
        	// set audio.
        	getMediaCompleteArgs.setAudio(getMediaArgs.getAudio());
        	getMediaCompleteArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
        	
        	// set video.
        	getMediaCompleteArgs.setVideo(getMediaArgs.getVideo());
        	getMediaCompleteArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
        	getMediaCompleteArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
        	getMediaCompleteArgs.setVideoHeight(getMediaArgs.getVideoHeight());
        	getMediaCompleteArgs.setVideoWidth(getMediaArgs.getVideoWidth());
        	
            // Invoke callback.
            getMediaArgs.getOnComplete().invoke(getMediaCompleteArgs);
        }
    }

    private static void raiseGetMediaFailure(GetMediaArgs getMediaArgs, Exception ex)
    {
        // Raise failure.
        if (getMediaArgs.getOnFailure() != null)
        {
        	// create failure args.
        	GetMediaFailureArgs getMediaFailureArgs = new GetMediaFailureArgs();
        	
        	// set dynamic properties.
        	getMediaFailureArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
        	
        	// set audio.
        	getMediaFailureArgs.setAudio(getMediaArgs.getAudio());
        	getMediaFailureArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
        	
        	// set video.
        	getMediaFailureArgs.setVideo(getMediaArgs.getVideo());
        	getMediaFailureArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
        	getMediaFailureArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
        	getMediaFailureArgs.setVideoHeight(getMediaArgs.getVideoHeight());
        	getMediaFailureArgs.setVideoWidth(getMediaArgs.getVideoWidth());
        	
        	// set exception.
        	getMediaFailureArgs.setException(ex);
        	
            // Invoke callback.
            getMediaArgs.getOnFailure().invoke(getMediaFailureArgs);
        }
    }

    private static void raiseGetMediaSuccess(GetMediaArgs getMediaArgs, LocalMediaStream localMediaStream)
    {
        // Raise success.
        if (getMediaArgs.getOnSuccess() != null)
        {
        	// get providers.
        	AudioCaptureProvider audioCaptureProvider = localMediaStream.getAudioCaptureProvider();
        	VideoCaptureProvider videoCaptureProvider = localMediaStream.getVideoCaptureProvider();
        	
        	// create success args.
        	GetMediaSuccessArgs getMediaSuccessArgs = new GetMediaSuccessArgs();
        	
        	// set dynamic properties.
        	getMediaSuccessArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
        	
        	// set audio.
        	getMediaSuccessArgs.setAudio(getMediaArgs.getAudio());
        	getMediaSuccessArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
        	
        	// set video.
        	getMediaSuccessArgs.setVideo(getMediaArgs.getVideo());
        	getMediaSuccessArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
        	getMediaSuccessArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
        	getMediaSuccessArgs.setVideoHeight(getMediaArgs.getVideoHeight());
        	getMediaSuccessArgs.setVideoWidth(getMediaArgs.getVideoWidth());
        	
        	// set local stream.
        	getMediaSuccessArgs.setLocalStream(localMediaStream);
        	
        	// set local video control.
        	getMediaSuccessArgs.setLocalVideoControl(videoCaptureProvider == null ? null : videoCaptureProvider.getPreviewControl());
        	
        	// set audio device label.
        	getMediaSuccessArgs.setAudioDeviceLabel(audioCaptureProvider == null ? null : audioCaptureProvider.getLabel());
        	
        	// set video device label.
        	getMediaSuccessArgs.setVideoDeviceLabel(videoCaptureProvider == null ? null : videoCaptureProvider.getLabel());
        	
            // Invoke callback.
            getMediaArgs.getOnSuccess().invoke(getMediaSuccessArgs);
        }
    }
}
