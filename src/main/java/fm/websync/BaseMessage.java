package fm.websync;

import fm.Holder;
import fm.NullableDate;

/**
 * Base of the messages that travel between client and server: success, error, timestamp and
 * data. Data are JSON; binary data travel as a JSON string of Base64.
 */
public abstract class BaseMessage extends Extensible {
	String __dataJson;
	byte[] __dataBytes;
	private boolean _successful;
	private String _error;
	private NullableDate _timestamp = new NullableDate();
	private boolean _validate = true;

	public boolean getSuccessful() { return _successful; }

	public void setSuccessful(boolean value) { _successful = value; }

	public String getError() { return _error; }

	public void setError(String value) { _error = value; }

	public NullableDate getTimestamp() { return _timestamp; }

	public void setTimestamp(NullableDate value) { _timestamp = (value == null) ? new NullableDate() : value; }

	/** Whether data set on this message are checked to be JSON. */
	public boolean getValidate() { return _validate; }

	public void setValidate(boolean value) { _validate = value; }

	public String getDataJson() {
		if (__dataJson == null && __dataBytes != null) {
			__dataJson = fm.Serializer.serializeString(Crypto.base64Encode(__dataBytes));
		}
		return __dataJson;
	}

	public void setDataJson(String value) throws Exception {
		if (_validate && value != null && !fm.Serializer.isValidJson(value)) {
			throw new Exception("The value is not valid JSON.");
		}
		__dataJson = value;
		__dataBytes = null;
		super.setIsDirty(true);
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

	public void setDataBytes(byte[] value) {
		__dataBytes = value;
		__dataJson = null;
		super.setIsDirty(true);
	}

	public boolean getIsBinary() {
		return getDataBytes() != null;
	}

	/** Keeps a copy of the extensions, so that later changes to the message leave the source alone. */
	@Override
	public void setExtensions(Extensions value) {
		super.setExtensions(value == null ? null : value.duplicate());
	}

	protected BaseMessage() {
	}
}
