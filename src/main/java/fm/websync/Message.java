package fm.websync;

import fm.Encoding;
import fm.NullableBoolean;
import fm.NullableGuid;
import fm.NullableInteger;

/**
 * A Bayeux message between client and server. Its Bayeux channel says what it is: a meta
 * channel ("/meta/handshake", "/meta/connect", "/meta/bind", ...) for the client's requests
 * and the server's replies, a service channel ("/service/...") for a service request, any
 * other channel for a publication. Values Bayeux has no field for travel in the extensions.
 */
public class Message extends BaseMessage {
	private static final String SessionIdExtension = "fm.sessionId";
	private static final String LastClientIdExtension = "fm.lastClientId";
	private static final String LastSessionIdExtension = "fm.lastSessionId";
	private static final String ServerTimeoutExtension = "fm.timeout";
	private static final String AcknowledgementExtension = "fm.ack";
	private static final String DisableBinaryExtension = "fm.dbin";
	private static final String NotifyExtension = "fm.notify";
	private static final String TagExtension = "fm.tag";
	private static final String ServerActionsExtension = "fm.serverActions";

	private String _bayeuxChannel;
	private String _id;
	private NullableGuid _clientId = new NullableGuid();
	private String[] _channels;
	private Record[] _records;
	private Advice _advice;
	private NullableConnectionType _connectionType = new NullableConnectionType();
	private ConnectionType[] _supportedConnectionTypes;
	private String _version;
	private String _minimumVersion;

	public Message() {
	}

	public Message(String bayeuxChannel) {
		_bayeuxChannel = bayeuxChannel;
	}

	public static Message fromJson(String json) throws Exception {
		return Serializer.deserializeMessage(json);
	}

	public static Message[] fromJsonMultiple(String json) throws Exception {
		return Serializer.deserializeMessageArray(json);
	}

	public String toJson() {
		return Serializer.serializeMessage(this);
	}

	public static String toJsonMultiple(Message[] messages) {
		return Serializer.serializeMessageArray(messages);
	}

	/** Messages in binary form: the UTF-8 bytes of their JSON array. */
	public static Message[] fromBinaryMultiple(byte[] bytes) throws Exception {
		return fromJsonMultiple(Encoding.getUTF8().getString(bytes, 0, bytes.length));
	}

	public static byte[] toBinaryMultiple(Message[] messages) {
		return Encoding.getUTF8().getBytes(toJsonMultiple(messages));
	}

	public String getBayeuxChannel() { return _bayeuxChannel; }

	public void setBayeuxChannel(String value) { _bayeuxChannel = value; }

	/** The kind of message, from its Bayeux channel. */
	public MessageType getType() {
		return MetaChannels.getMessageType(_bayeuxChannel);
	}

	/** Whether this is the handshake that connects a client. */
	public boolean isConnect() {
		return getType() == MessageType.Connect;
	}

	/** The channel of a publication or service request (without the service prefix); null for meta messages. */
	public String getChannel() {
		if (_bayeuxChannel == null || MetaChannels.isMetaChannel(_bayeuxChannel)) {
			return null;
		}
		return MetaChannels.convertChannelFromServiced(_bayeuxChannel);
	}

	/** The channels of a subscribe or unsubscribe message (the Bayeux "subscription"). */
	public String[] getChannels() { return _channels; }

	public void setChannels(String[] value) { _channels = value; }

	public String getId() { return _id; }

	public void setId(String value) { _id = value; }

	public NullableGuid getClientId() { return _clientId; }

	public void setClientId(NullableGuid value) { _clientId = (value == null) ? new NullableGuid() : value; }

	/** The records of a bind or unbind message (the "binding"). */
	public Record[] getRecords() { return _records; }

	public void setRecords(Record[] value) { _records = value; }

	public Advice getAdvice() { return _advice; }

	public void setAdvice(Advice value) { _advice = value; }

	public NullableConnectionType getConnectionType() { return _connectionType; }

	public void setConnectionType(NullableConnectionType value) { _connectionType = (value == null) ? new NullableConnectionType() : value; }

	public ConnectionType[] getSupportedConnectionTypes() { return _supportedConnectionTypes; }

	public void setSupportedConnectionTypes(ConnectionType[] value) { _supportedConnectionTypes = value; }

	public String getVersion() { return _version; }

	public void setVersion(String value) { _version = value; }

	public String getMinimumVersion() { return _minimumVersion; }

	public void setMinimumVersion(String value) { _minimumVersion = value; }

	/** The ID of the session the server opened for the client. */
	public NullableGuid getSessionId() {
		return fm.Serializer.deserializeGuid(getExtensionValueJson(SessionIdExtension));
	}

	public void setSessionId(NullableGuid value) throws Exception {
		setExtensionValueJson(SessionIdExtension, serializeGuidOrNull(value), false);
	}

	/** The client ID of an earlier session the client asks to resume. */
	public NullableGuid getLastClientId() {
		return fm.Serializer.deserializeGuid(getExtensionValueJson(LastClientIdExtension));
	}

	public void setLastClientId(NullableGuid value) throws Exception {
		setExtensionValueJson(LastClientIdExtension, serializeGuidOrNull(value), false);
	}

	public NullableGuid getLastSessionId() {
		return fm.Serializer.deserializeGuid(getExtensionValueJson(LastSessionIdExtension));
	}

	public void setLastSessionId(NullableGuid value) throws Exception {
		setExtensionValueJson(LastSessionIdExtension, serializeGuidOrNull(value), false);
	}

	/** Milliseconds the server holds a stream request open when it has nothing to deliver. */
	public NullableInteger getServerTimeout() {
		return fm.Serializer.deserializeInteger(getExtensionValueJson(ServerTimeoutExtension));
	}

	/** Whether the client received the messages of its last stream request. */
	public void setAcknowledgement(NullableBoolean value) throws Exception {
		setExtensionValueJson(AcknowledgementExtension, (value == null || !value.getHasValue()) ? null : fm.Serializer.serializeBoolean(value), false);
	}

	/** Whether the client asks for no binary content. */
	public void setDisableBinary(NullableBoolean value) throws Exception {
		setExtensionValueJson(DisableBinaryExtension, (value == null || !value.getHasValue()) ? null : fm.Serializer.serializeBoolean(value), false);
	}

	/** The client a notification is sent to. */
	public NullableGuid getNotifyClientId() {
		return fm.Serializer.deserializeGuid(getExtensionValueJson(NotifyExtension));
	}

	public void setNotifyClientId(NullableGuid value) throws Exception {
		setExtensionValueJson(NotifyExtension, serializeGuidOrNull(value), false);
	}

	/** The tag of a subscribe, unsubscribe or notify message. */
	public String getTag() {
		return fm.Serializer.deserializeString(getExtensionValueJson(TagExtension));
	}

	/** Actions (bind, subscribe and their reverse) the server took on the client, sent with a reply. */
	public Message[] getServerActions() throws Exception {
		String json = getExtensionValueJson(ServerActionsExtension);
		return (json == null) ? null : Message.fromJsonMultiple(json);
	}

	private static String serializeGuidOrNull(NullableGuid value) {
		return (value == null || !value.getHasValue()) ? null : fm.Serializer.serializeGuid(value);
	}
}
