package fm.websync;

/** Raised when the service request and its callbacks have ended. */
public class ClientServiceEndArgs extends BaseClientEndEventArgs {
	private ServiceArgs _methodArgs;

	/** The arguments the service method was called with. */
	public ServiceArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(ServiceArgs value) { _methodArgs = value; }
}
