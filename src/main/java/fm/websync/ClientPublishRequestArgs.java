package fm.websync;

/** Raised before the publish request is sent. */
public class ClientPublishRequestArgs extends BaseClientRequestEventArgs {
	private PublishArgs _methodArgs;

	/** The arguments the publish method was called with. */
	public PublishArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(PublishArgs value) { _methodArgs = value; }
}
