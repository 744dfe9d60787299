/*
 * Base class for a video capture source. It keeps the desired capture settings, the initialized,
 * running, destroyed and muted states, and the event handler chains, and it leaves device access
 * to subclasses through the abstract initialize, start, stop and destroy methods. The
 * package-private initializeInternal, startInternal, stopInternal and destroyInternal wrap those
 * abstract methods with a flag and a lock each, so a repeated call returns false without reaching
 * the subclass. Subclasses hand each captured frame to raiseFrame, which swaps in the muted frame
 * while the transmit stream is muted and marks a key-frame reset when the stream switches between
 * real and muted frames. switchParameters and switchToDeviceNumber apply a change by stopping,
 * updating the desired values and starting again.
 */
package fm.icelink.webrtc;

import fm.Delegate;
import fm.Global;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.NullableInteger;
import fm.SingleAction;
import fm.StringExtensions;

/**
 * Represents a video capture provider.
 *
 */
public abstract class VideoCaptureProvider extends CaptureProvider {
    /**
     * Adds an event handler to be called when a {@link VideoCaptureProvider#setDeviceNumber(int)
     * VideoCaptureProvider.DeviceNumberChanged} event occurs.
     *
     * @param value The event handler.
     * @return The event handler.
     */
    public SingleAction<VideoDeviceNumberChangedArgs> addOnDeviceNumberChanged(
            SingleAction<VideoDeviceNumberChangedArgs> value) {
        // Chains the new handler onto any existing ones and returns the same handler, so the
        // caller can keep it and later pass it to removeOnDeviceNumberChanged.
        _onDeviceNumberChanged = Delegate.<VideoDeviceNumberChangedArgs>combine(_onDeviceNumberChanged, value);
        return value;
    }

    /**
     * Handler chain raised by setDeviceNumber; it is checked for null before each raise, so no
     * handler is called while nothing is registered.
     */
    private SingleAction<VideoDeviceNumberChangedArgs> _onDeviceNumberChanged;

    /**
     * Adds an event handler to be called when a {@link VideoCaptureProvider#removeOnDisconnected(SingleAction)
     * VideoCaptureProvider.Disconnected} event occurs.
     *
     * @param value The event handler.
     * @return The event handler.
     */
    public SingleAction<VideoCaptureDisconnectedArgs> addOnDisconnected(SingleAction<VideoCaptureDisconnectedArgs> value) {
        _onDisconnected = Delegate.<VideoCaptureDisconnectedArgs>combine(_onDisconnected, value);
        return value;
    }

    /**
     * Handler chain raised once by destroyInternal, after the subclass destroy has run.
     */
    private SingleAction<VideoCaptureDisconnectedArgs> _onDisconnected;

    /**
     * Adds an event handler to be called when a {@link VideoCaptureProvider#removeOnFrame(SingleAction) VideoCaptureProvider.Frame}
     * event occurs.
     *
     * @param value The event handler.
     * @return The event handler.
     */
    public SingleAction<VideoFrameCapturedArgs> addOnFrame(SingleAction<VideoFrameCapturedArgs> value) {
        _onFrame = Delegate.<VideoFrameCapturedArgs>combine(_onFrame, value);
        return value;
    }

    /**
     * Handler chain raised by raiseFrame for every frame, including substituted muted frames.
     */
    private SingleAction<VideoFrameCapturedArgs> _onFrame;

    /**
     * Adds an event handler to be called when a {@link VideoCaptureProvider#mute() VideoCaptureProvider.Muted} event
     * occurs.
     *
     * @param value The event handler.
     * @return The event handler.
     */
    public SingleAction<VideoCaptureMutedArgs> addOnMuted(SingleAction<VideoCaptureMutedArgs> value) {
        _onMuted = Delegate.<VideoCaptureMutedArgs>combine(_onMuted, value);
        return value;
    }

    private SingleAction<VideoCaptureMutedArgs> _onMuted;

    /**
     * Adds an event handler to be called when a {@link VideoCaptureProvider#mutePreview() VideoCaptureProvider.PreviewMuted}
     * event occurs.
     *
     * @param value The event handler.
     * @return The event handler.
     */
    public SingleAction<VideoCapturePreviewMutedArgs> addOnPreviewMuted(SingleAction<VideoCapturePreviewMutedArgs> value) {
        _onPreviewMuted = Delegate.<VideoCapturePreviewMutedArgs>combine(_onPreviewMuted, value);
        return value;
    }

    private SingleAction<VideoCapturePreviewMutedArgs> _onPreviewMuted;

    /**
     * Adds an event handler to be called when a {@link VideoCaptureProvider#unmutePreview() VideoCaptureProvider.PreviewUnmuted}
     * event occurs.
     *
     * @param value The event handler.
     * @return The event handler.
     */
    public SingleAction<VideoCapturePreviewUnmutedArgs> addOnPreviewUnmuted(SingleAction<VideoCapturePreviewUnmutedArgs> value) {
        _onPreviewUnmuted = Delegate.<VideoCapturePreviewUnmutedArgs>combine(_onPreviewUnmuted, value);
        return value;
    }

    private SingleAction<VideoCapturePreviewUnmutedArgs> _onPreviewUnmuted;

    /**
     * Adds an event handler to be called when a {@link VideoCaptureProvider#unmute() VideoCaptureProvider.Unmuted} event
     * occurs.
     *
     * @param value The event handler.
     * @return The event handler.
     */
    public SingleAction<VideoCaptureUnmutedArgs> addOnUnmuted(SingleAction<VideoCaptureUnmutedArgs> value) {
        _onUnmuted = Delegate.<VideoCaptureUnmutedArgs>combine(_onUnmuted, value);
        return value;
    }

    private SingleAction<VideoCaptureUnmutedArgs> _onUnmuted;

    /**
     * Finds the frame rate closest to a given frame rate.
     *
     * This method searches the provided list of frame rates for the frame rate closest to the provided frame rate. If two
     * frame rates are equally close, the first is returned. If the array is empty, the result index will be -1.
     *
     * @param frameRate The desired frame rate.
     * @param frameRates The list of frame rates to search.
     * @return The index of the closest frame rate.
     */
    public static int getClosestFrameRate(int frameRate, int[] frameRates) {
        // A null or empty list has no index to return, so -1 signals that nothing was found.
        if (frameRates == null)
            return -1;
        if (frameRates.length == 0)
            return -1;
        // A non-positive request has no meaningful distance, so the first entry is taken.
        if (frameRate <= 0)
            return 0;
        int result = 0;
        // -1 means no distance has been recorded yet.
        int distance = -1;
        // Linear scan that keeps the first index with the smallest distance; the strict less-than
        // keeps the earlier entry on ties. Example: frameRate 24 over {15, 30, 25} gives distances
        // 9, 6, 1, so index 2 is returned.
        for (int a = 0; a < frameRates.length; a++) {
            int d = VideoCaptureProvider.getFrameRateDistance(frameRate, frameRates[a]);
            if (distance == -1 || d < distance) {
                result = a;
                distance = d;
            }
        }
        return result;
    }

    /**
     * Finds the size closest to a given size.
     *
     * This method searches the provided list of sizes for the size closest to the provided size. If two sizes are equally
     * close, the first is returned. If the arrays are empty, the result index will be -1.
     *
     * @param width The desired width.
     * @param height The desired height.
     * @param widths The list of widths to search.
     * @param heights The list of heights to search.
     * @return The index of the closest size.
     */
    public static int getClosestSize(int width, int height, int[] widths, int[] heights) {
        // Either list missing or empty means no candidate exists, so -1 is returned.
        if (widths == null || heights == null)
            return -1;
        if (widths.length == 0 || heights.length == 0)
            return -1;
        // Widths and heights are paired by index, so lists of different length cannot be matched
        // and the first index is returned instead.
        if (widths.length != heights.length)
            return 0;
        // The first index is taken only when both dimensions are non-positive; if just one is, the
        // search still runs.
        if (width <= 0 && height <= 0)
            return 0;
        int result = 0;
        // -1 means no distance has been recorded yet.
        int distance = -1;
        // Example: 640x480 over widths {320, 1280, 640} and heights {240, 720, 360} gives
        // distances 560, 880 and 120, so index 2 is returned.
        for (int a = 0; a < widths.length; a++) {
            int d = VideoCaptureProvider.getSizeDistance(width, height, widths[a], heights[a]);
            if (distance == -1 || d < distance) {
                result = a;
                distance = d;
            }
        }
        return result;
    }

    /**
     * Set only by initializeInternal from the initialize options.
     */
    private int __desiredClockRate;

    /**
     * Gets the desired clock rate to use for video encoding.
     *
     * @return The desired clock rate to use for video encoding.
     */
    public int getDesiredClockRate() {
        return __desiredClockRate;
    }

    /**
     * Starts empty; replaced by initializeInternal and by switchToDeviceNumber, which stores the
     * requested device before restarting capture.
     */
    private NullableInteger __desiredDeviceNumber = new NullableInteger();

    /**
     * Gets the desired device number to use for video capture.
     *
     * @return The desired device number.
     */
    public NullableInteger getDesiredDeviceNumber() {
        return __desiredDeviceNumber;
    }

    /**
     * Desired width, height and frame rate are set from the options in initializeInternal and may
     * later be replaced one at a time by switchParameters.
     */
    private int __desiredFrameRate;

    /**
     * Gets the desired frame rate of the output frames.
     *
     * @return The desired frame rate.
     */
    public int getDesiredFrameRate() {
        return __desiredFrameRate;
    }

    private int __desiredHeight;

    /**
     * Gets the desired height of the output frames. The actual height may differ if the underlying capture system
     * restricts the height.
     *
     * @return The desired frame height.
     */
    public int getDesiredHeight() {
        return __desiredHeight;
    }

    private int __desiredWidth;

    /**
     * Gets the desired width of the output frames. The actual width may differ if the underlying capture system restricts
     * the width.
     *
     * @return The desired frame width.
     */
    public int getDesiredWidth() {
        return __desiredWidth;
    }

    /**
     * Current device number; it changes only through setDeviceNumber, and switchToDeviceNumber
     * compares requests against it rather than against the desired number.
     */
    private int __deviceNumber;

    /**
     * Gets the device number.
     *
     * @return The device number.
     */
    public int getDeviceNumber() {
        return __deviceNumber;
    }

    /**
     * Gets the distance between a frame rate and an other frame rate.
     *
     * If otherFrameRate is non-positive, -1 will be returned.
     *
     * @param frameRate The frame rate.
     * @param otherFrameRate The other frame rate.
     * @return The distance between a frame rate and an other frame rate.
     */
    public static int getFrameRateDistance(int frameRate, int otherFrameRate) {
        // Example: frameRate 30 against otherFrameRate 25 gives 5; a non-positive otherFrameRate
        // gives -1.
        if (otherFrameRate > 0)
            return MathAssistant.abs(otherFrameRate - frameRate);
        return -1;
    }

    /**
     * Gets the names of the capture devices.
     *
     * @return The device names.
     */
    public abstract String[] getDeviceNames();

    /**
     * Each lifecycle flag has its own lock, so checking and setting one flag never waits on
     * another.
     */
    private boolean __destroyed = false;
    private Object __destroyedLock = new Object();

    /**
     * Gets a value indicating whether the <see cref="CaptureProvider">CaptureProvider</see> has been destroyed.
     *
     */
    public boolean getIsDestroyed() {
        synchronized (__destroyedLock) {
            return __destroyed;
        }
    }

    private boolean __initialized = false;
    private Object __initializedLock = new Object();

    /**
     * Gets a value indicating whether the <see cref="CaptureProvider">CaptureProvider</see> is initialized.
     *
     */
    public boolean getIsInitialized() {
        synchronized (__initializedLock) {
            return __initialized;
        }
    }

    /**
     * Written under __mutedLock by mute and unmute, so only one of two racing calls flips it and
     * raises an event.
     */
    private boolean __muted;

    /**
     * Gets whether the transmit stream is muted.
     *
     */
    public boolean getIsMuted() {
        return __muted;
    }

    private boolean __previewMuted;

    /**
     * Gets whether the preview stream is muted.
     *
     */
    public boolean getIsPreviewMuted() {
        return __previewMuted;
    }

    private boolean __running = false;
    private Object __runningLock = new Object();

    /**
     * Gets a value indicating whether the <see cref="CaptureProvider">CaptureProvider</see> is running.
     *
     */
    public boolean getIsRunning() {
        synchronized (__runningLock) {
            return __running;
        }
    }

    /**
     * Gets the media stream label.
     *
     * This value is defined by the capture provider.
     *
     * @return The media stream label.
     */
    public abstract String getLabel();

    /**
     * Frame sent in place of captured frames while the transmit stream is muted; when null,
     * raiseFrame passes the captured frames through unchanged.
     */
    private VideoBuffer _mutedFrame;

    public VideoBuffer getMutedFrame() {
        return _mutedFrame;
    }

    /**
     * Get the preview control.
     *
     */
    public abstract Object getPreviewControl();

    /**
     * Gets the number of the first video capture device that faces forward on mobile devices.
     *
     * If the first forward-facing device cannot be identified, or if this is not a mobile device and hence does not have
     * multiple devices for different directions, -1 will be returned.
     *
     * Only a valid number can be passed to the device number property.
     *
     * @return The front-facing device number.
     */
    public abstract int getFrontDeviceNumber();

    /**
     * Gets the distance between a size and an other size.
     *
     * @param width The desired width.
     * @param height The desired height.
     * @param otherWidth The other width.
     * @param otherHeight The other height.
     * @return The distance between a size and an other size.
     */
    public static int getSizeDistance(int width, int height, int otherWidth, int otherHeight) {
        // Sum of the absolute differences in width and height. Example: 640x480 against 1280x720
        // gives 640 + 240 = 880. A non-positive otherWidth compares heights only, and a
        // non-positive otherHeight compares widths only.
        if (otherWidth > 0 && otherHeight > 0)
            return MathAssistant.abs(otherWidth - width) + MathAssistant.abs(otherHeight - height);
        else if (otherWidth <= 0)
            return MathAssistant.abs(otherHeight - height);
        else if (otherHeight <= 0)
            return MathAssistant.abs(otherWidth - width);
        else
            return -1;
    }

    /**
     * Default peer ids that the one-argument raiseFrame attaches to each frame; null until set.
     */
    private String[] __targetPeerIds = null;

    /**
     * Gets or sets the target peer ids.
     */
    public String[] getTargetPeerIds() {
        return __targetPeerIds;
    }

    public void setTargetPeerIds(String[] value) {
        __targetPeerIds = value;
    }

    /**
     * Initializes the video capture provider.
     *
     * Call this method to initialize the video capture provider before starting capture.
     *
     * @param options The initialization options to use.
     */
    public abstract void initialize(VideoCaptureInitializeArgs options) throws Exception;

    /**
     * Gets the number of the first video capture device that faces rear-facing on mobile devices.
     *
     * If the first rear-facing device cannot be identified, or if this is not a mobile device and hence does not have
     * multiple devices for different directions, -1 will be returned.
     *
     * Only a valid number can be passed to the device number property.
     *
     * @return The rear-facing device number.
     */
    public abstract int getRearDeviceNumber();

    /**
     * Starts transmitting video.
     *
     * @return Whether capture was started.
     */
    public abstract boolean start() throws Exception;

    /**
     * Stops transmitting video.
     *
     */
    public abstract void stop() throws Exception;

    protected VideoCaptureProvider() {
    }

    /**
     * Destroys the video capture provider.
     *
     * Call this method to release any held resources.
     *
     */
    public abstract void destroy() throws Exception;

    /**
     * Returns false if already destroyed. The subclass destroy runs inside the lock, so a second
     * caller waits and then sees the flag already set.
     */
    boolean destroyInternal() throws Exception {
        synchronized (__destroyedLock) {
            if (__destroyed)
                return false;
            __destroyed = true;
            destroy();
        }
        // The Disconnected handlers run outside the lock, so a handler that calls back into this
        // provider does not run while the destroyed lock is held.
        SingleAction<VideoCaptureDisconnectedArgs> onDisconnected = _onDisconnected;
        if (onDisconnected != null) {
            VideoCaptureDisconnectedArgs args = new VideoCaptureDisconnectedArgs();
            args.setCaptureProvider(this);
            onDisconnected.invoke(args);
        }
        return true;
    }

    /**
     * Runs at most once; later calls return false and leave the stored desired settings unchanged.
     */
    boolean initializeInternal(VideoCaptureInitializeArgs options) throws Exception {
        synchronized (__initializedLock) {
            if (__initialized)
                return false;
            __initialized = true;
            // The desired values are copied before the subclass initialize runs, so the subclass
            // can read them through the getters.
            __desiredDeviceNumber = options.getDeviceNumber();
            __desiredHeight = options.getHeight();
            __desiredWidth = options.getWidth();
            __desiredFrameRate = options.getFrameRate();
            __desiredClockRate = options.getClockRate();
            initialize(options);
            return true;
        }
    }

    /**
     * Marks the provider running before calling start and returns start's own result, so a false
     * return can mean either that it was already running or that the subclass declined to start.
     */
    boolean startInternal() throws Exception {
        synchronized (__runningLock) {
            if (__running)
                return false;
            __running = true;
            boolean started = false;
            try {
                started = start();
                return started;
            } finally {
                if (!started)
                    __running = false;
            }
        }
    }

    /**
     * Returns false if not running; otherwise the flag is cleared before the subclass stop is
     * called.
     */
    boolean stopInternal() throws Exception {
        synchronized (__runningLock) {
            if (!__running)
                return false;
            __running = false;
            stop();
            return true;
        }
    }

    /**
     * Switch the output frame size and rate.
     *
     * Set a value to 0 to maintain the current value.
     *
     * @param width The desired width.
     * @param height The desired height.
     * @param frameRate The desired frame rate.
     * @return Result of the switch attempt.
     */
    public boolean switchParameters(int width, int height, int frameRate) {
        // Nothing changes when all three values are zero or all match the current desired values,
        // so capture is not restarted and true is returned.
        if ((width == 0 && height == 0 && frameRate == 0) || (width == getDesiredWidth() && height == getDesiredHeight() && frameRate == getDesiredFrameRate()))
            return true;
        try {
            // Capture is stopped before the desired values change, so the subclass sees the new
            // values only at the next start.
            stopInternal();
            // A zero argument keeps the current value. Example: switchParameters(1280, 0, 0) with
            // 640x480 at 30 fps leaves 1280x480 at 30 fps.
            if (width != 0)
                __desiredWidth = width;
            if (height != 0)
                __desiredHeight = height;
            if (frameRate != 0)
                __desiredFrameRate = frameRate;
            // Capture is started here even if it was not running before the call, and the result
            // of that start is returned.
            return startInternal();
        }
        catch (Exception ex) {
            // Any failure from stop or start is logged and reported as false; the desired values
            // already written are kept.
            Log.error(StringExtensions.format("Could not set video capture resolution to {0}x{1}.", IntegerExtensions.toString(width), IntegerExtensions.toString(height)), ex);
            return false;
        }
    }

    /**
     * Switch to the specified device number.
     *
     * @param deviceNumber The desired device number.
     * @return Result of the switch attempt.
     */
    public boolean switchToDeviceNumber(int deviceNumber) {
        // Requesting the current device returns true without restarting.
        if (deviceNumber != __deviceNumber) {
            try {
                stopInternal();
                // The request is stored as the desired device before restart, so the subclass
                // start can pick it up.
                __desiredDeviceNumber = new NullableInteger(deviceNumber);
                return startInternal();
            }
            catch (Exception ex) {
                Log.error(StringExtensions.format("Could not switch video capture to device {0}.", IntegerExtensions.toString(deviceNumber)), ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the new number and raises DeviceNumberChanged with the old and new values on every
     * call, even when the number does not change.
     */
    public void setDeviceNumber(int value) {
        int lastDeviceNumber = __deviceNumber;
        __deviceNumber = value;
        // The handler chain is read into a local first, so a handler removed on another thread
        // between the null check and the call does not leave a null to invoke.
        SingleAction<VideoDeviceNumberChangedArgs> onDeviceNumberChanged = _onDeviceNumberChanged;
        if (onDeviceNumberChanged != null) {
            VideoDeviceNumberChangedArgs args = new VideoDeviceNumberChangedArgs();
            args.setCaptureProvider(this);
            args.setLastDeviceNumber(lastDeviceNumber);
            args.setDeviceNumber(value);
            onDeviceNumberChanged.invoke(args);
        }
    }

    /**
     * Removes an event handler from being called when a {@link VideoCaptureProvider#addOnDeviceNumberChanged(SingleAction)
     * VideoCaptureProvider.DeviceNumberChanged} event occurs.
     *
     * @param value The event handler.
     */
    public void removeOnDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> value) {
        // Removes the handler from the chain; the field is replaced by the result of
        // Delegate.remove.
        _onDeviceNumberChanged = Delegate.<VideoDeviceNumberChangedArgs>remove(_onDeviceNumberChanged, value);
    }

    /**
     * Removes an event handler from being called when a {@link VideoCaptureProvider#addOnDisconnected(SingleAction)
     * VideoCaptureProvider.Disconnected} event occurs.
     *
     * @param value The event handler.
     */
    public void removeOnDisconnected(SingleAction<VideoCaptureDisconnectedArgs> value) {
        _onDisconnected = Delegate.<VideoCaptureDisconnectedArgs>remove(_onDisconnected, value);
    }

    /**
     * Removes an event handler from being called when a {@link VideoCaptureProvider#addOnFrame(SingleAction)
     * VideoCaptureProvider.Frame} event occurs.
     *
     * @param value The event handler.
     */
    public void removeOnFrame(SingleAction<VideoFrameCapturedArgs> value) {
        _onFrame = Delegate.<VideoFrameCapturedArgs>remove(_onFrame, value);
    }

    /**
     * Removes an event handler from being called when a {@link VideoCaptureProvider#addOnMuted(SingleAction)
     * VideoCaptureProvider.Muted} event occurs.
     *
     * @param value The event handler.
     */
    public void removeOnMuted(SingleAction<VideoCaptureMutedArgs> value) {
        _onMuted = Delegate.<VideoCaptureMutedArgs>remove(_onMuted, value);
    }

    /**
     * Removes an event handler from being called when a {@link VideoCaptureProvider#addOnPreviewMuted(SingleAction)
     * VideoCaptureProvider.PreviewMuted} event occurs.
     *
     * @param value The event handler.
     */
    public void removeOnPreviewMuted(SingleAction<VideoCapturePreviewMutedArgs> value) {
        _onPreviewMuted = Delegate.<VideoCapturePreviewMutedArgs>remove(_onPreviewMuted, value);
    }

    /**
     * Removes an event handler from being called when a {@link VideoCaptureProvider#addOnPreviewUnmuted(SingleAction)
     * VideoCaptureProvider.PreviewUnmuted} event occurs.
     *
     * @param value The event handler.
     */
    public void removeOnPreviewUnmuted(SingleAction<VideoCapturePreviewUnmutedArgs> value) {
        _onPreviewUnmuted = Delegate.<VideoCapturePreviewUnmutedArgs>remove(_onPreviewUnmuted, value);
    }

    /**
     * Removes an event handler from being called when a {@link VideoCaptureProvider#addOnUnmuted(SingleAction)
     * VideoCaptureProvider.Unmuted} event occurs.
     *
     * @param value The event handler.
     */
    public void removeOnUnmuted(SingleAction<VideoCaptureUnmutedArgs> value) {
        _onUnmuted = Delegate.<VideoCaptureUnmutedArgs>remove(_onUnmuted, value);
    }

    /**
     * Setting null turns off frame substitution while muted.
     */
    public void setMutedFrame(VideoBuffer value) {
        _mutedFrame = value;
    }

    /**
     * Mutes the transmit stream.
     *
     */
    public boolean mute() {
        // Only the flag change happens under the lock; the Muted handlers run afterwards, and only
        // the call that actually changed the flag raises the event.
        synchronized (__mutedLock) {
            if (__muted)
                return false;
            __muted = true;
        }
        SingleAction<VideoCaptureMutedArgs> onMuted = _onMuted;
        if (onMuted != null) {
            VideoCaptureMutedArgs args = new VideoCaptureMutedArgs();
            args.setCaptureProvider(this);
            onMuted.invoke(args);
        }
        return true;
    }

    /**
     * Mutes the preview stream.
     *
     * @return Whether the preview stream was muted by this call.
     */
    public boolean mutePreview() {
        // Returns false if the preview is already muted, so only one Preview Muted event is raised
        // per change.
        synchronized (__previewMutedLock) {
            if (__previewMuted)
                return false;
            __previewMuted = true;
        }
        SingleAction<VideoCapturePreviewMutedArgs> onPreviewMuted = _onPreviewMuted;
        if (onPreviewMuted != null) {
            VideoCapturePreviewMutedArgs args = new VideoCapturePreviewMutedArgs();
            args.setCaptureProvider(this);
            onPreviewMuted.invoke(args);
        }
        return true;
    }

    /**
     * Unmutes the transmit stream.
     *
     * @return Whether the transmit stream was unmuted by this call.
     */
    public boolean unmute() {
        // Returns false if not muted; the Unmuted handlers run outside the lock.
        synchronized (__mutedLock) {
            if (!__muted)
                return false;
            __muted = false;
        }
        SingleAction<VideoCaptureUnmutedArgs> onUnmuted = _onUnmuted;
        if (onUnmuted != null) {
            VideoCaptureUnmutedArgs args = new VideoCaptureUnmutedArgs();
            args.setCaptureProvider(this);
            onUnmuted.invoke(args);
        }
        return true;
    }

    /**
     * Unmutes the preview stream.
     *
     * @return Whether the preview stream was unmuted by this call.
     */
    public boolean unmutePreview() {
        // Mirrors mutePreview: the flag is cleared under __previewMutedLock and the Preview
        // Unmuted handlers run after the lock is released.
        synchronized (__previewMutedLock) {
            if (!__previewMuted)
                return false;
            __previewMuted = false;
        }
        SingleAction<VideoCapturePreviewUnmutedArgs> onPreviewUnmuted = _onPreviewUnmuted;
        if (onPreviewUnmuted != null) {
            VideoCapturePreviewUnmutedArgs args = new VideoCapturePreviewUnmutedArgs();
            args.setCaptureProvider(this);
            onPreviewUnmuted.invoke(args);
        }
        return true;
    }

    private Object __mutedLock = new Object();

    private Object __previewMutedLock = new Object();

    /**
     * Whether the previous frame raised was the muted frame; compared with the current frame to
     * detect a switch between real and muted output.
     */
    private volatile boolean _lastImageWasMuted = false;

    /**
     * Encoded buffers are never replaced by the muted frame; raw buffers are replaced only while
     * the transmit stream is muted and a muted frame is set.
     */
    protected void raiseFrame(VideoBuffer buffer, String[] targetPeerIds) {
        // If the media is muted, raise the muted frame.
        if (!buffer.getEncoded() && getIsMuted() && getMutedFrame() != null)
            buffer = getMutedFrame();
        // Read once into a local so the comparison below and the update at the end work on one
        // consistent value.
        boolean lastImageWasMuted = _lastImageWasMuted;
        // True either after the substitution above or when the caller passed the muted frame
        // itself.
        boolean isMutedImage = Global.equals(buffer, getMutedFrame());
        // A new VideoBuffer is built from the muted frame's width, height, rotation, planes and
        // format, so setting the reset-key-frame flag below marks this new buffer and not the
        // stored muted frame.
        if (isMutedImage) {
            // Copy the muted frame into a new buffer.
            buffer = new VideoBuffer(buffer.getWidth(), buffer.getHeight(), buffer.getRotate(), buffer.getPlanes(), buffer.getFormat());
        }
        // A key-frame reset is requested on each change between muted and real frames, in either
        // direction, but not on frames in between.
        if (!Global.equals(lastImageWasMuted, isMutedImage))
            buffer.setResetKeyFrame(true);
        SingleAction<VideoFrameCapturedArgs> onFrame = _onFrame;
        if (onFrame != null) {
            VideoFrameCapturedArgs args = new VideoFrameCapturedArgs();
            args.setCaptureProvider(this);
            args.setBuffer(buffer);
            args.setPeerIds(targetPeerIds);
            onFrame.invoke(args);
        }
        // Updated after the handlers run, so the next frame is compared with the one just
        // delivered.
        _lastImageWasMuted = isMutedImage;
    }

    /**
     * Uses whatever target peer ids are set at the moment the frame is raised.
     */
    protected void raiseFrame(VideoBuffer buffer) {
        raiseFrame(buffer, getTargetPeerIds());
    }
}
