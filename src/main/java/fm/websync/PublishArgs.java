/*
 * Holds a publish: a channel that may not be null, data kept either as JSON or as bytes, an
 * optional tag carried in the "fm.tag" extension, and success, failure and complete callbacks.
 * Setting one data form clears the other; the getters then derive the missing form on first read
 * and cache it, so bytes read back as a JSON string of Base64, and a JSON string holding Base64
 * reads back as bytes.
 */
package fm.websync;

import fm.Holder;
import fm.SingleAction;

/** Data to publish on a channel, to every client subscribed to it. */
public class PublishArgs extends BaseInputArgs {
	String __channel;
	String __dataJson;
	byte[] __dataBytes;

	/** The channel to publish on. */
	public String getChannel() {
		return __channel;
	}

	/** The data, as JSON; binary data read as a JSON string of Base64. */
	public String getDataJson() {
		// Caches the encoded form, e.g. setting bytes and then calling getDataJson twice encodes
		// only once.
		if (__dataJson == null && __dataBytes != null) {
			__dataJson = fm.Serializer.serializeString(Crypto.base64Encode(__dataBytes));
		}
		return __dataJson;
	}

	/** The data as bytes when they are binary, else null. */
	public byte[] getDataBytes() {
		if (__dataBytes == null && __dataJson != null) {
			Holder<byte[]> value = new Holder<byte[]>(null);
			// When the JSON does not decode as Base64, the bytes stay null, so getIsBinary returns
			// false.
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

	public void setChannel(String value) throws Exception {
		if (value == null) {
			throw new Exception("channel cannot be null.");
		}
		__channel = value;
	}

	public void setDataJson(String value) throws Exception {
		if (value != null && !fm.Serializer.isValidJson(value)) {
			throw new Exception("dataJson is not valid JSON.");
		}
		// Clearing the bytes keeps the two forms from disagreeing after the data changes.
		__dataJson = value;
		__dataBytes = null;
	}

	public void setDataBytes(byte[] value) {
		__dataBytes = value;
		__dataJson = null;
	}

	public void setTag(String value) throws Exception {
		super.setExtensionValueJson("fm.tag", fm.Serializer.serializeString(value), false);
	}

	private SingleAction<PublishSuccessArgs> _onSuccess;
	private SingleAction<PublishFailureArgs> _onFailure;
	private SingleAction<PublishCompleteArgs> _onComplete;

	public SingleAction<PublishSuccessArgs> getOnSuccess() { return _onSuccess; }

	public void setOnSuccess(SingleAction<PublishSuccessArgs> value) { _onSuccess = value; }

	public SingleAction<PublishFailureArgs> getOnFailure() { return _onFailure; }

	public void setOnFailure(SingleAction<PublishFailureArgs> value) { _onFailure = value; }

	public SingleAction<PublishCompleteArgs> getOnComplete() { return _onComplete; }

	public void setOnComplete(SingleAction<PublishCompleteArgs> value) { _onComplete = value; }

	public PublishArgs(String channel, String dataJson) throws Exception {
		this(channel, dataJson, null);
	}

	public PublishArgs(String channel, String dataJson, String tag) throws Exception {
		setChannel(channel);
		setDataJson(dataJson);
		// Only a non-null tag is written to the extensions.
		if (tag != null) {
			setTag(tag);
		}
	}

	public PublishArgs(String channel, byte[] dataBytes) throws Exception {
		this(channel, dataBytes, null);
	}

	public PublishArgs(String channel, byte[] dataBytes, String tag) throws Exception {
		setChannel(channel);
		setDataBytes(dataBytes);
		if (tag != null) {
			setTag(tag);
		}
	}
}
