package fm.websync;

/** Raised before the notify request is sent. */
public class ClientNotifyRequestArgs extends BaseClientRequestEventArgs {
	private NotifyArgs _methodArgs;

	/** The arguments the notify method was called with. */
	public NotifyArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(NotifyArgs value) { _methodArgs = value; }
}
