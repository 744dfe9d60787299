/*
 * Video capture provider that captures nothing. It lists only its own label as a device, reports
 * device 0 as both front and rear, has no preview control, and start always succeeds.
 */
package fm.icelink.webrtc;

/**
 * Captures no video.
 */
public class NullVideoCaptureProvider extends VideoCaptureProvider
{
	@Override
	public String[] getDeviceNames()
	{
		return new String[] { getLabel() };
	}

	@Override
	public void destroy()
	{

	}

	@Override
	public int getFrontDeviceNumber()
	{
		return 0;
	}

	@Override
	public String getLabel()
	{
		return "Null Video Capture";
	}

	@Override
	public Object getPreviewControl()
	{
		return null;
	}

	@Override
	public int getRearDeviceNumber()
	{
		return 0;
	}

	@Override
	public void initialize(VideoCaptureInitializeArgs args)
	{

	}

	@Override
	public boolean start()
	{
		return true;
	}

	@Override
	public void stop()
	{

	}
}
