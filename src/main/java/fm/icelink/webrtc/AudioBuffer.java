package fm.icelink.webrtc;

import fm.Dynamic;

import java.util.HashMap;

/**
 * Represents a buffer of audio data.
 */
public class AudioBuffer extends Dynamic
{
	private AudioBuffer[] _previousBuffers;
	/**
	 * Gets or sets a set of previous audio buffers.
	 */
	public AudioBuffer[] getPreviousBuffers()
	{
		return _previousBuffers;
	}
	public void setPreviousBuffers(AudioBuffer[] value)
	{
		_previousBuffers = value;
	}
	
	/**
	 * Gets the first of the previous audio buffers, or null if there are none.
	 */
	public AudioBuffer getPreviousBuffer()
	{
		if (this.getPreviousBuffers() != null && fm.ArrayExtensions.getLength(this.getPreviousBuffers()) != 0)
		{
			return this.getPreviousBuffers()[0];
		}
		return null;
	}
	/**
	 * Sets a single previous audio buffer, or clears the previous buffers when null.
	 */
	public void setPreviousBuffer(AudioBuffer value)
	{
		if (value == null)
		{
			this.setPreviousBuffers(null);
		}
		else
		{
			this.setPreviousBuffers(new AudioBuffer[] { value });
		}
	}
	
	private byte[] _data;
	/**
	 * Gets or sets the data.
	 */
	public byte[] getData()
	{
		return _data;
	}
	public void setData(byte[] value)
	{
		_data = value;
	}
	
	private int _index;
	/**
	 * Gets or sets the index.
	 */
	public int getIndex()
	{
		return _index;
	}
	public void setIndex(int value)
	{
		_index = value;
	}
	
	private boolean _encoded;
	/**
	 * Gets or sets whether the buffer is encoded.
	 */
	public boolean getEncoded()
	{
		return _encoded;
	}
	public void setEncoded(boolean value)
	{
		_encoded = value;
	}
	
	private long _presentationTimestamp;
	/**
	 * Gets or sets the presentation timestamp.
	 */
	public long getPresentationTimestamp()
	{
		return _presentationTimestamp;
	}
	public void setPresentationTimestamp(long value)
	{
		_presentationTimestamp = value;
	}
	
	private int _length;
	/**
	 * Gets or sets the length.
	 */
	public int getLength()
	{
		return _length;
	}
	public void setLength(int value)
	{
		_length = value;
	}
	
	private boolean _resetTimestamp;
	/**
	 * Gets or sets whether the timestamp should be reset.
	 */
	public boolean getResetTimestamp()
	{
		return _resetTimestamp;
	}
	public void setResetTimestamp(boolean value)
	{
		_resetTimestamp = value;
	}
	
	private HashMap<String, byte[][]> __encodedData = new HashMap<String, byte[][]>();
	
	/**
	 * Creates a new instance of the AudioBuffer class.
	 */
	public AudioBuffer(byte[] data, int index, int length)
	{
		super();
		this.setData(data);
		this.setIndex(index);
		this.setLength(length);
		this.setEncoded(false);
		this.setResetTimestamp(false);
		this.setPresentationTimestamp(-1);
	}
	/**
	 * Creates a new instance of the AudioBuffer class.
	 */
	public AudioBuffer(byte[] data)
	{
		this(data, 0, fm.ArrayExtensions.getLength(data));
	}
	
	public static void binaryFromFloats(float[] manySource, int sourceIndex, int sourceLength, byte[] targetBytes, int targetIndex)
	{
		for (int i = sourceIndex; i < sourceIndex + sourceLength; i++)
		{
			SoundUtility.writePcmFloat(manySource[i], targetBytes, targetIndex);
			targetIndex += 4;
		}
	}
	/**
	 * Copies a buffer of floats into a buffer of bytes, one float exactly converting to one set of
	 * 4 bytes.
	 */
	public static byte[] binaryFromFloats(float[] data, int index, int length)
	{
		byte[] result = new byte[length * 4];
		binaryFromFloats(data, index, length, result, 0);
		return result;
	}
	/**
	 * Copies a buffer of floats into a buffer of bytes, one float exactly converting to one set of
	 * 4 bytes.
	 */
	public static byte[] binaryFromFloats(float[] data)
	{
		return binaryFromFloats(data, 0, fm.ArrayExtensions.getLength(data));
	}
	
	public static void binaryFromShorts(short[] manySource, int sourceIndex, int sourceLength, byte[] targetBytes, int targetIndex)
	{
		for (int i = sourceIndex; i < sourceIndex + sourceLength; i++)
		{
			SoundUtility.writePcmShort(manySource[i], targetBytes, targetIndex);
			targetIndex += 2;
		}
	}
	/**
	 * Copies a buffer of shorts into a buffer of bytes, one short exactly converting to one set of
	 * 2 bytes.
	 */
	public static byte[] binaryFromShorts(short[] data, int index, int length)
	{
		byte[] result = new byte[length * 2];
		binaryFromShorts(data, index, length, result, 0);
		return result;
	}
	/**
	 * Copies a buffer of shorts into a buffer of bytes, one short exactly converting to one set of
	 * 2 bytes.
	 */
	public static byte[] binaryFromShorts(short[] data)
	{
		return binaryFromShorts(data, 0, fm.ArrayExtensions.getLength(data));
	}
	
	/**
	 * Creates a clone of the AudioBuffer, but with a new range of data.
	 */
	public AudioBuffer clone(int index, int length)
	{
		return this.clone(this.getData(), index, length);
	}
	/**
	 * Creates a clone of the AudioBuffer.
	 */
	public AudioBuffer clone()
	{
		return this.clone(this.getData(), this.getIndex(), this.getLength());
	}
	/**
	 * Creates a clone of the AudioBuffer, but with new data and a new range of data.
	 */
	public AudioBuffer clone(byte[] data, int index, int length)
	{
		AudioBuffer buffer = new AudioBuffer(data, index, length);
		buffer.setEncoded(this.getEncoded());
		buffer.setPresentationTimestamp(this.getPresentationTimestamp());
		buffer.setResetTimestamp(this.getResetTimestamp());
		buffer.setPreviousBuffers(this.getPreviousBuffers());
		return buffer;
	}
	
	/**
	 * Converts mono audio to stereo.
	 */
	public boolean convertMonoToStereo()
	{
		byte[] monoBytes = this.getData();
		int index = this.getIndex();
		int length = this.getLength();
		byte[] stereoBytes = new byte[this.getLength() * 2];
		int totalLength = fm.ArrayExtensions.getLength(stereoBytes);
		
		if(length % 2 == 0)
		{
			int newByteIndex = 0;
			
			for(int byteIndex = index; byteIndex < index + length; byteIndex += 2)
			{
				short shortValue = SoundUtility.readPcmShort(monoBytes, byteIndex);
				SoundUtility.writePcmShort(shortValue, stereoBytes, newByteIndex);
				newByteIndex += 2;
				SoundUtility.writePcmShort(shortValue, stereoBytes, newByteIndex);
				newByteIndex += 2;
			}
			this.setData(stereoBytes);
			this.setIndex(0);
			this.setLength(totalLength);
			
			return true;
		}
		
		return false;
	}
	/**
	 * Converts stereo audio to mono.
	 */
	public boolean convertStereoToMono()
	{
		byte[] stereoBytes = this.getData();
		int index = this.getIndex();
		int length = this.getLength();
		byte[] monoBytes = this.getData();
		int newByteIndex = this.getIndex();
		int monoLength = this.getLength() / 2;
		
		if(length % 4 == 0)
		{
			for(int byteIndex = index; byteIndex < index + length; byteIndex += 4)
			{
				short left = SoundUtility.readPcmShort(stereoBytes, byteIndex);
				short right = SoundUtility.readPcmShort(stereoBytes, byteIndex + 2);
				short mono = (short) ((left + right) / 2);
				SoundUtility.writePcmShort(mono, monoBytes, newByteIndex);
				newByteIndex += 2;
			}
			this.setLength(monoLength);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Encodes the audio buffer.
	 */
	public byte[][] encode(AudioCodec codec) throws Exception
	{
		boolean encodedDataExists;
		byte[][] encodedData = null;
		
		fm.Holder<byte[][]> encodedDataHolder = new fm.Holder<byte[][]>(encodedData);
		encodedDataExists = fm.HashMapExtensions.tryGetValue(this.__encodedData, codec.getKey(), encodedDataHolder);
		encodedData = encodedDataHolder.getValue();
		if(!encodedDataExists)
		{
			encodedData = codec.encodeInternal(this);
			
			if(encodedData != null)
			{
				fm.HashMapExtensions.getItem(this.__encodedData).put(codec.getKey(), encodedData);
			}
		}
		
		return encodedData;
	}
	
	public static float[] floatsFromBinary(byte[] sourceBytes, int sourceIndex, int sourceLength)
	{
		float[] targetFloats = new float[sourceLength / 4];
		floatsFromBinary(sourceBytes, sourceIndex, sourceLength, targetFloats, 0);
		return targetFloats;
	}
	/**
	 * Copies a buffer of bytes into a buffer of floats, one set of four bytes converting to one float.
	 */
	public static float[] floatsFromBinary(byte[] data)
	{
		return floatsFromBinary(data, 0, fm.ArrayExtensions.getLength(data));
	}
	public static void floatsFromBinary(byte[] sourceBytes, int sourceIndex, int sourceLength, float[] targetFloats, int targetIndex)
	{
		for (int i = sourceIndex; i < sourceIndex + sourceLength; i += 4)
		{
			float floatAt = SoundUtility.readPcmFloat(sourceBytes, i);
			targetFloats[targetIndex] = floatAt;
			targetIndex += 1;
		}
	}
	public static float[] floatsFromShorts(short[] manySource, int sourceIndex, int sourceLength)
	{
		float[] targetFloats = new float[sourceLength];
		floatsFromShorts(manySource, sourceIndex, sourceLength, targetFloats, 0);
		return targetFloats;
	}
	public static void floatsFromShorts(short[] manySource, int sourceIndex, int sourceLength, float[] targetFloats, int targetIndex)
	{
		for (int i = sourceIndex; i < sourceIndex + sourceLength; i++)
		{
			targetFloats[targetIndex] = floatFromShort(manySource[i]);
			targetIndex += 1;
		}
	}
	/**
	 * Copies the buffer of shorts into a buffer of floats, one short converting to one float.
	 */
	public static float[] floatsFromShorts(short[] data)
	{
		return floatsFromShorts(data, 0, fm.ArrayExtensions.getLength(data));
	}
	
	byte[][] getEncodedData(String codecKey)
	{
		boolean encodedDataExists;
		byte[][] encodedData = null;
		fm.Holder<byte[][]> encodedDataHolder = new fm.Holder<byte[][]>(encodedData);
		encodedDataExists = fm.HashMapExtensions.tryGetValue(this.__encodedData, codecKey, encodedDataHolder);
		encodedData = encodedDataHolder.getValue();
		
		return encodedDataExists ? encodedData : null;
	}
	
	/**
	 * Mutes the audio buffer.
	 */
	public void mute()
	{
		fm.BitAssistant.set(this.getData(), this.getIndex(), this.getLength(), 0);
	}
	
	public static short[] shortsFromBinary(byte[] data)
	{
		return shortsFromBinary(data, 0, fm.ArrayExtensions.getLength(data));
	}
	public static void shortsFromBinary(byte[] sourceBytes, int sourceIndex, int sourceLength, short[] targetShorts, int targetIndex)
	{
		for(int i = sourceIndex; i < sourceIndex + sourceLength; i += 2)
		{
			short shortAt = SoundUtility.readPcmShort(sourceBytes, i);
			targetShorts[targetIndex] = shortAt;
			targetIndex++;
		}
	}
	/**
	 * Copies a buffer of bytes into a buffer of shorts, one set of two bytes converting to one short.
	 */
	public static short[] shortsFromBinary(byte[] data, int index, int length)
	{
		short[] result = new short[length / 2];
		shortsFromBinary(data, index, length, result, 0);
		return result;
	}
	public static short[] shortsFromFloats(float[] manySource, int sourceIndex, int sourceLength)
	{
		short[] targetShorts = new short[sourceLength];
		shortsFromFloats(manySource, sourceIndex, sourceLength, targetShorts, 0);
		return targetShorts;
	}
	/**
	 * Copies a buffer of floats into a buffer of shorts, one float converting to one short.
	 */
	public static short[] shortsFromFloats(float[] data)
	{
		return shortsFromFloats(data, 0, fm.ArrayExtensions.getLength(data));
	}
	public static void shortsFromFloats(float[] manySource, int sourceIndex, int sourceLength, short[] targetShorts, int targetIndex)
	{
		for (int i = sourceIndex; i < sourceIndex + sourceLength; i++)
		{
			targetShorts[targetIndex] = shortFromFloat(manySource[i]);
			targetIndex++;
		}
	}
	
	public static float floatFromShort(short source)
	{
		float floatSource = ((float) source / 32768.0f);
		if (floatSource > 1.0f) floatSource = 1.0f;
		if (floatSource < -1.0f) floatSource = -1.0f;
		return floatSource;
	}
	public static short shortFromFloat(float source)
	{
		float floatValue = source * 32768.0f;
		if (floatValue > 32767) floatValue = 32767;
		if (floatValue < -32768) floatValue = -32768;
		short shortValue = (short)floatValue;
		return shortValue;
	}
}
