package fm.websync;

import fm.Holder;

/**
 * Base of the arguments passed with data that arrived for the client; the data are JSON, or
 * binary (sent as a JSON string of Base64).
 */
public abstract class BaseReceiveArgs extends BaseSuccessArgs {
	private String __dataJson;
	private byte[] __dataBytes;
	private ConnectionType _connectionType;
	private int _reconnectAfter;

	protected BaseReceiveArgs(String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter) {
		__dataJson = dataJson;
		__dataBytes = dataBytes;
		_connectionType = connectionType;
		_reconnectAfter = reconnectAfter;
	}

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

	/** The tag the data were sent with. */
	public String getTag() {
		return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
	}

	/** How the client is connected. */
	public ConnectionType getConnectionType() { return _connectionType; }

	/** Milliseconds the client waits before its next stream request; a callback may change it. */
	public int getReconnectAfter() { return _reconnectAfter; }

	public void setReconnectAfter(int value) { _reconnectAfter = value; }
}
