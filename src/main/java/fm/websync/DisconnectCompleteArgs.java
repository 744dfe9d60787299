package fm.websync;

/** Passed when the client has disconnected; the exception says why the disconnect failed, if it did. */
public class DisconnectCompleteArgs extends BaseCompleteArgs {
	private Exception _exception;

	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }
}
