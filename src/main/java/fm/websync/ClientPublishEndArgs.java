package fm.websync;

/** Raised when the publish request and its callbacks have ended. */
public class ClientPublishEndArgs extends BaseClientEndEventArgs {
	private PublishArgs _methodArgs;

	/** The arguments the publish method was called with. */
	public PublishArgs getMethodArgs() { return _methodArgs; }

	public void setMethodArgs(PublishArgs value) { _methodArgs = value; }
}
