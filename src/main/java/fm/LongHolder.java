/*
 * A mutable box for one long, defaulting to 0, that callers can share by reference.
 */
package fm;

public class LongHolder {
	public long getValue() {
		return _value;
	}

	public void setValue(long value) {
		_value = value;
	}
	
	public LongHolder() { }
	
	public LongHolder(long value) {
		setValue(value);
	}
	
	private long _value;
}
