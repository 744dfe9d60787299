package fm.websync;

/** Raised when the response to the disconnect request has arrived. */
public class ClientDisconnectResponseArgs extends BaseClientResponseEventArgs {
	private DisconnectArgs _methodArgs;

	/** The arguments the disconnect method was called with. */
	public DisconnectArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(DisconnectArgs value) { _methodArgs = value; }
}
