/*
 * A mutable int box that lets a caller such as tryParseIntegerValue hand back a value.
 */
package fm;

public class IntegerHolder {
	public int getValue() {
		return _value;
	}

	public void setValue(int value) {
		_value = value;
	}
	
	public IntegerHolder() { }
	
	public IntegerHolder(int value) {
		setValue(value);
	}
	
	private int _value;
}
