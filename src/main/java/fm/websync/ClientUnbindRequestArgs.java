package fm.websync;

/** Raised before the unbind request is sent. */
public class ClientUnbindRequestArgs extends BaseClientRequestEventArgs {
	private UnbindArgs _methodArgs;

	/** The arguments the unbind method was called with. */
	public UnbindArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(UnbindArgs value) { _methodArgs = value; }
}
