/*
 * An optional double held as a value plus a separate _hasValue flag, since a primitive cannot be
 * null. setValue, or constructing from a double or a non-null Double, marks it present. nullValue
 * and the no-argument constructor leave it empty.
 */
package fm;

public class NullableDouble {
	//
	// Public.
	//
	
	public static NullableDouble nullValue() {
		// An untyped null can only match the Double overload, which leaves the flag false.
		return new NullableDouble(null);
	}
	
	public boolean hasValue() { return getHasValue(); }
	
	public boolean getHasValue() { return _hasValue; }
	
	public double getValue() { return _value; }
	
	public void setValue(double value_) { _hasValue = true; _value = value_; }
	
	public double getValueOrDefault() { return hasValue() ? getValue() : 0; }
	
	public NullableDouble() { }
	
	public NullableDouble(double value) {
		_hasValue = true;
		_value = value;
	}
	
	public NullableDouble(Double value) {
		if(value != null) {
			_hasValue = true;
			_value = value;
		}
	}
	
	@Override
	public String toString() {
		// An empty instance prints 0.0.
		return new Double(getValueOrDefault()).toString();
	}
	
	//
	// Fields.
	//
	
	boolean _hasValue;
	double _value;
}
