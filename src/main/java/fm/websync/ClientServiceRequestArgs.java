package fm.websync;

/** Raised before the service request is sent. */
public class ClientServiceRequestArgs extends BaseClientRequestEventArgs {
	private ServiceArgs _methodArgs;

	/** The arguments the service method was called with. */
	public ServiceArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(ServiceArgs value) { _methodArgs = value; }
}
