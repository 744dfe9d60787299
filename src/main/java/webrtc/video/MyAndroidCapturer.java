/*
 * Opens an Android camera through the legacy Camera API, configures it to be as close as possible
 * to a requested size, frame rate and focus mode, and passes NV21 preview frames to a CaptureEvent
 * delegate as Buffer objects. The preview callback throttles frames and puts each one into a
 * one-slot handoff guarded by threadLock. A worker thread takes frames from that slot, mirrors or
 * blanks them if needed, and calls delegate.onBufferCaptured. Display rotation, read by an
 * orientation listener, sets both the on-screen orientation and the rotation tag on each buffer.
 * Callers must call initialize before start, because start logs through the delegate.
 */
package webrtc.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import fm.video.Buffer;
import fm.video.CaptureEvent;
import fm.video.Plane;
import fm.video.Scale;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

import utils.DeviceUtils;

public class MyAndroidCapturer {
	private Camera camera = null;
	private CaptureEvent delegate;
	private int cameraFourCCFormat = 0;
	private float desiredFrameDuration = 0;
	private long lastTimestamp = -1;
	private Thread thread;
	private volatile boolean threadActive = false;
	private Object threadLock = new Object();
	private byte[] threadData = null;
	private MyAndroidPreview preview = null;
	private Display defaultDisplay;
	private OrientationEventListener orientationEventListener;
	private boolean _isMuted;
	private boolean _isPreviewMuted;
	private int _desiredDeviceNumber;
	private int _desiredWidth;
	private int _desiredHeight;
	private int _desiredFrameRate;
	private int bufferRotate = 0;
	private int lastRotation = -1;
	private boolean mirrorFront = true;
	private boolean mirrorBack = false;
	private int _deviceNumber;
	private String _label;
	private int selectedFrameWidth = 0;
	private int selectedFrameHeight = 0;

	/**
	 * These are the fourCC codes passed to Buffer.setFourCC; start chooses one of them from the
	 * preview format the camera reports.
	 */
	private static int i420FourCCFormat = 808596553;
	private static int nv12FourCCFormat = 842094158;
	private static int nv21FourCCFormat = 825382478;
	private static int yv12FourCCFormat = 842094169;

	public MyAndroidCapturer(Context context, Scale scale, TextureView textureView) throws Exception {
		// Throws only when a context is given and it lacks the camera permission.
		if (context != null && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			throw new Exception("Video capture permission has not been granted. Please add android.permission.CAMERA to your application manifest.");
		}

		// When the TextureView is attached to a window again, any camera that is still open is
		// handed back to the preview so the image continues.
		textureView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
				// Reattach the open camera to the preview
				if (preview != null && camera != null) {
					preview.setCamera(camera);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View view) {

			}
		});

		preview = new MyAndroidPreview(context.getApplicationContext(), scale, textureView);

		defaultDisplay = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// At this point no camera has been started, so _deviceNumber is still 0 and the rotation
		// is worked out from that camera's info.
		setRotation(defaultDisplay);

		orientationEventListener = new OrientationEventListener(context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int i) {
				setRotation(defaultDisplay);
			}
		};
	}

	public Camera getCamera() {
		return camera;
	}

	public boolean getIsMuted() {
		return _isMuted;
	}

	public boolean getIsPreviewMuted() {
		return _isPreviewMuted;
	}

	public int getDesiredDeviceNumber() {
		return _desiredDeviceNumber;
	}

	public int getDesiredWidth() {
		return _desiredWidth;
	}

	public int getDesiredHeight() {
		return _desiredHeight;
	}

	public int getDesiredFrameRate() {
		return _desiredFrameRate;
	}

	public void setIsMuted(boolean value) {
		_isMuted = value;
	}

	public void setIsPreviewMuted(boolean value) {
		_isPreviewMuted = value;

		if (preview != null) {
			try {
				preview.setMuted(_isPreviewMuted);
			} catch (Exception ex) {
				delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not mute or unmute preview. %s", ex.getMessage()));
			}
		}
	}

	public void setDesiredDeviceNumber(int value) {
		_desiredDeviceNumber = value;
	}

	public void setDesiredWidth(int value) {
		_desiredWidth = value;
	}

	public void setDesiredHeight(int value) {
		_desiredHeight = value;
	}

	public void setDesiredFrameRate(int value) {
		_desiredFrameRate = value;
	}

	public int getDeviceNumber() {
		return _deviceNumber;
	}

	/**
	 * Each array index is the device number that start and getCameraDeviceNumber use, so callers
	 * can offer these labels and pass the chosen index to setDesiredDeviceNumber.
	 */
	public String[] getDeviceNames() {
		int len = Camera.getNumberOfCameras();
		String[] names = new String[len];
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		for (int i = 0; i < len; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				names[i] = "Rear Camera";
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				names[i] = "Front Camera";
			} else {
				names[i] = "Camera";
			}
		}
		return names;
	}

	public String getLabel() {
		return _label;
	}

	public Object getPreviewControl() {
		return preview.getControl();
	}

	/**
	 * Returns the first front-facing index, or 0 when there is none, so the caller cannot tell "no
	 * front camera" apart from a front camera at index 0.
	 */
	public int getFrontDeviceNumber() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}

		return 0;
	}

	public int getRearDeviceNumber() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}

		return 0;
	}

	public void initialize(CaptureEvent delegate) {
		this.delegate = delegate;
		// The frame duration is in milliseconds and is fixed here, so the desired rate must be set
		// before this call; for example, 15 fps gives about 66.7 ms. With a rate of 0 the division
		// gives infinity, and the callback then passes only the first frame.
		this.desiredFrameDuration = 1000f / getDesiredFrameRate();
		if (orientationEventListener.canDetectOrientation()) {
			orientationEventListener.enable();
		} else {
			delegate.onErrorMessageLogged("Orientation event listener cannot detect orientation changes!");
		}
	}

	public void destroy() {
		if (orientationEventListener != null) {
			orientationEventListener.disable();
		}
	}

	public boolean start() {
		int cameraDeviceNumber = getCameraDeviceNumber();

		if (cameraDeviceNumber == -1) {
			return false;
		}

		_deviceNumber = cameraDeviceNumber;

		// In this mode device 0 is always opened, but _deviceNumber keeps the chosen index, and
		// rotation and the mirroring check read that index.
		if (isModeP3()) {
			camera = Camera.open(0);
		} else {
			camera = Camera.open(cameraDeviceNumber);
		}

		// The worker starts before any frame can arrive and blocks on threadLock until the preview
		// callback fills threadData.
		startThread();

		// config camera
		Camera.Parameters parameters = camera.getParameters();

		// always use nv21
		parameters.setPreviewFormat(ImageFormat.NV21);

		// set preview size

		Camera.Size tempSize = null;
		int tempSizeDiff = -1;
		// Picks the size with the smallest sum of width and height differences; a tie keeps the
		// earlier entry because equal differences are skipped. For example, with 640x480
		// requested, 720x480 (difference 80) beats 640x360 (difference 120).
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			int sizeDiff = Math.abs(size.width - getDesiredWidth()) + Math.abs(size.height - getDesiredHeight());

			if ((tempSizeDiff != -1) && (sizeDiff >= tempSizeDiff)) {
				continue;
			}

			tempSizeDiff = sizeDiff;
			tempSize = size;
		}

		// Without a supported size the requested dimensions are still used for stride and buffer
		// size, but no preview size is set on the camera.
		if ((tempSize == null)) {
			selectedFrameWidth = getDesiredWidth();
			selectedFrameHeight = getDesiredHeight();

			delegate.onWarnMessageLogged(String.format(Locale.getDefault(), "Camera has no preview sizes! Guessing %dx%d, but this could be wrong...", selectedFrameWidth, selectedFrameHeight));
		} else {
			selectedFrameWidth = tempSize.width;
			selectedFrameHeight = tempSize.height;

			delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera preview size - %dx%d", selectedFrameWidth, selectedFrameHeight));
			parameters.setPreviewSize(selectedFrameWidth, selectedFrameHeight);
		}

		// set fps range

		int[] tempRange = null;
		int tempRangeDiff = -1;
		// Ranges are in thousandths of a frame per second, so a request for 30 becomes 30000;
		// [30000,30000] (difference 0) beats [15000,30000] (difference 15000).
		for (int[] range : parameters.getSupportedPreviewFpsRange()) {
			int rangeDiff = Math.abs(range[0] - getDesiredFrameRate() * 1000) + Math.abs(range[1] - getDesiredFrameRate() * 1000);

			if ((tempRangeDiff != -1) && (rangeDiff >= tempRangeDiff)) {
				continue;
			}

			tempRangeDiff = rangeDiff;
			tempRange = range;
		}

		if (tempRange != null) {
			delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera FPS range - min %d, max %d", (int) (tempRange[0] / 1000F), (int) (tempRange[1] / 1000F)));

			parameters.setPreviewFpsRange(tempRange[0], tempRange[1]);
		}

		// set focus mode

		String tempMode = null;
		// Continuous video focus is chosen only if the camera lists it; otherwise the camera keeps
		// its current focus mode.
		for (String mode : parameters.getSupportedFocusModes()) {
			if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				tempMode = mode;
			}
		}

		if (tempMode != null) {
			delegate.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera focus mode - %s", tempMode));

			parameters.setFocusMode(tempMode);
		}

		// The delegate sees the parameters before they are applied, and the preview format is read
		// back afterwards, so the fourCC matches whatever is finally set.
		delegate.onCameraParameters(parameters);

		// set fourCCFormat

		if (parameters.getPreviewFormat() == ImageFormat.NV21) {
			cameraFourCCFormat = nv21FourCCFormat;
		} else if (parameters.getPreviewFormat() == ImageFormat.YV12) {
			cameraFourCCFormat = yv12FourCCFormat;
		} else if (parameters.getPreviewFormat() == ImageFormat.NV16) {
			cameraFourCCFormat = 0;
		} else {
			cameraFourCCFormat = 0;
		}

		camera.setParameters(parameters);

		camera.setPreviewCallback(new Camera.PreviewCallback() {
			public void onPreviewFrame(byte[] data, Camera camera) {

				long elapsedTimestamp = SystemClock.elapsedRealtime();

				// Frames that come sooner than desiredFrameDuration after the last accepted one
				// are dropped before they reach the worker.
				if (lastTimestamp != -1 && (elapsedTimestamp - lastTimestamp) < desiredFrameDuration) {
					return;
				}

				lastTimestamp = elapsedTimestamp;

				// The slot holds one frame; if the worker has not yet taken the previous one, it
				// is overwritten and so dropped.
				synchronized (threadLock) {
					if (threadActive) {
						threadData = data;
						threadLock.notify();
					}
				}
			}
		});

		_label = camera.toString();
		preview.setCamera(camera);
		// Clearing the cached rotation makes setRotation apply the orientation to the newly opened
		// camera even when the display has not turned.
		lastRotation = -1;
		setRotation(defaultDisplay);
		return true;
	}

	public void stop() {
		// The preview lets go of the camera and the callback is removed before release, so no
		// frame arrives for a released camera; the worker is stopped last.
		preview.setCamera(null);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		stopThread();
	}

	public boolean getMirrorFront() {
		return mirrorFront;
	}

	public void setMirrorFront(boolean mirrorFront) {
		this.mirrorFront = mirrorFront;
	}

	public boolean getMirrorBack() {
		return mirrorBack;
	}

	public void setMirrorBack(boolean mirrorBack) {
		this.mirrorBack = mirrorBack;
	}

	public boolean setRotation(Display display) {
		int rotation = display.getRotation();

		// This returns early when the display rotation is unchanged, so orientation events that do
		// not change the rotation cost nothing.
		if (rotation == lastRotation) {
			return false;
		}

		lastRotation = rotation;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(_deviceNumber, cameraInfo);

		int degrees;

		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				degrees = 0;
				break;
		}

		int cameraRotation;

		// Mirrored cameras add the display angle and give the display the inverse angle. For
		// example, a front camera at 270 with the display at 90 gives a buffer rotation of 0 and a
		// display rotation of 0. A non-mirrored back camera at 90 with the display at 0 gives 90
		// for both.
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && mirrorFront ||
				cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && mirrorBack) {
			bufferRotate = (cameraInfo.orientation + degrees) % 360;
			cameraRotation = (360 - bufferRotate) % 360;
		} else {
			bufferRotate = (cameraInfo.orientation - degrees + 360) % 360;
			cameraRotation = bufferRotate;
		}

		if (isModeP3()) {
			bufferRotate = 0;
			cameraRotation = 0;
		}

		if (camera != null) {
			camera.setDisplayOrientation(cameraRotation);
		}

		if (preview != null) {
			preview.setCameraRotation(cameraRotation);
		}

		return true;
	}

	// Delivers frames handed over by the preview callback to the delegate on a worker thread
	private void startThread() {
		threadActive = true;

		thread = new Thread() {
			public void run() {
				if (Process.getThreadPriority(Process.myTid()) != -1) {
					// Lower values in Android's thread priority scale mean higher priority, so
					// this raises the worker slightly above the default of 0.
					Process.setThreadPriority(-1);
				}

				byte[] frame = null;

				while (threadActive) {
					if (frame != null) {
						try {
							Plane plane = new Plane();
							Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
							Camera.getCameraInfo(_deviceNumber, cameraInfo);
							// Mirrors the NV21 frame in place, row by row: luma bytes are swapped
							// one at a time across each row.
							if (DeviceUtils.isIntegratedHeadDevice() && (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK || isModeP3())) {
								for (int i = 0; i < selectedFrameHeight; i++) {
									for (int j = 0; j < selectedFrameWidth / 2; j++) {
										byte temp = frame[i * selectedFrameWidth + j];
										frame[i * selectedFrameWidth + j] = frame[i * selectedFrameWidth + (selectedFrameWidth - 1 - j)];
										frame[i * selectedFrameWidth + (selectedFrameWidth - 1 - j)] = temp;
									}
								}
								// The chroma rows that follow the luma plane (height/2 of them)
								// hold interleaved pairs, so each two-byte pair is swapped with
								// its mirror pair so that V and U stay together.
								for (int i = selectedFrameHeight; i < selectedFrameHeight * 1.5; i++) {
									for (int j = 0; j < selectedFrameWidth / 2; j += 2) {
										byte temp1 = frame[i * selectedFrameWidth + j];
										byte temp2 = frame[i * selectedFrameWidth + j + 1];
										frame[i * selectedFrameWidth + j] = frame[i * selectedFrameWidth + (selectedFrameWidth - 2 - j)];
										frame[i * selectedFrameWidth + j + 1] = frame[i * selectedFrameWidth + (selectedFrameWidth - 1 - j)];
										frame[i * selectedFrameWidth + (selectedFrameWidth - 2 - j)] = temp1;
										frame[i * selectedFrameWidth + (selectedFrameWidth - 1 - j)] = temp2;
									}
								}
							}

							plane.setData(frame);
							plane.setLength(frame.length);
							plane.setStride(selectedFrameWidth);

							Buffer buffer = new Buffer();

							buffer.setWidth(selectedFrameWidth);
							buffer.setHeight(selectedFrameHeight);
							buffer.setPlanes(new Plane[]{plane});

							// Preview muting is applied again on every frame, so the preview
							// follows the flag while capture runs.
							if (getIsPreviewMuted()) {
								preview.setMuted(true);
							} else {
								preview.setMuted(false);
							}

							if (getIsMuted()) {
								// For NV21 the luma plane is two thirds of the array; luma is set
								// to 0 and chroma to -128 (128 unsigned, neutral). A muted capture
								// still sends frames, but as black images.
								int uPlaneStart = frame.length * 2 / 3;
								int uPlaneEnd = frame.length - uPlaneStart;

								Arrays.fill(frame, 0, uPlaneStart, (byte) 0);
								Arrays.fill(frame, uPlaneStart, uPlaneStart + uPlaneEnd, (byte) -128);
							}
							buffer.setRotate(bufferRotate);
							buffer.setFourCC(cameraFourCCFormat);
							delegate.onBufferCaptured(buffer);
						} catch (Exception ex) {
							delegate.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not raise frame. %s", ex));
						}
					}

					synchronized (threadLock) {
						// The worker waits only when the slot is empty and it is still active;
						// after waking it takes whatever is in the slot, which may be null on
						// stop, and clears it.
						if (threadData == null && threadActive) {
							try {
								threadLock.wait();
							} catch (Exception ignored) {
							}
						}

						frame = threadData;
						threadData = null;
					}
				}
			}
		};

		thread.start();
	}

	private void stopThread() {
		// The flag is cleared before notify, so a worker that wakes from wait finds it false,
		// takes a null frame and leaves the loop.
		threadActive = false;

		synchronized (threadLock) {
			threadData = null;
			threadLock.notify();
		}
	}

	private int getCameraDeviceNumber() {
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		// When a specific device is requested, the index is returned only if it lies between 0 and
		// the camera count; otherwise it returns -1 and start fails. With -1 the first front
		// camera is chosen, then 0 if there is any camera.
		if (getDesiredDeviceNumber() != -1) {
			for (int i = 0; i < cameraCount; i++) {
				if (i == getDesiredDeviceNumber()) {
					return i;
				}
			}
			return -1;
		} else {
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return i;
				}
			}
		}

		return cameraCount > 0 ? 0 : -1;
	}

	private boolean isModeP3() {
		String serialNo;
		try {
			// SystemProperties is reached through reflection; any failure counts as the mode being
			// off. The check reads ro.serialno on every call, including on each frame the worker
			// handles.
			Class systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", new Class[]{String.class});

			serialNo = (String) get.invoke(systemProperties, new Object[]{"ro.serialno"});
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return (serialNo != null) && serialNo.startsWith("P3");
	}
}
