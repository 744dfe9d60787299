package fm.websync;

/** Raised when the response to the notify request has arrived. */
public class ClientNotifyResponseArgs extends BaseClientResponseEventArgs {
	private NotifyArgs _methodArgs;

	/** The arguments the notify method was called with. */
	public NotifyArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(NotifyArgs value) { _methodArgs = value; }
}
