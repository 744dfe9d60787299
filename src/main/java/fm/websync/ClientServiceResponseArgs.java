package fm.websync;

/** Raised when the response to the service request has arrived. */
public class ClientServiceResponseArgs extends BaseClientResponseEventArgs {
	private ServiceArgs _methodArgs;

	/** The arguments the service method was called with. */
	public ServiceArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(ServiceArgs value) { _methodArgs = value; }
}
