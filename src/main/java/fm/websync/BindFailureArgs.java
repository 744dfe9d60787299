package fm.websync;

/** Passed when a bind failed. */
public class BindFailureArgs extends BaseFailureArgs {
	private boolean _isRebind;
	Record[] __records;

	public String getKey() { return Extensible.sharedGetKey(__records); }

	public String[] getKeys() { return Extensible.sharedGetKeys(__records); }

	public Record getRecord() { return Extensible.sharedGetRecord(__records); }

	public Record[] getRecords() { return Extensible.sharedGetRecords(__records); }

	/** Whether the client bound the records again after reconnecting. */
	public boolean getIsRebind() { return _isRebind; }

	public void setIsRebind(boolean value) { _isRebind = value; }
}
