package fm.websync;

/** Raised when the response to the unbind request has arrived. */
public class ClientUnbindResponseArgs extends BaseClientResponseEventArgs {
	private UnbindArgs _methodArgs;

	/** The arguments the unbind method was called with. */
	public UnbindArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(UnbindArgs value) { _methodArgs = value; }
}
