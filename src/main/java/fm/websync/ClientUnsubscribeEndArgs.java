package fm.websync;

/** Raised when the unsubscribe request and its callbacks have ended. */
public class ClientUnsubscribeEndArgs extends BaseClientEndEventArgs {
	private UnsubscribeArgs _methodArgs;

	/** The arguments the unsubscribe method was called with. */
	public UnsubscribeArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(UnsubscribeArgs value) { _methodArgs = value; }
}
