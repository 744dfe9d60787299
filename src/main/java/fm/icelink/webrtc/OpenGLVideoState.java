/*
 * Splits a planar video frame into separate Y, U and V byte buffers, sized once from the frame's
 * width and height and refilled in place by loadBuffer.
 */
package fm.icelink.webrtc;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class OpenGLVideoState {
	public int width;
	public int height;
	
	private int yLength;
	private int vLength;
	private int uLength;
	
	public ByteBuffer yBuffer;
	public ByteBuffer uBuffer;
	public ByteBuffer vBuffer;
	
	public OpenGLVideoState(VideoBuffer buffer) {
		width = buffer.getWidth();
		height = buffer.getHeight();
		
		// Each chroma plane is a quarter of the luma plane: a 640x480 frame gives 307200 Y bytes
		// and 76800 bytes each for U and V.
		yLength = width * height;
		vLength = yLength / 4;
		uLength = vLength;
		
		yBuffer = ByteBuffer.allocate(yLength);
		uBuffer = ByteBuffer.allocate(uLength);
		vBuffer = ByteBuffer.allocate(vLength);
		
		loadBuffer(buffer);
	}
	
	/**
	 * Expects the same dimensions as at construction and plane data of at least one and a half
	 * times the Y length, laid out Y, then U, then V.
	 */
	public void loadBuffer(VideoBuffer buffer) {
		byte[] data = buffer.getPlane().getData();
		yBuffer.put(data, 0, yLength);
		((Buffer) yBuffer).position(0);
		uBuffer.put(data, yLength, uLength);
		((Buffer) uBuffer).position(0);
		vBuffer.put(data, yLength + uLength, vLength);
		((Buffer) vBuffer).position(0);
	}
}
