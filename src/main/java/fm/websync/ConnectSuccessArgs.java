package fm.websync;

/** Passed when a connect succeeded. */
public class ConnectSuccessArgs extends BaseSuccessArgs {
	private boolean _isReconnect;
	private ConnectionType _connectionType;

	/** How the client keeps its stream open. */
	public ConnectionType getConnectionType() { return _connectionType; }

	public void setConnectionType(ConnectionType value) { _connectionType = value; }

	/** Whether the client connected again after its stream failed. */
	public boolean getIsReconnect() { return _isReconnect; }

	public void setIsReconnect(boolean value) { _isReconnect = value; }
}
