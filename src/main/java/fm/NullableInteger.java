/*
 * An optional int kept as _value plus _hasValue, because an int field cannot hold null. The flag
 * is set by setValue, by the int constructor, or by a non-null Integer, and nothing clears it
 * afterwards.
 */
package fm;

public class NullableInteger {
	//
	// Public.
	//

	public static NullableInteger nullValue() {
		// A bare null can only match the Integer constructor, which keeps the instance empty.
		return new NullableInteger(null);
	}
	
	public boolean hasValue() { return getHasValue(); }
	
	public boolean getHasValue() { return _hasValue; }
	
	public int getValue() { return _value; }
	
	public void setValue(int value_) { _value = value_; _hasValue = true; }
	
	public int getValueOrDefault() { return hasValue() ? getValue() : 0; }
	
	public NullableInteger() { }
	
	public NullableInteger(int value) {
		_hasValue = true;
		_value = value;
	}
	
	public NullableInteger(Integer value) {
		if(value != null) {
			_hasValue = true;
			_value = value;
		}
	}
	
	@Override
	public String toString() {
		// An empty instance prints 0.
		return new Integer(getValueOrDefault()).toString();
	}
	
	//
	// Fields.
	//
	
	boolean _hasValue;
	int _value;
}
