package fm.websync;

/** Base of the arguments passed when a request fails; the callback may ask for a retry. */
public abstract class BaseFailureArgs extends BaseOutputArgs {
	private Exception _exception;
	private boolean _retry;

	public Exception getException() { return _exception; }

	public void setException(Exception value) { _exception = value; }

	/** The failure's message. */
	public String getErrorMessage() {
		return (_exception == null) ? null : _exception.getMessage();
	}

	/** Whether the client retries the request after the callback. */
	public boolean getRetry() { return _retry; }

	public void setRetry(boolean value) { _retry = value; }

	protected BaseFailureArgs() {
	}
}
