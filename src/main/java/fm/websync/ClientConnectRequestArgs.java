package fm.websync;

/** Raised before the connect request is sent. */
public class ClientConnectRequestArgs extends BaseClientRequestEventArgs {
	private ConnectArgs _methodArgs;

	/** The arguments the connect method was called with. */
	public ConnectArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(ConnectArgs value) { _methodArgs = value; }
}
