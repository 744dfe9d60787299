/*
 * An optional float kept as _value plus a _hasValue flag. Passing a float, passing a non-null
 * Float, or calling setValue sets the flag; nullValue leaves it unset.
 */
package fm;

public class NullableFloat {
	//
	// Public.
	//

	public static NullableFloat nullValue() {
		// A bare null resolves to the Float constructor, so the result is empty.
		return new NullableFloat(null);
	}
	
	public boolean hasValue() { return getHasValue(); }
	
	public boolean getHasValue() { return _hasValue; }
	
	public float getValue() { return _value; }
	
	public void setValue(float value_) { _value = value_; _hasValue = true; }
	
	public float getValueOrDefault() { return hasValue() ? getValue() : 0; }
	
	public NullableFloat() { }
	
	public NullableFloat(float value) {
		_hasValue = true;
		_value = value;
	}
	
	public NullableFloat(Float value) {
		if(value != null) {
			_hasValue = true;
			_value = value;
		}
	}
	
	@Override
	public String toString() {
		// An empty instance prints 0.0, the same as a stored zero.
		return new Float(getValueOrDefault()).toString();
	}
	
	//
	// Fields.
	//
	
	boolean _hasValue;
	float _value;
}
