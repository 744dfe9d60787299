package fm.websync;

/** Raised when the subscribe request and its callbacks have ended. */
public class ClientSubscribeEndArgs extends BaseClientEndEventArgs {
	private SubscribeArgs _methodArgs;

	/** The arguments the subscribe method was called with. */
	public SubscribeArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(SubscribeArgs value) { _methodArgs = value; }
}
