package fm.websync;

/** Raised before a request is sent; a listener may cancel it. */
public abstract class BaseClientRequestEventArgs extends BaseClientEventArgs {
	private boolean _cancel;

	public boolean getCancel() { return _cancel; }

	public void setCancel(boolean value) { _cancel = value; }

	protected BaseClientRequestEventArgs() {
	}
}
