package fm.websync;

/** Raised when the connect request and its callbacks have ended. */
public class ClientConnectEndArgs extends BaseClientEndEventArgs {
	private ConnectArgs _methodArgs;

	/** The arguments the connect method was called with. */
	public ConnectArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(ConnectArgs value) { _methodArgs = value; }
}
