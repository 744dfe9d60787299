/*
 * Shows a camera's live preview in a SurfaceView that the class creates itself. setCamera
 * registers this object as the holder's callback and starts the preview at once. surfaceChanged
 * restarts the preview on the same holder, and surfaceDestroyed stops it. Passing null to
 * setCamera stops the preview and drops the camera.
 */
package fm.icelink.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewPreview implements SurfaceHolder.Callback 
{
	private SurfaceView _surfaceView;
	public SurfaceView getSurfaceView() { return _surfaceView; }
	
	private Camera _camera;
	
	public SurfaceViewPreview(Context context) 
	{
		_surfaceView = new SurfaceView(context);
	}
	
	@SuppressWarnings("deprecation")
	public void setCamera(Camera camera) 
	{
		if (camera != null) 
		{
			_camera = camera;
			SurfaceHolder holder = getSurfaceView().getHolder();
			// Older Android versions need the push-buffer type for a camera preview; newer ones
			// ignore this call.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.addCallback(this);
			startPreview(holder);
		} 
		else 
		{
			stopPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		stopPreview();
	}

	@SuppressWarnings("deprecation")
	private void startPreview(SurfaceHolder holder) 
	{
        if (_camera != null) 
        {
            try 
            {
            	// The display must be attached before the preview starts; a failure is only
            	// printed, so a later surfaceChanged can try again.
            	_camera.setPreviewDisplay(holder);
            	_camera.startPreview();
            } 
            catch (Exception ex) 
            {
            	ex.printStackTrace();
            }
        }
	}

	private void stopPreview() 
	{
        if (_camera != null) 
        {
        	_camera.stopPreview();
        	// The camera is stopped but not released here; once the reference is cleared, surface
        	// callbacks do nothing until setCamera is called again.
        	_camera = null;
        }
	}
}
