package fm.websync;

/** Raised when the bind request and its callbacks have ended. */
public class ClientBindEndArgs extends BaseClientEndEventArgs {
	private BindArgs _methodArgs;

	/** The arguments the bind method was called with. */
	public BindArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(BindArgs value) { _methodArgs = value; }
}
