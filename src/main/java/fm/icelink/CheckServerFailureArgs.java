package fm.icelink;

/**
 * Arguments for a server check that failed.
 */
public class CheckServerFailureArgs extends fm.Dynamic
{
	private CheckServerArgs _args;
	private Exception _exception;

	public CheckServerFailureArgs()
	{
	}

	/**
	 * Gets the arguments the check was started with.
	 */
	public CheckServerArgs getArgs() { return _args; }
	void setArgs(CheckServerArgs value) { _args = value; }

	public Exception getException() { return _exception; }
	void setException(Exception value) { _exception = value; }
}
