package fm.websync;

/** Passed when a connect has ended, after its success or failure. */
public class ConnectCompleteArgs extends BaseCompleteArgs {
	private boolean _isReconnect;

	/** Whether the client connected again after its stream failed. */
	public boolean getIsReconnect() { return _isReconnect; }

	public void setIsReconnect(boolean value) { _isReconnect = value; }
}
