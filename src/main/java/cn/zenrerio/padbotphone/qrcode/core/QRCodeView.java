/*
 * Combines a camera preview surface with a scan-frame overlay and passes preview frames to the
 * subclass's processData one at a time. The preview starts only when the camera is open and the
 * surface exists, so whichever of startCamera or surfaceCreated happens second starts it.
 * Recognition runs as a chain: startSpot arms a one-shot preview callback, onPreviewFrame hands
 * that frame to a background task, and the task either reports a result to the Delegate, which
 * ends the chain, or re-arms the callback for the next frame. mSpotAble is the shared switch that
 * the frame handler and the task result both check, and stopSpot or stopCamera clears it.
 */
package cn.zenrerio.padbotphone.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrerio.module.padbot.R;

/**
 * 扫码控件: 打开后置摄像头预览, 画出扫描框, 逐帧交给子类识别, 识别出结果时通知 Delegate
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private static final String TAG = "QRCodeView";

	protected Camera mCamera;
	protected SurfaceView mPreview;
	protected ScanBoxView mScanBoxView;
	protected Delegate mDelegate;
	/** 是否正在识别 */
	protected boolean mSpotAble = false;
	/**
	 * Set between surfaceCreated and surfaceDestroyed. startCameraPreview waits for it because
	 * setPreviewDisplay needs a live surface.
	 */
	private boolean mSurfaceCreated = false;
	/**
	 * True only after startPreview has succeeded and before any stop, so stopPreview is not called
	 * twice and a running preview is not restarted.
	 */
	private boolean mPreviewing = false;
	/**
	 * Holds the latest background decode, so stopSpot can cancel it.
	 */
	private ProcessDataTask mProcessDataTask;

	public QRCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPreview = new SurfaceView(context);
		mPreview.setId(R.id.bgaqrcode_camera_preview);
		mPreview.getHolder().addCallback(this);
		addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Added after the preview, so it draws on top. It stays hidden until showScanRect.
		mScanBoxView = new ScanBoxView(context);
		mScanBoxView.setVisibility(View.GONE);
		addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置扫描结果的接收者
	 */
	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * 打开后置摄像头开始预览, 打不开时通知 Delegate
	 */
	public void startCamera() {
		// Does nothing if the camera is already open, so startSpot can call it every time.
		if (mCamera != null) {
			return;
		}
		try {
			// Falls back to camera 0 when no camera faces back. For example, with camera 0 facing
			// front and camera 1 facing back, cameraId becomes 1.
			int cameraId = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					break;
				}
			}
			mCamera = Camera.open(cameraId);
			if (mCamera == null) {
				throw new RuntimeException("no camera");
			}
			// Rotates only the on-screen preview by 90 degrees. The frame bytes handed to
			// onPreviewFrame keep the sensor orientation.
			mCamera.setDisplayOrientation(90);
			// Does nothing yet if the surface does not exist; surfaceCreated then starts the
			// preview.
			startCameraPreview();
		} catch (Exception e) {
			Log.e(TAG, "open camera failed", e);
			// Returns to the closed state, so a later startCamera tries again.
			mCamera = null;
			if (mDelegate != null) {
				mDelegate.onScanQRCodeOpenCameraError();
			}
		}
	}

	/**
	 * 关闭摄像头
	 */
	public void stopCamera() {
		// Recognition is switched off first, so no frame or task result is handled during
		// teardown.
		stopSpot();
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			if (mPreviewing) {
				mCamera.stopPreview();
				mPreviewing = false;
			}
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 显示扫描框
	 */
	public void showScanRect() {
		mScanBoxView.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始识别预览帧
	 */
	public void startSpot() {
		// The flag is set before the camera opens, so the first delivered frame is already
		// accepted.
		mSpotAble = true;
		startCamera();
		if (mCamera != null) {
			// One-shot means only the next frame is delivered. onPostExecute re-arms it after a
			// failed decode.
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 停止识别
	 */
	public void stopSpot() {
		mSpotAble = false;
		if (mProcessDataTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so no result is delivered and the
			// callback is not re-armed.
			mProcessDataTask.cancel(true);
			mProcessDataTask = null;
		}
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
		}
	}

	/**
	 * 界面销毁时释放摄像头
	 */
	public void onDestroy() {
		stopCamera();
		// Cleared so nothing is reported to the owner after destroy.
		mDelegate = null;
	}

	private void startCameraPreview() {
		// Runs only when the camera is open, the surface exists and no preview is running. Both
		// startCamera and surfaceCreated call it.
		if (mCamera == null || !mSurfaceCreated || mPreviewing) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.startPreview();
			mPreviewing = true;
		} catch (Exception e) {
			// A failure leaves mPreviewing false, so the next surfaceCreated tries again.
			Log.e(TAG, "start preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceCreated = true;
		startCameraPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceCreated = false;
		// The preview stops along with the surface, but the camera stays open, so a new surface
		// restarts the preview in surfaceCreated.
		if (mCamera != null && mPreviewing) {
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Drops frames that arrive after stopSpot. In that case the callback is not re-armed, so
		// the chain ends.
		if (!mSpotAble || data == null) {
			return;
		}
		// The frame dimensions come from the camera's current preview size, which is the layout of
		// the NV21 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		mProcessDataTask = new ProcessDataTask(data, size.width, size.height);
		// Each frame gets its own task. The one-shot callback means the next frame is requested
		// only after this task finishes.
		mProcessDataTask.execute();
	}

	/**
	 * 从一帧 NV21 预览数据中识别二维码
	 *
	 * @return 识别出的文字, 识别不出时为 null
	 */
	public abstract String processData(byte[] data, int width, int height, boolean isRetry);

	/**
	 * Runs processData off the UI thread and handles its result back on the UI thread.
	 */
	private class ProcessDataTask extends AsyncTask<Void, Void, String> {
		private final byte[] data;
		private final int width;
		private final int height;

		ProcessDataTask(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(Void... params) {
			return processData(data, width, height, false);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!mSpotAble) {
				return;
			}
			// An empty string counts as no result. A success does not re-arm the callback, so
			// scanning pauses until startSpot runs again.
			if (result != null && result.length() > 0) {
				if (mDelegate != null) {
					mDelegate.onScanQRCodeSuccess(result);
				}
			} else if (mCamera != null) {
				// 未识别出, 继续取下一帧
				mCamera.setOneShotPreviewCallback(QRCodeView.this);
			}
		}
	}

	/**
	 * 扫描框: 居中的正方形, 框外加半透明遮罩
	 */
	protected static class ScanBoxView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Rect mFramingRect = new Rect();
		private final float mDensity;

		public ScanBoxView(Context context) {
			super(context);
			mDensity = context.getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			// A centred square two thirds of the shorter side. For example, 1080x1920 gives side
			// 720, left 180 and top 600.
			int side = Math.min(width, height) * 2 / 3;
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			mFramingRect.set(left, top, left + side, top + side);

			mPaint.setStyle(Paint.Style.FILL);
			// Translucent black shades the area outside the frame.
			mPaint.setColor(0x33000000);
			// Four rectangles cover everything except the frame: a full-width top band, left and
			// right strips level with the frame, and a full-width bottom band.
			canvas.drawRect(0, 0, width, mFramingRect.top, mPaint);
			canvas.drawRect(0, mFramingRect.top, mFramingRect.left, mFramingRect.bottom, mPaint);
			canvas.drawRect(mFramingRect.right, mFramingRect.top, width, mFramingRect.bottom, mPaint);
			canvas.drawRect(0, mFramingRect.bottom, width, height, mPaint);

			mPaint.setStyle(Paint.Style.STROKE);
			// Converts 2 dp to pixels; for example, density 3 gives a 6 px outline.
			mPaint.setStrokeWidth(2 * mDensity);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(mFramingRect, mPaint);
		}
	}

	/**
	 * 扫描结果的接收者
	 */
	public interface Delegate {
		/** 识别出二维码 */
		void onScanQRCodeSuccess(String result);

		/** 打开摄像头出错 */
		void onScanQRCodeOpenCameraError();
	}
}
