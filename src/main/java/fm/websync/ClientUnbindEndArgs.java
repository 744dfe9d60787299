package fm.websync;

/** Raised when the unbind request and its callbacks have ended. */
public class ClientUnbindEndArgs extends BaseClientEndEventArgs {
	private UnbindArgs _methodArgs;

	/** The arguments the unbind method was called with. */
	public UnbindArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(UnbindArgs value) { _methodArgs = value; }
}
