package fm.websync;

/** Passed when a connect failed. */
public class ConnectFailureArgs extends BaseFailureArgs {
	private boolean _isReconnect;

	/** Whether the client connected again after its stream failed. */
	public boolean getIsReconnect() { return _isReconnect; }

	public void setIsReconnect(boolean value) { _isReconnect = value; }
}
