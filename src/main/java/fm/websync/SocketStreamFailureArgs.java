package fm.websync;

import fm.Dynamic;

public class SocketStreamFailureArgs extends Dynamic
{
	/**
	 * Gets the exception that caused the failure.
	 */
	private Exception _exception;
	public Exception getException() { return _exception; }
	public void setException(Exception value) { _exception = value; }
}
