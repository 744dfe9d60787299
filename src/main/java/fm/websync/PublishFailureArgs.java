package fm.websync;

import fm.Holder;

/** Passed when a publication failed. */
public class PublishFailureArgs extends BaseFailureArgs {
	String __channel;
	String __dataJson;
	byte[] __dataBytes;

	/** The channel the publication was for. */
	public String getChannel() {
		return __channel;
	}

	/** The data, as JSON; binary data read as a JSON string of Base64. */
	public String getDataJson() {
		if (__dataJson == null && __dataBytes != null) {
			__dataJson = fm.Serializer.serializeString(Crypto.base64Encode(__dataBytes));
		}
		return __dataJson;
	}

	/** The data as bytes when they are binary, else null. */
	public byte[] getDataBytes() {
		if (__dataBytes == null && __dataJson != null) {
			Holder<byte[]> value = new Holder<byte[]>(null);
			if (Crypto.tryBase64Decode(fm.Serializer.deserializeString(__dataJson), value)) {
				__dataBytes = value.getValue();
			}
		}
		return __dataBytes;
	}

	public boolean getIsBinary() {
		return getDataBytes() != null;
	}

	/** The tag sent with the request. */
	public String getTag() {
		return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
	}
}
