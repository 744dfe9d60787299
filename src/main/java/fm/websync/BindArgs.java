/*
 * Carries the input for a bind: one or more records, whether they are bound again after a
 * reconnect, and the success, failure and complete callbacks. Every constructor stores its records
 * through setRecord or setRecords, which keep the array the Extensible shared helpers return and
 * may throw. The key and record getters derive their values from that stored array.
 */
package fm.websync;

import fm.NullableBoolean;
import fm.SingleAction;

/** Records to bind to the client on the server. */
public class BindArgs extends BaseInputArgs {
	/**
	 * Package-private, so code in this package can read the records directly without the getters.
	 */
	Record[] __records;
	private NullableBoolean _autoRebind = new NullableBoolean();
	private boolean _isRebind;
	private SingleAction<BindSuccessArgs> _onSuccess;
	private SingleAction<BindFailureArgs> _onFailure;
	private SingleAction<BindCompleteArgs> _onComplete;

	public BindArgs(String key, String valueJson) throws Exception {
		// Passes false as priv.
		this(key, valueJson, false);
	}

	public BindArgs(String key, String valueJson, boolean priv) throws Exception {
		// Wraps key, valueJson and priv in a new Record and stores it as the only record.
		setRecord(new Record(key, valueJson, priv));
	}

	public BindArgs(Record record) throws Exception {
		setRecord(record);
	}

	public BindArgs(Record[] records) throws Exception {
		setRecords(records);
	}

	public String getKey() { return Extensible.sharedGetKey(__records); }

	public String[] getKeys() { return Extensible.sharedGetKeys(__records); }

	public Record getRecord() { return Extensible.sharedGetRecord(__records); }

	/**
	 * Keeps the array Extensible.sharedSetRecord builds from the record.
	 */
	public void setRecord(Record value) throws Exception { __records = Extensible.sharedSetRecord(value); }

	public Record[] getRecords() { return Extensible.sharedGetRecords(__records); }

	public void setRecords(Record[] value) throws Exception { __records = Extensible.sharedSetRecords(value); }

	/** Whether the records are bound again after a reconnect; unset means yes, unless bound from a callback. */
	public NullableBoolean getAutoRebind() { return _autoRebind; }

	/**
	 * A null argument becomes a new unset NullableBoolean, so getAutoRebind never returns null.
	 */
	public void setAutoRebind(NullableBoolean value) { _autoRebind = (value == null) ? new NullableBoolean() : value; }

	/** Whether this bind restores records after a reconnect. */
	public boolean getIsRebind() { return _isRebind; }

	/**
	 * Package-private, so only code in this package can mark a bind as a rebind.
	 */
	void setIsRebind(boolean value) { _isRebind = value; }

	public SingleAction<BindSuccessArgs> getOnSuccess() { return _onSuccess; }

	public void setOnSuccess(SingleAction<BindSuccessArgs> value) { _onSuccess = value; }

	public SingleAction<BindFailureArgs> getOnFailure() { return _onFailure; }

	public void setOnFailure(SingleAction<BindFailureArgs> value) { _onFailure = value; }

	public SingleAction<BindCompleteArgs> getOnComplete() { return _onComplete; }

	public void setOnComplete(SingleAction<BindCompleteArgs> value) { _onComplete = value; }
}
