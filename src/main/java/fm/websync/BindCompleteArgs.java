package fm.websync;

/** Passed when a bind has ended, after its success or failure. */
public class BindCompleteArgs extends BaseCompleteArgs {
	private boolean _isRebind;

	/** Whether the client bound the records again after reconnecting. */
	public boolean getIsRebind() { return _isRebind; }

	public void setIsRebind(boolean value) { _isRebind = value; }
}
