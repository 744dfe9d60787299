package fm.websync;

/** Raised before the bind request is sent. */
public class ClientBindRequestArgs extends BaseClientRequestEventArgs {
	private BindArgs _methodArgs;

	/** The arguments the bind method was called with. */
	public BindArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(BindArgs value) { _methodArgs = value; }
}
