/*
 * Holds Y, U and V plane buffers sized once from the first frame. loadBuffer can be called again
 * for later frames of the same size: it copies each plane and rewinds it for reading.
 */
package fm.video;

import java.nio.ByteBuffer;

/***
 * Splits a packed YUV buffer into separate Y, U and V buffers for OpenGL use.
 */
public class AndroidOpenGLState
{
	public int width, height;
	private int yLength, vLength, uLength;
	public ByteBuffer yBuffer, uBuffer, vBuffer;
	
	public AndroidOpenGLState(Buffer frame)
	{
		width = frame.getWidth();
		height = frame.getHeight();
		// Planar 4:2:0 layout, so a 640x480 frame gives 307200 luma bytes and 76800 bytes for each
		// chroma plane.
		yLength = width * height;
		vLength = yLength / 4;
		uLength = vLength;
        yBuffer = ByteBuffer.allocate(yLength);
        uBuffer = ByteBuffer.allocate(uLength);
        vBuffer = ByteBuffer.allocate(vLength);
        loadBuffer(frame);
	}

	public void loadBuffer(Buffer buffer)
	{
		byte[] rawBuffer = buffer.getPlanes()[0].getData();
		yBuffer.put(rawBuffer, 0, yLength);
		((java.nio.Buffer) yBuffer).position(0);
		uBuffer.put(rawBuffer, yLength, uLength);
		((java.nio.Buffer) uBuffer).position(0);
		vBuffer.put(rawBuffer, yLength + uLength, vLength);
		((java.nio.Buffer) vBuffer).position(0);
	}
}
