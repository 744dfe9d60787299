/*
 * A mutable box for one short, defaulting to 0, that callers can share by reference.
 */
package fm;

public class ShortHolder {
	public short getValue() {
		return _value;
	}

	public void setValue(short value) {
		_value = value;
	}
	
	public ShortHolder(short value) {
		setValue(value);
	}
	
	public ShortHolder() { }
	
	private short _value;
}
