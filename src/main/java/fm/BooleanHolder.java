/*
 * A mutable boolean, false until set, for passing a flag back out of a method.
 */
package fm;

public class BooleanHolder {
	public boolean getValue() {
		return _value;
	}

	public void setValue(boolean value) {
		_value = value;
	}
	
	public BooleanHolder() { }
	
	public BooleanHolder(boolean value) {
		setValue(value);
	}
	
	private boolean _value;
}
