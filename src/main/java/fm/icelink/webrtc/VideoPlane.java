package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Dynamic;

/** 
 * Video plane.
 */
public class VideoPlane extends Dynamic
{
	private byte[] _data;
	/** 
	 * Gets the data array.
	 * @return The data array.
	 */
	public byte[] getData()
	{
		return _data;
	}
	
	private int _index;
	/** 
	 * Gets the data array offset.
	 * @return The data array offset.
	 */
	public int getIndex()
	{
		return _index;
	}
	
	private int _length;
	/** 
	 * Gets the plane length.
	 * @return The plane length.
	 */
	public int getLength()
	{
		return _length;
	}
	
	private int _stride;
	/** 
	 * Gets the plane stride.
	 * @return The plane stride.
	 */
	public int getStride()
	{
		return _stride;
	}
	
	/** 
	 * Sets the data array.
	 * @param value The data array.
	 */
	public void setData(byte[] value)
	{
		_data = value;
	}
	
	/** 
	 * Sets the data array offset.
	 * @param value The data array offset.
	 */
	public void setIndex(int value)
	{
		_index = value;
	}
	
	/** 
	 * Sets the plane length.
	 * @param value The plane length.
	 */
	public void setLength(int value)
	{
		_length = value;
	}
	
	/** 
	 * Sets the plane stride.
	 * @param value The plane stride.
	 */
	public void setStride(int value)
	{
		_stride = value;
	}
	
	/** 
	 * Create a new video plane.
	 * @param data The data array.
	 * @param stride The plane stride.
	 */
	public VideoPlane(byte[] data, int stride)
	{
		this(data, stride, 0, ArrayExtensions.getLength(data));
	}
	
	/** 
	 * Create a new video plane.
	 * @param data The data array.
	 * @param stride The plane stride.
	 * @param index The data array offset.
	 * @param length The plane length.
	 */
	public VideoPlane(byte[] data, int stride, int index, int length)
	{
		setData(data);
		setIndex(index);
		setStride(stride);
		setLength(length);
	}
	
	public VideoPlane(byte[] data)
	{
		this(data, 0, ArrayExtensions.getLength(data));
	}
	
	public VideoPlane(byte[] data, int index, int length)
	{
		this(data, 0, index, length);
	}
}
