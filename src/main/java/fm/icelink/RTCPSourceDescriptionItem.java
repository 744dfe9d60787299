package fm.icelink;

import fm.ArrayExtensions;
import fm.ByteCollection;
import fm.Encoding;
import fm.IntegerHolder;

/**
 * Represents an RTCP source description chunk item.
 */
public class RTCPSourceDescriptionItem
{
	private String _text;

	/**
	 * Gets the text.
	 * @return The text.
	 */
    public String getText()
    {
        return _text;
    }
	
    private byte _type;
    /**
	 * Gets the type.
	 * @return The type.
	 */
    public byte getType()
    {
        return _type;
    }
	
    public static byte[] getBytes(RTCPSourceDescriptionItem item) throws Exception {
		if (item == null)
		{
			return new byte[0];
		}

		ByteCollection dataBytes = new ByteCollection();

		// write type
		dataBytes.add(item.getType());

		if (fm.StringExtensions.isNullOrEmpty(item.getText()))
		{
			// write length
			dataBytes.add((byte)0);
		}
		else
		{
			byte[] textBytes = Encoding.getUTF8().getBytes(item.getText());
			if (ArrayExtensions.getLength(textBytes) > 255)
			{
				throw new Exception("Cannot serialize an RTCP SDES chunk item with more than 255 bytes of text.");
			}

			// write length
			dataBytes.add((byte)ArrayExtensions.getLength(textBytes));

			// write text
			dataBytes.addRange(textBytes);
		}

		byte[] dataBytesArr = dataBytes.toArray();
		return dataBytesArr;
    }
	
	/**
	 * Gets the byte representation.
	 * @return The byte representation.
	 */
    public byte[] getBytes() throws Exception {
		return RTCPSourceDescriptionItem.getBytes(this);
    }
	
    public static RTCPSourceDescriptionItem parseBytes(byte[] data, int startIndex, IntegerHolder outStartIndex) {
		if (data == null || ArrayExtensions.getLength(data) - startIndex < 2)
		{
			outStartIndex.setValue(startIndex);
			return null;
		}

		RTCPSourceDescriptionItem item = new RTCPSourceDescriptionItem();

		// parse type
		item.setType(data[startIndex++]);

		// parse text (length is an unsigned byte, up to 255)
		int textLength = data[startIndex++] & 0xFF;
		if (startIndex + textLength > ArrayExtensions.getLength(data))
		{
			outStartIndex.setValue(startIndex);
			return null;
		}
		item.setText(Encoding.getUTF8().getString(data, startIndex, textLength));
		startIndex += textLength;

		outStartIndex.setValue(startIndex);
		return item;
    }

	public void setText(String value)
	{
		_text = value;
	}

	public void setType(byte value)
	{
		_type = value;
	}
}
