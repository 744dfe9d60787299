package fm.websync;

/** Raised before the subscribe request is sent. */
public class ClientSubscribeRequestArgs extends BaseClientRequestEventArgs {
	private SubscribeArgs _methodArgs;

	/** The arguments the subscribe method was called with. */
	public SubscribeArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(SubscribeArgs value) { _methodArgs = value; }
}
