/*
 * An optional long stored as _value plus a _hasValue flag. The long constructor, a non-null Long,
 * or setValue makes it present; nullValue and the no-argument constructor leave it empty.
 */
package fm;

public class NullableLong {
	//
	// Public.
	//
	
	public static NullableLong nullValue() {
		// Only the Long overload accepts null, so the result has no value.
		return new NullableLong(null);
	}
	
	public boolean hasValue() { return getHasValue(); }
	
	public boolean getHasValue() { return _hasValue; }
	
	public long getValue() { return _value; }
	
	public void setValue(long value_) { _value = value_; _hasValue = true; }
	
	public long getValueOrDefault() { return hasValue() ? getValue() : 0; }
	
	public NullableLong() { }
	
	public NullableLong(long value) {
		_hasValue = true;
		_value = value;
	}
	
	public NullableLong(Long value) {
		if(value != null) {
			_hasValue = true;
			_value = value;
		}
	}
	
	@Override
	public String toString() {
		// An empty instance prints 0, the same as a stored zero.
		return new Long(getValueOrDefault()).toString();
	}
	
	//
	// Fields.
	//
	
	boolean _hasValue;
	long _value;
}
