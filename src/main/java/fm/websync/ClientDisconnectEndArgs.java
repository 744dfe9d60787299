package fm.websync;

/** Raised when the disconnect request and its callbacks have ended. */
public class ClientDisconnectEndArgs extends BaseClientEndEventArgs {
	private DisconnectArgs _methodArgs;

	/** The arguments the disconnect method was called with. */
	public DisconnectArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(DisconnectArgs value) { _methodArgs = value; }
}
