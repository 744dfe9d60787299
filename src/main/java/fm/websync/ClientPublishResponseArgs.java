package fm.websync;

/** Raised when the response to the publish request has arrived. */
public class ClientPublishResponseArgs extends BaseClientResponseEventArgs {
	private PublishArgs _methodArgs;

	/** The arguments the publish method was called with. */
	public PublishArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(PublishArgs value) { _methodArgs = value; }
}
