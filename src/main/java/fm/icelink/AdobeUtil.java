/*
 * Converts values between Adobe AIR native-extension objects and Java strings, string arrays and
 * byte arrays. Each conversion maps null to null in both directions. The array methods convert
 * element by element through the single-value methods. Byte copies lock the native byte array with
 * acquire, copy through its buffer, then release it.
 */
package fm.icelink;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AdobeUtil
{
	public static String toString(FREObject freObject) throws Exception
	{
		if (freObject == null)
		{
			return null;
		}

		return freObject.getAsString();
	}

	public static FREObject fromString(String val) throws Exception
	{
		if (val == null)
		{
			return null;
		}

		return FREObject.newObject(val);
	}

	public static String[] toStrings(FREArray freArray) throws Exception
	{
		if (freArray == null)
		{
			return null;
		}

		// The native length is a long and is narrowed to int; each element goes through toString,
		// so null elements stay null.
		String[] val = new String[(int)freArray.getLength()];
		for (int i = 0; i < val.length; i++)
		{
			val[i] = toString(freArray.getObjectAt(i));
		}

		return val;
	}

	public static FREArray fromStrings(String[] val) throws Exception
	{
		if (val == null)
		{
			return null;
		}

		FREArray freArray = FREArray.newArray(val.length);
		for (int i = 0; i < val.length; i++)
		{
			freArray.setObjectAt(i, fromString(val[i]));
		}

		return freArray;
	}

	public static byte[] toData(FREObject freObject) throws Exception
	{
		// Offset 0 with count -1 reads the whole byte array.
		return toData(freObject, 0, -1);
	}

	public static byte[] toData(FREObject freObject, int offset, int count) throws Exception
	{
		if (freObject == null)
		{
			return null;
		}

		FREByteArray freByteArray = (FREByteArray)freObject;
		// The buffer from getBytes is only usable between acquire and release, so the copy happens
		// between them.
		freByteArray.acquire();
		ByteBuffer sourceData = freByteArray.getBytes();
		// A count of -1 means the full native length; a 10-byte array yields 10 bytes.
		if (count == -1)
		{
			count = (int)freByteArray.getLength();
		}
		byte[] data = new byte[count];
		((Buffer)sourceData).position(offset);
		// The position was just moved to offset, so bytes offset through offset+count-1 are
		// copied.
		sourceData.get(data, 0, count);
		freByteArray.release();

		return data;
	}

	public static FREObject fromData(byte[] source) throws Exception
	{
		// A null source gets count 0 here, but the overload below returns null before using it.
		return fromData(source, 0, source == null ? 0 : source.length);
	}

	public static FREObject fromData(byte[] source, int offset, int count) throws Exception
	{
		if (source == null)
		{
			return null;
		}

		FREByteArray freByteArray = FREByteArray.newByteArray();
		// The length is set before acquire so the acquired buffer already holds count bytes to
		// write into.
		freByteArray.setProperty("length", FREObject.newObject(count));
		freByteArray.acquire();
		ByteBuffer destData = freByteArray.getBytes();
		// Copies source[offset, offset+count) into the start of the native buffer.
		destData.put(source, offset, count);
		freByteArray.release();

		return freByteArray;
	}

	public static byte[][] toDatas(FREArray freArray) throws Exception
	{
		if (freArray == null)
		{
			return null;
		}

		int length = (int)freArray.getLength();
		byte[][] datas = new byte[length][];

		for (int i = 0; i < length; i++)
		{
			// Each element is cast to a byte array inside toData, so non-byte-array elements fail.
			datas[i] = toData(freArray.getObjectAt(i));
		}

		return datas;
	}

	public static FREArray fromDatas(byte[][] datas) throws Exception
	{
		if (datas == null)
		{
			return null;
		}

		FREArray freArray = FREArray.newArray(datas.length);
		for (int i = 0; i < datas.length; i++)
		{
			freArray.setObjectAt(i, fromData(datas[i]));
		}

		return freArray;
	}
}
