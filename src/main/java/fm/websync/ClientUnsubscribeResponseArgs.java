package fm.websync;

/** Raised when the response to the unsubscribe request has arrived. */
public class ClientUnsubscribeResponseArgs extends BaseClientResponseEventArgs {
	private UnsubscribeArgs _methodArgs;

	/** The arguments the unsubscribe method was called with. */
	public UnsubscribeArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(UnsubscribeArgs value) { _methodArgs = value; }
}
