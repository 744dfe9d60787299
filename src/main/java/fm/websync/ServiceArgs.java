/*
 * Holds one service request: a channel, a payload kept either as JSON text or as raw bytes, an
 * optional tag stored in the "fm.tag" extension, and success, failure and complete callbacks. The
 * two payload forms are converted lazily. Whichever getter is asked for the missing form builds it
 * from the other and caches it. Each data setter clears the other form, so the cached pair always
 * comes from the last value set.
 */
package fm.websync;

import fm.Holder;
import fm.SingleAction;

/** Data to send to the server on a channel, for the server alone to handle (nothing is published). */
public class ServiceArgs extends BaseInputArgs {
	String __channel;
	String __dataJson;
	byte[] __dataBytes;

	/** The channel of the service request. */
	public String getChannel() {
		return __channel;
	}

	/** The data, as JSON; binary data read as a JSON string of Base64. */
	public String getDataJson() {
		// The JSON form is built once from the bytes: Base64-encode, then serialize as a JSON
		// string. For example, bytes {1,2,3} give AQID, stored as the quoted JSON string "AQID".
		if (__dataJson == null && __dataBytes != null) {
			__dataJson = fm.Serializer.serializeString(Crypto.base64Encode(__dataBytes));
		}
		return __dataJson;
	}

	/** The data as bytes when they are binary, else null. */
	public byte[] getDataBytes() {
		// Bytes are cached only when the deserialized string passes tryBase64Decode. Otherwise
		// null is returned and the decode is tried again on every call.
		if (__dataBytes == null && __dataJson != null) {
			Holder<byte[]> value = new Holder<byte[]>(null);
			if (Crypto.tryBase64Decode(fm.Serializer.deserializeString(__dataJson), value)) {
				__dataBytes = value.getValue();
			}
		}
		return __dataBytes;
	}

	/**
	 * This counts as binary whenever the payload can be read as bytes, so JSON holding a Base64
	 * string also reports true.
	 */
	public boolean getIsBinary() {
		return getDataBytes() != null;
	}

	/** The tag sent with the request. */
	public String getTag() {
		// The tag is kept as JSON in the extension, so it is deserialized on every read.
		return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
	}

	public void setChannel(String value) throws Exception {
		// Only null is rejected; an empty channel string is accepted.
		if (value == null) {
			throw new Exception("channel cannot be null.");
		}
		__channel = value;
	}

	public void setDataJson(String value) throws Exception {
		// Null data is allowed; non-null text must pass isValidJson. The bytes are cleared so
		// getDataBytes rebuilds them from the new JSON.
		if (value != null && !fm.Serializer.isValidJson(value)) {
			throw new Exception("dataJson is not valid JSON.");
		}
		__dataJson = value;
		__dataBytes = null;
	}

	/**
	 * No validation is done here. Clearing the JSON makes getDataJson re-encode these bytes.
	 */
	public void setDataBytes(byte[] value) {
		__dataBytes = value;
		__dataJson = null;
	}

	public void setTag(String value) throws Exception {
		super.setExtensionValueJson("fm.tag", fm.Serializer.serializeString(value), false);
	}

	private SingleAction<ServiceSuccessArgs> _onSuccess;
	private SingleAction<ServiceFailureArgs> _onFailure;
	private SingleAction<ServiceCompleteArgs> _onComplete;

	public SingleAction<ServiceSuccessArgs> getOnSuccess() { return _onSuccess; }

	public void setOnSuccess(SingleAction<ServiceSuccessArgs> value) { _onSuccess = value; }

	public SingleAction<ServiceFailureArgs> getOnFailure() { return _onFailure; }

	public void setOnFailure(SingleAction<ServiceFailureArgs> value) { _onFailure = value; }

	public SingleAction<ServiceCompleteArgs> getOnComplete() { return _onComplete; }

	public void setOnComplete(SingleAction<ServiceCompleteArgs> value) { _onComplete = value; }

	public ServiceArgs(String channel, String dataJson) throws Exception {
		this(channel, dataJson, null);
	}

	/**
	 * The channel is checked before the data, so a null channel throws before any JSON validation.
	 * The extension is written only when a tag is given.
	 */
	public ServiceArgs(String channel, String dataJson, String tag) throws Exception {
		setChannel(channel);
		setDataJson(dataJson);
		if (tag != null) {
			setTag(tag);
		}
	}

	public ServiceArgs(String channel, byte[] dataBytes) throws Exception {
		this(channel, dataBytes, null);
	}

	/**
	 * setDataBytes cannot throw, so only a null channel or a failing setTag raises here.
	 */
	public ServiceArgs(String channel, byte[] dataBytes, String tag) throws Exception {
		setChannel(channel);
		setDataBytes(dataBytes);
		if (tag != null) {
			setTag(tag);
		}
	}
}
