package fm.websync;

/** Raised when the response to the bind request has arrived. */
public class ClientBindResponseArgs extends BaseClientResponseEventArgs {
	private BindArgs _methodArgs;

	/** The arguments the bind method was called with. */
	public BindArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(BindArgs value) { _methodArgs = value; }
}
