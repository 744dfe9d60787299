package fm.websync;

import fm.Crypto;
import fm.Holder;

/**
* Represents the data for the <tt>service-failure</tt> event.  This event is raised when a service request does not complete successfully.
*
*/
public class ServiceFailureArgs extends BaseFailureArgs
{
	String __channel;
	byte[] __dataBytes;
	String __dataJson;
	/**
	* Gets the service channel that received the request.
	*/
	public String getChannel()
	{
		return __channel;
	}
	/**
	* Gets the binary data associated with the service request.  If the data are not binary, this method returns <tt>null</tt>.

	*/
	public byte[] getDataBytes() throws Exception
	{
		byte[] bytes = __dataBytes;
		String json = __dataJson;

		if (bytes != null)
		{
			return bytes;
		}
		else if (json != null)
		{
			Holder<byte[]> value = new Holder<byte[]>(bytes);

			boolean tryBase64Decode = fm.Crypto.tryBase64Decode(fm.Serializer.deserializeString(json), value);
			byte[] b = value.getValue();
			b = (tryBase64Decode ? b : null);

			bytes = (__dataBytes = b);
			return bytes;
		}
		else
		{
			return null;
		}
	}

	/**
	* Gets the JSON-formatted data associated with the service request.
	* If the data associated with the request happens to be binary, this method returns a Base-64 string representing the data.  You can use the {@link #getIsBinary() } property to determine if this property will return Base-64 data.
	*/
	public String getDataJson()
	{
		String json = __dataJson;
		byte[] bytes = __dataBytes;

		if (json != null)
		{
			return json;
		}
		else if (bytes != null)
		{
			return (__dataJson = fm.Serializer.serializeString(fm.Crypto.base64Encode(bytes)));
		}
		else
		{
			return null;
		}
	}
	/**
	* Gets whether the data associated with the service request is binary or JSON.
	*/
	public boolean getIsBinary() throws Exception
	{
		byte[] b = getDataBytes();

		return (b != null);
	}

	/**
	* Gets the tag value that was specified when the service request was sent.
	*/
	public String getTag() throws Exception
	{
		return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
	}


}
