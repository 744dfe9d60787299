package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.Dynamic;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;

import java.util.HashMap;

/**
 * Represents a frame video buffer.
 */
 public class VideoBuffer extends Dynamic
{
	/**
	 * Create a black buffer.
	 */
	public static VideoBuffer createBlack(int width, int height)
	{
		return createCustom(width, height, 0, 0, 0);
	}
	/**
	 * Create a blue buffer.
	 */
	public static VideoBuffer createBlue(int width, int height)
	{
		return createCustom(width, height, 0, 0, 255);
	}
	/**
	 * Create a buffer of the specified color.
	 */
	public static VideoBuffer createCustom(int width, int height, int red, int green, int blue)
	{
		int pixelCount = width * height;
		byte[] data = new byte[pixelCount * 3];
		byte redByte = (byte)red;
		byte greenByte = (byte)green;
		byte blueByte = (byte)blue;
		if (redByte == greenByte && redByte == blueByte)
		{
			BitAssistant.set(data, 0, ArrayExtensions.getLength(data), redByte);
		}
		else
		{
			for (int i = 0, at = 0; i < pixelCount; i++, at += 3)
			{
				data[at] = blueByte;
				data[at + 1] = greenByte;
				data[at + 2] = redByte;
			}
		}
		return new VideoBuffer(
			width,
			height,
			new VideoPlane(data),
			VideoFormat.BGR);
	}
	/**
	 * Create a cyan buffer.
	 */
	public static VideoBuffer createCyan(int width, int height)
	{
		return createCustom(width, height, 0, 255, 255);
	}
	/**
	 * Create a dark blue buffer.
	 */
	public static VideoBuffer createDarkBlue(int width, int height)
	{
		return createCustom(width, height, 0, 0, 128);
	}
	/**
	 * Create a dark green buffer.
	 */
	public static VideoBuffer createDarkGreen(int width, int height)
	{
		return createCustom(width, height, 0, 128, 0);
	}
	/**
	 * Create a dark red buffer.
	 */
	public static VideoBuffer createDarkRed(int width, int height)
	{
		return createCustom(width, height, 128, 0, 0);
	}
	/**
	 * Create a gray buffer.
	 */
	public static VideoBuffer createGray(int width, int height)
	{
		return createCustom(width, height, 128, 128, 128);
	}
	/**
	 * Create a green buffer.
	 */
	public static VideoBuffer createGreen(int width, int height)
	{
		return createCustom(width, height, 0, 255, 0);
	}
	/**
	 * Create a magenta buffer.
	 */
	public static VideoBuffer createMagenta(int width, int height)
	{
		return createCustom(width, height, 255, 0, 255);
	}
	/**
	 * Create an olive buffer.
	 */
	public static VideoBuffer createOlive(int width, int height)
	{
		return createCustom(width, height, 128, 128, 0);
	}
	/**
	 * Create a purple buffer.
	 */
	public static VideoBuffer createPurple(int width, int height)
	{
		return createCustom(width, height, 128, 0, 128);
	}
	/**
	 * Create a red buffer.
	 */
	public static VideoBuffer createRed(int width, int height)
	{
		return createCustom(width, height, 255, 0, 0);
	}
	/**
	 * Create a teal buffer.
	 */
	public static VideoBuffer createTeal(int width, int height)
	{
		return createCustom(width, height, 0, 128, 128);
	}
	/**
	 * Create a white buffer.
	 */
	public static VideoBuffer createWhite(int width, int height)
	{
		return createCustom(width, height, 255, 255, 255);
	}
	/**
	 * Create a yellow buffer.
	 */
	public static VideoBuffer createYellow(int width, int height)
	{
		return createCustom(width, height, 255, 255, 0);
	}
	
	
	private HashMap<String, byte[]> encodedData = new HashMap<String, byte[]>();
	
	
	/**
	 * Encode the buffer using the provided codec.
	 */
	public byte[] encode(VideoCodec codec)
	{
		Holder<byte[]> encodedDataHolder = new Holder<byte[]>(null);
		boolean existingEncodedData = HashMapExtensions.tryGetValue(this.encodedData, codec.getKey(), encodedDataHolder);
		byte[] bufferEncodedData = encodedDataHolder.getValue();
		
		if (!existingEncodedData)
		{
			bufferEncodedData = codec.encodeInternal(this);

			if (bufferEncodedData != null)
			{
				HashMapExtensions.getItem(this.encodedData).put(codec.getKey(), bufferEncodedData);
			}
		}
		
		return bufferEncodedData;
	}

	
	/**
	 * Get the fourcc for a specific video format.
	 */
	public static long fourCCFromFormat(VideoFormat format)
	{
		if (Global.equals(format, VideoFormat.RGB))
		{
			return 0x20776172L;			
		}
		else if (Global.equals(format, VideoFormat.BGR))
		{
			return 0x47423432L;			
		}
		else if (Global.equals(format, VideoFormat.NV12))
		{
			return 0x3231564eL;
		}
		else if (Global.equals(format, VideoFormat.NV21))
		{
			return 0x3132564eL;
		}
		else if (Global.equals(format, VideoFormat.I420))
		{
			return 0x30323449L;
		}
		else if (Global.equals(format, VideoFormat.YV12))
		{
			return 0x32315659L;
		}
		else if (Global.equals(format, VideoFormat.ARGB))
		{
			return (long)0x42475241L;
		}
		else if (Global.equals(format, VideoFormat.ABGR))
		{
			return (long)0x52474241L;
		}
		else if (Global.equals(format, VideoFormat.RGBA))
		{
			return (long)0x41424752L;
		}
		else if (Global.equals(format, VideoFormat.BGRA))
		{
			return (long)0x41524742L;
		}
		else
		{
			return 0;
		}
	}
	
	
	private VideoPlane[] planes;
	/**
	 * Get a boolean indicating whether the buffer is encoded.
	 */
	public boolean getEncoded()
	{
		return _encoded;
	}
	private boolean _encoded;
	byte[] getEncodedData(String key)
	{
		Holder<byte[]> encodedDataHolder = new Holder<byte[]>(null);
		boolean existingEncodedData = HashMapExtensions.tryGetValue(this.encodedData, key, encodedDataHolder);
		byte[] data = encodedDataHolder.getValue();
		
		if (!existingEncodedData)
		{
			return null;
		}
		else
		{
			return data;
		}
	}
	/**
	 * Get the video buffer's format.
	 */
	public VideoFormat getFormat()
	{
		return _format;
	}
	private VideoFormat _format;
	/**
	 * Get the video buffer's fourcc.
	 */
	public long getFourCC()
	{
		return fourCCFromFormat(this.getFormat());
	}
	/**
	 * Get the height (in pixels) of the uncompressed buffer.
	 */
	public int getHeight()
	{
		return _height;
	}
	private int _height;
	/**
	 * Get the first plane of the buffer.
	 */
	public VideoPlane getPlane()
	{
		if (planes == null || ArrayExtensions.getLength(planes) == 0) { return null; }
		
		return planes[0];
	}
	/**
	 * Get the planes that make up the video buffer.
	 */
	public VideoPlane[] getPlanes()
	{
		return planes;
	}
	/**
	 * Get the presentation timestamp of the buffer at the time of capture.
	 */
	public long getPresentationTimestamp()
	{
		return _presentationTimestamp;
	}
	private long _presentationTimestamp;
	/**
	 * Get or set the previous buffer in the queue.
	 */
	public VideoBuffer getPreviousBuffer()
	{
		if (this.getPreviousBuffers() == null || ArrayExtensions.getLength(this.getPreviousBuffers()) == 0) { return null; }
		
		return this.getPreviousBuffers()[0];
	}
	/**
	 * Get or set the previous buffers in the queue.
	 */
	public VideoBuffer[] getPreviousBuffers()
	{
		return _previousBuffers;
	}
	private VideoBuffer[] _previousBuffers;
	/**
	 * Get a boolean indicating whether the buffer should reset the stream by sending a keyframe.
	 */
	public boolean getResetKeyFrame()
	{
		return _resetKeyFrame;
	}
	private boolean _resetKeyFrame;
	/**
	 * Get the rotation (in degrees) of the uncompressed buffer.
	 */
	public int getRotate()
	{
		return _rotate;
	}
	private int _rotate;
	/**
	 * Get the width (in pixels) of the uncompressed buffer.
	 */
	public int getWidth()
	{
		return _width;
	}
	private int _width;
	/**
	 * Set a boolean indicating whether the buffer is encoded.
	 */
	public void setEncoded(boolean value)
	{
		_encoded = value;
	}
	/**
	 * Set the video buffer format.
	 */
	public void setFormat(VideoFormat value)
	{
		_format = value;
	}
	/**
	 * Set the height (in pixels) of the uncompressed buffer.
	 */
	public void setHeight(int value)
	{
		_height = value;
	}
	/**
	 * Set the first plane of the buffer.
	 */
	public void setPlane(VideoPlane value)
	{
		if (value != null)
		{
			planes = new VideoPlane[]{value};
		}
	}
	/**
	 * Set the planes that make up the video buffer.
	 */
	public void setPlanes(VideoPlane[] value)
	{
		planes = value;
	}
	/**
	 * Set the presentation timestamp of the buffer at the time of capture.
	 */
	public void setPresentationTimestamp(long value)
	{
		_presentationTimestamp = value;
	}
	/**
	 * Set the previous buffer in the queue.
	 */
	public void setPreviousBuffer(VideoBuffer value)
	{
		if (value == null)
		{
			this.setPreviousBuffers(null);
		}
		else
		{
			this.setPreviousBuffers(new VideoBuffer[]{value});
		}
	}
	/**
	 * Set the previous buffers in the queue.
	 */
	public void setPreviousBuffers(VideoBuffer[] value)
	{
		_previousBuffers = value;
	}
	/**
	 * Set a boolean indicating whether the buffer should reset the stream by sending a keyframe.
	 */
	public void setResetKeyFrame(boolean value)
	{
		_resetKeyFrame = value;
	}
	/**
	 * Set the rotation (in degrees) of the uncompressed buffer.
	 */
	public void setRotate(int value)
	{
		_rotate = value;
	}
	/**
	 * Set the width (in pixels) of the uncompressed buffer.
	 */
	public void setWidth(int value)
	{
		_width = value;
	}
	/**
	 * Create a new buffer.
	 */
	public VideoBuffer(int width, int height, VideoPlane[] planes)
	{
		this(width, height, planes, VideoFormat.Custom);
	}
	/**
	 * Create a new buffer.
	 */
	public VideoBuffer(int width, int height, VideoPlane plane, VideoFormat format)
	{
		this(width, height, 0, new VideoPlane[]{plane}, format);
	}
	/**
	 * Create a new buffer.
	 */
	public VideoBuffer(int width, int height, int rotate, VideoPlane[] planes)
	{
		this(width, height, rotate, planes, VideoFormat.Custom);
	}
	/**
	 * Create a new buffer.
	 */
	public VideoBuffer(int width, int height, int rotate, VideoPlane plane)
	{
		this(width, height, rotate, plane, VideoFormat.Custom);
	}
	/**
	 * Create a new buffer.
	 */
	public VideoBuffer(int width, int height, VideoPlane[] planes, VideoFormat format)
	{
		this(width, height, 0, planes, format);
	}
	/**
	 * Create a new buffer.
	 */
	public VideoBuffer(int width, int height, VideoPlane plane)
	{
		this(width, height, plane, VideoFormat.Custom);
	}
	/**
	 * Create a new buffer.
	 */
	public VideoBuffer(int width, int height, int rotate, VideoPlane[] planes, VideoFormat format)
	{
		setWidth(width);
		setHeight(height);
		setRotate(rotate);
		this.setPlanes(planes);
		setFormat(format);
		setEncoded(false);
		setPresentationTimestamp(-1);
	}
	/**
	 * Create a new buffer.
	 */
	public VideoBuffer(int width, int height, int rotate, VideoPlane plane, VideoFormat format)
	{
		this(width, height, rotate, new VideoPlane[]{plane}, format);
	}
}
