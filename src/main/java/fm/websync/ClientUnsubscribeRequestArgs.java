package fm.websync;

/** Raised before the unsubscribe request is sent. */
public class ClientUnsubscribeRequestArgs extends BaseClientRequestEventArgs {
	private UnsubscribeArgs _methodArgs;

	/** The arguments the unsubscribe method was called with. */
	public UnsubscribeArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(UnsubscribeArgs value) { _methodArgs = value; }
}
