/*
 * Android camera capture provider: an AndroidCapturer (legacy Camera API) opened on the UI
 * thread with a TextureView preview, whose frames become VideoBuffers in the pixel format the
 * camera reports (NV21 by default).
 */
package fm.icelink.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import fm.Log;
import fm.video.AndroidCapturer;
import fm.video.Buffer;
import fm.video.CaptureEvent;
import fm.video.Plane;
import fm.video.Scale;

public class AndroidVideoCaptureProvider extends VideoCaptureProvider implements CaptureEvent
{
    /**
     * FourCC codes are packed with the first character in the low byte, matching the value
     * compared in onBufferCaptured.
     */
    private static int i420FourCCFormat = ('I') | ('4' << 8) | ('2' << 16) | ('0' << 24);
    private static int yv12FourCCFormat = ('Y') | ('V' << 8) | ('1' << 16) | ('2' << 24);
    private static int nv12FourCCFormat = ('N') | ('V' << 8) | ('1' << 16) | ('2' << 24);
    private static int nv21FourCCFormat = ('N') | ('V' << 8) | ('2' << 16) | ('1' << 24);

    private AndroidCapturer _capturer;

    public AndroidVideoCaptureProvider(final Context context, final LayoutScale previewScale)
    {
        try
        {
            // The TextureView and capturer are built on the UI thread; errors are logged, not
            // thrown, and leave _capturer null so initialize fails.
            DefaultAndroidProviders.runOnUIThread(true, new Runnable()
            {
                public void run()
                {
                    try
                    {
                        TextureView view = new TextureView(context.getApplicationContext());
                        // A null preview scale means Contain, mapped to the video library's Scale
                        // by its assigned value.
                        _capturer = new AndroidCapturer(context, Scale.getByAssignedValue((previewScale == null ? LayoutScale.Contain : previewScale).getAssignedValue()), view);
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not create Android video capturer.", ex);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.error("Could not create Android video capturer.", ex);
        }
    }

    public Camera getCamera()
    {
        return _capturer.getCamera();
    }

    private void applyDesired()
    {
        // -1 is passed when no device number was requested.
        _capturer.setDesiredDeviceNumber(getDesiredDeviceNumber().getHasValue() ? getDesiredDeviceNumber().getValue() : -1);
        _capturer.setDesiredWidth(getDesiredWidth());
        _capturer.setDesiredHeight(getDesiredHeight());
        _capturer.setDesiredFrameRate(getDesiredFrameRate());
    }

    @Override
    public void initialize(VideoCaptureInitializeArgs args) throws Exception
    {
        if (_capturer == null)
        {
            throw new Exception("Android video capturer could not be created.");
        }
        // Desired settings are pushed before initialize and again in start, so changes made in
        // between take effect on start.
        applyDesired();
        _capturer.initialize(this);
    }

    @Override
    public boolean start()
    {
        applyDesired();
        boolean started = _capturer.start();
        if (started)
        {
            // The device number is taken from the capturer's actual choice, and only after a
            // successful start.
            setDeviceNumber(_capturer.getDeviceNumber());
        }
        return started;
    }

    @Override
    public void stop()
    {
        _capturer.stop();
    }

    @Override
    public void destroy()
    {
        if (_capturer != null)
        {
            _capturer.destroy();
        }
    }

    @Override
    public boolean mutePreview()
    {
        // super updates the muted flag; the capturer is then given the resulting value.
        boolean result = super.mutePreview();
        if (_capturer != null)
        {
            _capturer.setIsPreviewMuted(getIsPreviewMuted());
        }
        return result;
    }

    @Override
    public boolean unmutePreview()
    {
        boolean result = super.unmutePreview();
        if (_capturer != null)
        {
            _capturer.setIsPreviewMuted(getIsPreviewMuted());
        }
        return result;
    }

    public void onBufferCaptured(Buffer buffer)
    {
        try
        {
            // The mute state is pushed to the capturer on each frame, so a mute change applies
            // from the next captured frame.
            _capturer.setIsMuted(getIsMuted());
            Plane[] source = buffer.getPlanes();
            VideoPlane[] planes = new VideoPlane[source.length];
            for (int i = 0; i < source.length; i++)
            {
                // Each plane passes the capturer's array to VideoPlane together with its stride,
                // index and length.
                planes[i] = new VideoPlane(source[i].getData(), source[i].getStride(), source[i].getIndex(), source[i].getLength());
            }
            // A FourCC that matches none of the four known codes is raised as Custom.
            VideoFormat format = VideoFormat.Custom;
            int fourCC = buffer.getFourCC();
            if (fourCC == nv21FourCCFormat) { format = VideoFormat.NV21; }
            else if (fourCC == nv12FourCCFormat) { format = VideoFormat.NV12; }
            else if (fourCC == yv12FourCCFormat) { format = VideoFormat.YV12; }
            else if (fourCC == i420FourCCFormat) { format = VideoFormat.I420; }
            raiseFrame(new VideoBuffer(buffer.getWidth(), buffer.getHeight(), buffer.getRotate(), planes, format));
        }
        catch (Exception ex)
        {
            // Errors are logged so a bad frame is not thrown back into the capturer's callback.
            Log.error("Could not process captured Android video.", ex);
        }
    }

    /**
     * Camera parameter reports are accepted and ignored.
     */
    public void onCameraParameters(Camera.Parameters parameters)
    {
    }

    @Override
    public String[] getDeviceNames()
    {
        return _capturer.getDeviceNames();
    }

    @Override
    public String getLabel()
    {
        return _capturer.getLabel();
    }

    @Override
    public Object getPreviewControl()
    {
        return _capturer.getPreviewControl();
    }

    @Override
    public int getFrontDeviceNumber()
    {
        return _capturer.getFrontDeviceNumber();
    }

    @Override
    public int getRearDeviceNumber()
    {
        return _capturer.getRearDeviceNumber();
    }

    /**
     * The capturer's log messages are forwarded to fm.Log at the same level.
     */
    public void onDebugMessageLogged(String message) { Log.debug(message); }
    public void onInfoMessageLogged(String message) { Log.info(message); }
    public void onWarnMessageLogged(String message) { Log.warn(message); }
    public void onErrorMessageLogged(String message) { Log.error(message); }
    public void onFatalMessageLogged(String message) { Log.fatal(message); }
}
