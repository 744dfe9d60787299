package fm.websync;

/** Raised when the response to the subscribe request has arrived. */
public class ClientSubscribeResponseArgs extends BaseClientResponseEventArgs {
	private SubscribeArgs _methodArgs;

	/** The arguments the subscribe method was called with. */
	public SubscribeArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(SubscribeArgs value) { _methodArgs = value; }
}
