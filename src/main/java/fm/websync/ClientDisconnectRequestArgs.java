package fm.websync;

/** Raised before the disconnect request is sent. */
public class ClientDisconnectRequestArgs extends BaseClientRequestEventArgs {
	private DisconnectArgs _methodArgs;

	/** The arguments the disconnect method was called with. */
	public DisconnectArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(DisconnectArgs value) { _methodArgs = value; }
}
