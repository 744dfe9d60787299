/*
 * Adapts an Android camera capturer to the icelink VideoCaptureProvider contract by owning a
 * MyAndroidCapturer and forwarding lifecycle calls and desired settings to it. The constructor
 * builds the capturer on the UI thread around a TextureView picked from a per-instance factory, a
 * static factory, or a plain default. As the capturer's CaptureEvent listener, the provider
 * receives each captured buffer, copies mute state into the capturer, wraps the planes, maps the
 * FourCC code to a VideoFormat and raises the frame. Camera parameters go to an optional callback,
 * and log messages go to fm.Log at the matching level.
 */
package webrtc.video;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import fm.Log;
import fm.SingleAction;
import fm.SingleFunction;
import fm.icelink.webrtc.DefaultAndroidProviders;
import fm.icelink.webrtc.DefaultProviders;
import fm.icelink.webrtc.LayoutScale;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoCaptureInitializeArgs;
import fm.icelink.webrtc.VideoCaptureProvider;
import fm.icelink.webrtc.VideoFormat;
import fm.icelink.webrtc.VideoPlane;
import fm.video.Buffer;
import fm.video.CaptureEvent;
import fm.video.Plane;
import fm.video.Scale;

public class MyAndroidVideoCaptureProvider extends VideoCaptureProvider implements CaptureEvent {
    // FourCC codes of the pixel formats the capturer can deliver
    private static int i420FourCCFormat = 808596553;
    private static int yv12FourCCFormat = 842094169;
    private static int nv12FourCCFormat = 842094158;
    private static int nv21FourCCFormat = 825382478;

    /**
     * Assigned only inside the constructor's UI-thread runnable; it stays null if building the
     * view or capturer throws, and initialize turns that into an exception.
     */
    private MyAndroidCapturer capturer;
    /**
     * Optional listener for camera parameters; while it is null, onCameraParameters does nothing.
     */
    private SingleAction<Camera.Parameters> _onCameraParameters;

    public Camera getCamera() {
        return this.capturer.getCamera();
    }

    public void setOnCameraParameters(SingleAction<Camera.Parameters> action) {
        _onCameraParameters = action;
    }

    public SingleAction<Camera.Parameters> getOnCameraParameters() {
        return _onCameraParameters;
    }
    public static SingleFunction<Context, TextureView> getCreateCameraView() {
        return _createCameraView;
    }
    /**
     * Static, so one factory is shared by every instance; the constructor uses it when no
     * per-instance factory is given or that factory returns null.
     */
    private static SingleFunction<Context, TextureView> _createCameraView;

    /**
     * Writes the same static factory that getCreateCameraView returns, and only affects providers
     * constructed after the call.
     */
    public static void setCreatePreview(SingleFunction<Context, TextureView> value) {_createCameraView = value;}
    
    public boolean getMirrorFront() {
        return this.capturer.getMirrorFront();
    }

    public void setMirrorFront(boolean value) {
        this.capturer.setMirrorFront(value);
    }

    public boolean getMirrorBack() {
        return this.capturer.getMirrorBack();
    }

    public void setMirrorBack(boolean value) {
        this.capturer.setMirrorBack(value);
    }

    /**
     * The shorter constructors fill in defaults and chain down to the three-argument one: the
     * context from DefaultProviders, LayoutScale.Contain and a null view factory.
     */
    public MyAndroidVideoCaptureProvider()
    {
        this(DefaultProviders.getAndroidContext());
    }

    public MyAndroidVideoCaptureProvider(LayoutScale previewScale)
    {
        this(DefaultProviders.getAndroidContext(), previewScale);
    }

    public MyAndroidVideoCaptureProvider(LayoutScale previewScale, SingleFunction<Context,TextureView> createCameraView)
    {
        this(DefaultProviders.getAndroidContext(), previewScale, createCameraView);
    }

    public MyAndroidVideoCaptureProvider(Context context)
    {
        this(context, LayoutScale.Contain);
    }

    public MyAndroidVideoCaptureProvider(Context context, LayoutScale previewScale)
    {
        this(context, previewScale, null);
    }

    /**
     * The view is chosen in order: the given factory, then the static factory, then a new
     * TextureView on the application context. Failures are logged rather than rethrown, so
     * construction always returns, possibly with a null capturer.
     */
    public MyAndroidVideoCaptureProvider(Context context, LayoutScale previewScale, SingleFunction<Context,TextureView> createCameraView)
    {
        try {
            DefaultAndroidProviders.runOnUIThread(true,new Runnable() {
                @Override
                public void run() {
                    try {
                        TextureView view = null;
                        if (createCameraView != null) {
                            view = createCameraView.invoke(context);
                        }
                        if (view == null && getCreateCameraView() != null) {
                            view = getCreateCameraView().invoke(context);
                        }
                        if (view == null) {
                            view =new TextureView(context.getApplicationContext());
                        } 
                        // Converts LayoutScale to Scale by assigned integer rather than by name,
                        // so both enums must keep matching assigned values.
                        capturer = new MyAndroidCapturer(context, Scale.getByAssignedValue(previewScale.getAssignedValue()),view);
                    }
                    catch (Exception ex) {
                        fm.Log.error("Could not create Android video capturer.", ex);
                    } 
                }
            });
        
        }catch (Exception ex)
        {
            // Catches failures raised by runOnUIThread itself, as opposed to those inside the
            // runnable.
            fm.Log.error("Could not create Android video capturer.", ex);
        } 
    }

    @Override
    public void initialize(VideoCaptureInitializeArgs args) throws Exception {
        // Reports here a construction failure that the constructor only logged.
        if (this.capturer == null) {
            throw new Exception("Could not create Android video capturer.");
        }
        // The desired device number is optional; when it has no value, -1 is passed on instead.
        this.capturer.setDesiredDeviceNumber(this.getDesiredDeviceNumber().getHasValue() ? this.getDesiredDeviceNumber().getValue() : -1);
        this.capturer.setDesiredWidth(this.getDesiredWidth());
        this.capturer.setDesiredHeight(this.getDesiredHeight());
        this.capturer.setDesiredFrameRate(this.getDesiredFrameRate());
        this.capturer.initialize(this);
    }

    @Override
    public void destroy() {
        this.capturer.destroy();
    }

    @Override
    public boolean start() {
        // The desired settings are pushed again because they may have changed since initialize.
        // The reported device number is updated only on success, so a failed start keeps the
        // previous one.
        this.capturer.setDesiredDeviceNumber(this.getDesiredDeviceNumber().getHasValue() ? this.getDesiredDeviceNumber().getValue() : -1);
        this.capturer.setDesiredWidth(this.getDesiredWidth());
        this.capturer.setDesiredHeight(this.getDesiredHeight());
        this.capturer.setDesiredFrameRate(this.getDesiredFrameRate());
        boolean retVal = this.capturer.start();
        if (retVal) {
            this.setDeviceNumber(this.capturer.getDeviceNumber());
        }
        return retVal;
    }

    @Override
    public void stop() {
        this.capturer.stop();
    }

    @Override
    public boolean mutePreview() {
        // The base call runs first so that getIsPreviewMuted already holds the new state when it
        // is copied to the capturer.
        boolean result = super.mutePreview();
        if (this.capturer != null) {
            this.capturer.setIsPreviewMuted(this.getIsPreviewMuted());
        }
        return result;
    }

    @Override
    public boolean unmutePreview() {
        boolean result = super.unmutePreview();
        if (this.capturer != null) {
            this.capturer.setIsPreviewMuted(this.getIsPreviewMuted());
        }
        return result;
    }

    @Override
    public void onBufferCaptured(Buffer capBuffer) {
        try {
            // Mute flags are compared on every frame, so a mute changed through the base class
            // reaches the capturer by the next captured buffer; setters run only when the values
            // differ.
            if(this.capturer.getIsMuted() != this.getIsMuted()) {
                this.capturer.setIsMuted(this.getIsMuted());
            }
            if(this.capturer.getIsPreviewMuted() != this.getIsPreviewMuted()) {
                this.capturer.setIsPreviewMuted(this.getIsPreviewMuted());
            }

            // Each capture plane is wrapped as a VideoPlane with the same data, stride, index and
            // length, keeping plane order.
            VideoPlane[] planes = new VideoPlane[capBuffer.getPlanes().length];
            for (int i=0; i < capBuffer.getPlanes().length; i++) {
                Plane plane = capBuffer.getPlanes()[i];
                planes[i] = new VideoPlane(plane.getData(),plane.getStride(),plane.getIndex(), plane.getLength());
            }
            // Any FourCC that matches none of the four known codes is passed on as Custom.
            VideoFormat videoFormat =  VideoFormat.Custom;
            if (capBuffer.getFourCC() == nv21FourCCFormat) { videoFormat = VideoFormat.NV21;}
            else if (capBuffer.getFourCC() == nv12FourCCFormat) { videoFormat = VideoFormat.NV12;}
            else if (capBuffer.getFourCC() == yv12FourCCFormat) { videoFormat = VideoFormat.YV12;}
            else if (capBuffer.getFourCC() == i420FourCCFormat) { videoFormat = VideoFormat.I420;}
            this.raiseFrame(
                    new VideoBuffer(
                            capBuffer.getWidth(),
                            capBuffer.getHeight(),
                            capBuffer.getRotate(),
                            planes,
                            videoFormat
                    ));
        }
        catch (Exception ex) {
            // Errors for one frame are logged and not rethrown into the capturer's callback, so
            // later frames are still processed.
            fm.Log.error("Could not process captured Android video.", ex);
        }
    }

    @Override
    public void onCameraParameters(Camera.Parameters parameters) {
        // The field is read once into a local so the null check and the call use the same
        // listener, even if the setter runs in between.
        SingleAction<Camera.Parameters> onCameraParameters = this._onCameraParameters;
        if (onCameraParameters != null) {
            onCameraParameters.invoke(parameters);
        }
    }

    /**
     * Device queries and the preview control delegate straight to the capturer.
     */
    @Override
    public String[] getDeviceNames() {
        return this.capturer.getDeviceNames();
    }

    @Override
    public String getLabel() {
        return this.capturer.getLabel();
    }

    @Override
    public Object getPreviewControl() {
        return this.capturer.getPreviewControl();
    }

    @Override
    public int getFrontDeviceNumber() {
        return this.capturer.getFrontDeviceNumber();
    }

    @Override
    public int getRearDeviceNumber() {
        return this.capturer.getRearDeviceNumber();
    }

    /**
     * The capturer's log callbacks map one-to-one onto fm.Log levels: debug, info, warn, error,
     * fatal.
     */
    @Override
    public void onDebugMessageLogged(String message) {
        Log.debug(message);
    }

    @Override
    public void onInfoMessageLogged(String message) {
        Log.info(message);
    }

    @Override
    public void onWarnMessageLogged(String message) {
        Log.warn(message);
    }

    @Override
    public void onErrorMessageLogged(String message) {
        Log.error(message);
    }

    @Override
    public void onFatalMessageLogged(String message) {
        Log.fatal(message);
    }
}
