/*
 * Carries one server operation to the event handler: the client, the event type and protocol, the
 * cancellation choice and the details of that operation. The server reuses one instance for an
 * operation's before and after events, overwriting the type and protocol and replacing the detail
 * object, so whatever a handler sets in the before event is still there in the after event.
 */
package fm.icelink;

/**
 * Arguments for an event of a STUN/TURN server: which client, which operation and its details.
 * A handler of a "before" event may cancel the operation; the client then gets the error code
 * in CancelledError (403 Forbidden unless set).
 */
public class ServerEventArgs extends fm.Dynamic
{
	private Server _server;
	private TransportAddress _clientAddress;
	private EventType _eventType;
	private ProtocolType _protocol;
	private boolean _cancel;
	/**
	 * Sent when a before event cancels an operation; only 401 and 438 replies also get a realm and
	 * nonce.
	 */
	private int _cancelledError = 403;
	/**
	 * The server fills only the detail matching the operation; the rest stay null.
	 */
	private AllocateInfo _allocateInfo;
	private RefreshInfo _refreshInfo;
	private CreatePermissionInfo _createPermissionInfo;
	private ConnectInfo _connectInfo;
	private ConnectionBindInfo _connectionBindInfo;
	private SendInfo _sendInfo;
	private ReceiveInfo _receiveInfo;

	public ServerEventArgs(Server server, TransportAddress clientAddress)
	{
		_server = server;
		_clientAddress = clientAddress;
	}

	public Server getServer() { return _server; }
	public TransportAddress getClientAddress() { return _clientAddress; }
	public EventType getEventType() { return _eventType; }
	/**
	 * Package-private, because only the server stamps these before each raise.
	 */
	void setEventType(EventType value) { _eventType = value; }
	public ProtocolType getProtocol() { return _protocol; }
	void setProtocol(ProtocolType value) { _protocol = value; }
	/**
	 * Read only after before events; setting it during an after event changes nothing.
	 */
	public boolean getCancel() { return _cancel; }
	public void setCancel(boolean value) { _cancel = value; }
	public int getCancelledError() { return _cancelledError; }
	public void setCancelledError(int value) { _cancelledError = value; }
	public AllocateInfo getAllocateInfo() { return _allocateInfo; }
	void setAllocateInfo(AllocateInfo value) { _allocateInfo = value; }
	public RefreshInfo getRefreshInfo() { return _refreshInfo; }
	void setRefreshInfo(RefreshInfo value) { _refreshInfo = value; }
	public CreatePermissionInfo getCreatePermissionInfo() { return _createPermissionInfo; }
	void setCreatePermissionInfo(CreatePermissionInfo value) { _createPermissionInfo = value; }
	public ConnectInfo getConnectInfo() { return _connectInfo; }
	void setConnectInfo(ConnectInfo value) { _connectInfo = value; }
	public ConnectionBindInfo getConnectionBindInfo() { return _connectionBindInfo; }
	void setConnectionBindInfo(ConnectionBindInfo value) { _connectionBindInfo = value; }
	public SendInfo getSendInfo() { return _sendInfo; }
	void setSendInfo(SendInfo value) { _sendInfo = value; }
	public ReceiveInfo getReceiveInfo() { return _receiveInfo; }
	void setReceiveInfo(ReceiveInfo value) { _receiveInfo = value; }
}
