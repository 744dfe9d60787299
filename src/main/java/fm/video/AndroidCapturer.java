/*
 * Opens an Android camera through the legacy Camera API, picks the preview size, FPS range and
 * focus mode closest to the desired settings, and hands each preview frame to a delegate as a
 * single-plane Buffer. Frames arrive on the camera callback, are throttled to the desired rate,
 * and pass through a one-slot mailbox guarded by threadLock to a dedicated capture thread that
 * builds the Buffer, blanks it when muted and raises onBufferCaptured. An orientation listener and
 * setRotation keep the display orientation and the per-frame rotation in step with the screen.
 * Callers must call initialize before start, and stop releases the camera and ends the thread.
 */
package fm.video;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AndroidCapturer {
	private String _label;
	private int _deviceNumber;
	private int _desiredDeviceNumber;
	private int _desiredWidth;
	private int _desiredHeight;
	private int _desiredFrameRate;
	private boolean _isMuted;
	private boolean _isPreviewMuted;

	/**
	 * Packs four characters into an int with the first character in the lowest byte, so each
	 * constant is the little-endian FourCC of its name.
	 */
	private static int nv21FourCCFormat = ((byte)'N' << 0) | ((byte)'V' << 8) | ((byte)'2' << 16) | ((byte)'1' << 24);
	private static int yv12FourCCFormat = ((byte)'Y' << 0) | ((byte)'V' << 8) | ((byte)'1' << 16) | ((byte)'2' << 24);
	private static int nv12FourCCFormat = ((byte)'N' << 0) | ((byte)'V' << 8) | ((byte)'1' << 16) | ((byte)'2' << 24);
	private static int i420FourCCFormat = ((byte)'I' << 0) | ((byte)'4' << 8) | ((byte)'2' << 16) | ((byte)'0' << 24);
	private Camera camera = null;
	/**
	 * Stays 0 when the preview format is none of the ones mapped in start; this value is stamped
	 * on every frame.
	 */
	private int cameraFourCCFormat = 0; 
	/**
	 * Minimum gap in milliseconds between delivered frames, set by initialize as 1000 divided by
	 * the desired frame rate.
	 */
	private float desiredFrameDuration = 0;
	/**
	 * -1 means no frame has been delivered yet, so the first preview frame always passes the
	 * throttle.
	 */
	private long lastTimestamp = -1;
	private volatile boolean threadActive = false;
	private Object threadLock = new Object();
	/**
	 * One-slot mailbox shared by the camera callback and the capture thread under threadLock; a
	 * new frame overwrites one the thread has not yet taken, so only the newest frame is
	 * processed.
	 */
	private byte[] threadData = null;
	private Thread thread;
	private CaptureEvent delegate;
	private AndroidPreview preview = null;
	/**
	 * Rotation in degrees stamped on each captured Buffer, computed by setRotation alongside the
	 * display orientation.
	 */
	private int bufferRotate = 0;
	/**
	 * -1 forces the next setRotation call to recompute, because no real display rotation value
	 * equals it.
	 */
	private int lastRotation = -1;
	private Display defaultDisplay;
	private OrientationEventListener orientationEventListener;
	private int selectedFrameWidth = 0;
	private int selectedFrameHeight = 0;
	
	/**
	 * Builds the preview on the given TextureView and applies the current rotation, but does not
	 * open a camera; the orientation listener is created here and only enabled by initialize.
	 */
	public AndroidCapturer(Context context, Scale scale, final TextureView view) throws Exception
	{
		if (context != null)
			if (context.checkCallingOrSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				throw new Exception("Video capture permission has not been granted. Please add android.permission.CAMERA to your application manifest.");
		
		// When the view is attached to a window again, this hands the open camera back to the
		// preview so the preview resumes without restarting capture.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {			
			@Override
			public void onViewAttachedToWindow(View v) {
				if (preview != null && camera != null){
					preview.setCamera(camera);
				}
			}
			
			@Override
			public void onViewDetachedFromWindow(View v) { }
		});
		this.preview = new AndroidPreview(context.getApplicationContext(), scale, view);
		this.defaultDisplay = ((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Runs before any camera is opened, so the camera info it reads is for device number 0;
		// start recomputes it once the chosen camera is open.
		this.setRotation(defaultDisplay);
		this.orientationEventListener = new OrientationEventListener(context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL){
			@Override
			public void onOrientationChanged(int orientation) {
				// Fires on every sensor change, but setRotation returns early unless the display
				// rotation itself has changed.
				setRotation(defaultDisplay);
			}
		};
	}
	
	public Camera getCamera()
	{
		return this.camera;
	}
	
	public boolean getIsMuted()
	{
		return _isMuted;
	}
	
	public boolean getIsPreviewMuted()
	{
		return _isPreviewMuted;
	}
	
	public int getDesiredDeviceNumber()
	{
		return _desiredDeviceNumber;
	}
	
	public int getDesiredWidth()
	{
		return _desiredWidth;
	}
	
	public int getDesiredHeight()
	{
		return _desiredHeight;
	}
	
	public int getDesiredFrameRate()
	{
		return _desiredFrameRate;
	}
	
	public void  setIsMuted(boolean value)
	{
		_isMuted = value;
	}
	
	public void  setIsPreviewMuted(boolean value)
	{
		_isPreviewMuted = value;
		if (this.preview != null)
			try
			{
				this.preview.setMuted(_isPreviewMuted);
			}
			catch (Exception e)
			{
				delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not mute or unmute preview. %s", e.getMessage()));
			}
	}
	
	public void  setDesiredDeviceNumber(int value)
	{
		_desiredDeviceNumber = value;
	}
	
	public void  setDesiredWidth(int value)
	{
		_desiredWidth = value;
	}
	
	public void  setDesiredHeight(int value)
	{
		_desiredHeight = value;
	}
	
	public void  setDesiredFrameRate(int value)
	{
		_desiredFrameRate = value;
	}
	
	public int getDeviceNumber()
	{
		return _deviceNumber;
	}
	
	/**
	 * Each array index is the camera id passed to Camera.open, so the position of a name is the
	 * device number to select.
	 */
	public String[] getDeviceNames()
	{
		int count = Camera.getNumberOfCameras();
		String[] results = new String[count];
		Camera.CameraInfo info = new Camera.CameraInfo();
		
	    for (int i = 0; i < count; i++)
	    {
	        Camera.getCameraInfo(i, info);
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
	            results[i] = "Rear Camera";
	        else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
	            results[i] = "Front Camera";
	        else
	        	results[i] = "Camera";
	    }
		
	    return results;
	}
	
	public String getLabel()
	{
		return _label;
	}
	
	public Object getPreviewControl()
	{
		return this.preview.getControl();
	}

	/**
	 * Returns the first front-facing camera id, or 0 if there is none, so the result cannot be
	 * told apart from a real camera 0.
	 */
	public int getFrontDeviceNumber()
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		
	    for (int i = 0; i < Camera.getNumberOfCameras(); i++)
	    {
	    	Camera.getCameraInfo(i, info);
	    	if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
	    		return i;
	    }
	    
	    return 0;
	}
	
	public int getRearDeviceNumber()
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		
	    for (int i = 0; i < Camera.getNumberOfCameras(); i++)
	    {
	    	Camera.getCameraInfo(i, info);
	    	if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
	    		return i;
	    }
	    
	    return 0;
	}
	
	/**
	 * Must run before start, because start and the preview callback use the delegate and
	 * desiredFrameDuration set here.
	 */
	public void initialize(CaptureEvent delegate)
	{
		this.delegate = delegate;
		// For example, a desired rate of 30 gives about 33.3 ms between delivered frames.
		this.desiredFrameDuration = 1000/(float)this.getDesiredFrameRate();
		if (this.orientationEventListener.canDetectOrientation())
			this.orientationEventListener.enable();
		else
			delegate.onErrorMessageLogged("Orientation event listener cannot detect orientation changes!");
	}
	
	public void destroy()
	{
		if (this.orientationEventListener != null)
			this.orientationEventListener.disable();
	}
	
	/**
	 * Opens the selected camera, negotiates parameters, installs the preview callback and binds
	 * the camera to the preview; returns true once the preview is bound.
	 */
	public boolean start()
	{
		int deviceNumber = getCameraDeviceNumber();
		if (deviceNumber == -1)
			return false;
			
		// The capture thread is started before the camera opens, so it is already waiting on
		// threadLock when the first frame arrives.
		startThread();
		_deviceNumber = deviceNumber;
		try
		{
			camera = Camera.open(deviceNumber);
		}
		catch (RuntimeException e)
		{
			stopThread();
			throw e;
		}
		
		//Determine the best parameters available for the camera.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewFormat(ImageFormat.NV21);
		
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size selectedSize = null;
		int selectedSizeDiff = -1;
		for (Camera.Size s : sizes)
		{
			// Score is the summed absolute difference of width and height; for desired 640x480,
			// 720x480 scores 80 and beats 640x360 at 120, and the first size wins ties.
			int diff = Math.abs(s.width - this.getDesiredWidth()) + Math.abs(s.height - this.getDesiredHeight());
			if (selectedSizeDiff == -1 || diff < selectedSizeDiff)
			{
				selectedSizeDiff = diff;
				selectedSize = s;
			}
		}
		
		if (selectedSize != null)
		{
			selectedFrameWidth = selectedSize.width;
			selectedFrameHeight = selectedSize.height;					
			delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera preview size - %dx%d", selectedFrameWidth, selectedFrameHeight));
			parameters.setPreviewSize(selectedFrameWidth, selectedFrameHeight);
		}
		else
		{
			selectedFrameWidth = this.getDesiredWidth();
			selectedFrameHeight = this.getDesiredHeight();
			delegate.onWarnMessageLogged(String.format(Locale.getDefault(), "Camera has no preview sizes! Guessing %dx%d, but this could be wrong...", selectedFrameWidth, selectedFrameHeight));
		}
		
		List<int[]> frameRateRanges = parameters.getSupportedPreviewFpsRange();
		int[] selectedFrameRangeRate = null;
		int selectedFrameRangeRateDiff = -1;
		for (int[] j : frameRateRanges)
		{
			// FPS ranges are in thousandths of a frame per second; for desired 30, the range
			// [30000,30000] scores 0 and [15000,30000] scores 15000.
			int diff = Math.abs(j[0] - this.getDesiredFrameRate() * 1000) + Math.abs(j[1] - this.getDesiredFrameRate() * 1000);
			if (selectedFrameRangeRateDiff == -1 || diff < selectedFrameRangeRateDiff)
			{
				selectedFrameRangeRate = j;
				selectedFrameRangeRateDiff = diff;
			}
		}
		if (selectedFrameRangeRate != null){
			delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera FPS range - min %d, max %d", (int)((float)selectedFrameRangeRate[0] / 1000f), (int)((float)selectedFrameRangeRate[1] / 1000f)));
			parameters.setPreviewFpsRange(selectedFrameRangeRate[0], selectedFrameRangeRate[1]);
		}

		List<String> focusModes = parameters.getSupportedFocusModes();
		String selectedFocusMode = null;
		// Continuous video focus is used only when the camera lists it; otherwise the camera's
		// existing focus mode is left in place.
		for (String s : focusModes)
		{
			if (s.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				selectedFocusMode = s;
		}
		if (selectedFocusMode != null){
			delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera focus mode - %s", selectedFocusMode));
			parameters.setFocusMode(selectedFocusMode);
		}
		
		// The delegate sees the parameters before they are applied, so changes it makes to this
		// object take effect in setParameters below.
		delegate.onCameraParameters(parameters);
		
		//Convert camera preview format to FourCC values.
		if (parameters.getPreviewFormat() == ImageFormat.NV21)
			cameraFourCCFormat = nv21FourCCFormat;
		else if (parameters.getPreviewFormat() == ImageFormat.YV12)
			cameraFourCCFormat = yv12FourCCFormat;
		else if (parameters.getPreviewFormat() == ImageFormat.NV16)
			cameraFourCCFormat = 0;
		else
			cameraFourCCFormat = 0;
		
		//Set the camera parameters and set the capture thread delegate.
		camera.setParameters(parameters);
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera)
			{
				long currentTimestamp = SystemClock.elapsedRealtime();
				//Ensure that frames do not raise faster than the specified desired frame rate.
				if (lastTimestamp != -1 && (currentTimestamp - lastTimestamp) < desiredFrameDuration)
					return; // Don't raise the frame, it's firing too fast.
				lastTimestamp = currentTimestamp;
				synchronized (threadLock)
				{
					if (threadActive)
					{
						threadData = data;
						// Wakes the capture thread if it is blocked in wait; if it is still busy,
						// it will see threadData set when it next enters the lock and skip
						// waiting.
						threadLock.notify();				
					}
				}
				
			}
		});
		_label = camera.toString();
		preview.setCamera(camera);
		// Clearing lastRotation forces setRotation to recompute using the camera that is now open
		// instead of returning early.
		this.lastRotation = -1;
		this.setRotation(this.defaultDisplay);
		return true;
	}
	
	/**
	 * Unbinds the preview first, then removes the callback before release so no frame is delivered
	 * for a released camera, and finally stops the capture thread.
	 */
	public void stop()
	{
		preview.setCamera(null);
		if (camera != null)
		{
	        camera.setPreviewCallback(null);
	        camera.release();
	        camera = null;
		}
		stopThread();
	}
	
	/**
	 * Returns false without changes when the display rotation has not changed since the last call;
	 * otherwise it updates bufferRotate, the camera display orientation and the preview rotation.
	 */
	public boolean setRotation(Display display)
	{
        int rotation = display.getRotation();
        if (rotation == this.lastRotation)
        	return false;

        this.lastRotation = rotation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(_deviceNumber, info);

        int degrees = 0;
        switch(rotation)
        {
            case Surface.ROTATION_0:
            	degrees = 0;
            	break;
            case Surface.ROTATION_90:
            	degrees = 90;
            	break;
            case Surface.ROTATION_180:
            	degrees = 180;
            	break;
            case Surface.ROTATION_270:
            	degrees = 270;
            	break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
        	// Front cameras are mirrored, so the rotations are added; with sensor orientation 270
        	// and display 0, bufferRotate is 270 and the display orientation is 90.
        	this.bufferRotate = (info.orientation + degrees) % 360;
        	result = (360 - this.bufferRotate) % 360;
        }
        else
        {
        	// Back cameras subtract the display rotation; with sensor orientation 90 and display
        	// 90, both the display orientation and bufferRotate become 0.
        	result = (info.orientation - degrees + 360) % 360;
        	this.bufferRotate = result;
        }
        
        if (this.camera != null)
        	this.camera.setDisplayOrientation(result);
        if (this.preview != null)
        	this.preview.setCameraRotation(result);
        return true;
	}
	
	private void startThread()
	{
		this.threadActive = true;
		
		//Start capture thread
		this.thread = new Thread() {
			public void run()
			{
				// Android thread priorities are lower numbers for higher priority, so -1 gives the
				// capture thread a slightly higher priority than the default 0.
				if (android.os.Process.getThreadPriority(android.os.Process.myTid()) != -1)
					android.os.Process.setThreadPriority(-1);
				byte[] data = null;
				while (threadActive)
				{
					try
					{
						if (data != null)
						{
							//Prepare the new frame for the UI.
						    Buffer frame = new Buffer();
				            fm.video.Plane pl = new Plane();
				            pl.setData(data);
				            pl.setLength(data.length);
				            // The stride equals the frame width because the whole preview frame is
				            // one packed plane whose luma rows have no padding.
				            pl.setStride(selectedFrameWidth);
				            
				            frame.setWidth(selectedFrameWidth);
				            frame.setHeight(selectedFrameHeight);
				            frame.setPlanes(new Plane[] { pl });
				            
				            //Tell the render host view if the preview should be muted
						    if (getIsPreviewMuted())
						    	preview.setMuted(true);
				            else
				            	preview.setMuted(false);		            

							if (getIsMuted())
							{
					            // In NV21 the luma plane is two thirds of the buffer; a 640x480
					            // frame is 460800 bytes, so the first 307200 bytes are set to 0
					            // and the rest to -128.
					            int PlaneSize = (2 * data.length) / 3; // 2/3 Luminance Plane, 1/3 Chrominance Plans.
					            Arrays.fill(data, 0, PlaneSize, (byte)0); // 0 = Black in YUV color space.
					            Arrays.fill(data, PlaneSize, data.length - PlaneSize + PlaneSize, (byte)-128); // -128 = Neutral chrominance in YUV color space.
							}
							
				            frame.setRotate(bufferRotate);
				            frame.setFourCC(cameraFourCCFormat);
				            
				            // Report frame data back to the UI. 
							delegate.onBufferCaptured(frame);
						}
					}
					catch (Exception e)
					{
						delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not raise frame. %s", e));
					}
					// Waits only when no frame is queued and the thread is still active;
					// stopThread's notify ends the wait so the loop can see threadActive is false
					// and exit.
					synchronized (threadLock)
					{
						//Only wait if there's no data to process and the thread is still active.
						if (threadData == null && threadActive)
						{
							try
							{
								threadLock.wait();
							}
							catch (Exception e)
							{
								
							}
						}
						// Takes the queued frame and clears the slot inside the lock, so each
						// frame is handed to the loop exactly once.
						data = threadData;
						threadData = null;
					}
				}
			}
		};
		this.thread.start();
	}
	
	private void stopThread()
	{
		// threadActive is cleared before taking the lock so that a thread woken by this notify
		// leaves its loop instead of waiting again.
		this.threadActive = false;
		synchronized (threadLock)
		{
			threadData = null;
			threadLock.notify();
		}
	}
	
	/**
	 * With a desired device number other than -1, returns it when it is a valid camera id; with
	 * -1, picks the first front-facing camera; every other case falls back to camera 0.
	 */
	private int getCameraDeviceNumber()
	{
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();

		if (getDesiredDeviceNumber() != -1)
		{
		    for (int i = 0; i < numberOfCameras; i++)
		    {
			    if (i == getDesiredDeviceNumber())
			    	return i;
			}
		}
		else
		{
		    for (int i = 0; i < numberOfCameras; i++)
		    {
		        Camera.getCameraInfo(i, info);
		        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		        	return i;
		    }
		}
		return 0; // Fall back to the first camera.
	}
}
