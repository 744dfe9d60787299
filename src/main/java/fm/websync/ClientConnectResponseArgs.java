package fm.websync;

/** Raised when the response to the connect request has arrived. */
public class ClientConnectResponseArgs extends BaseClientResponseEventArgs {
	private ConnectArgs _methodArgs;

	/** The arguments the connect method was called with. */
	public ConnectArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(ConnectArgs value) { _methodArgs = value; }
}
