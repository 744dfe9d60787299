package fm.websync;

/** Raised when the notify request and its callbacks have ended. */
public class ClientNotifyEndArgs extends BaseClientEndEventArgs {
	private NotifyArgs _methodArgs;

	/** The arguments the notify method was called with. */
	public NotifyArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(NotifyArgs value) { _methodArgs = value; }
}
