/*
 * A boolean that may be absent: _hasValue records whether _value was set, and getValueOrDefault
 * gives false when absent.
 */
package fm;

public class NullableBoolean {
	public boolean hasValue() { return getHasValue(); }

	public boolean getHasValue() { return _hasValue; }

	public boolean getValue() { return _value; }

	public boolean getValueOrDefault() { return hasValue() ? getValue() : false; }

	public NullableBoolean() { }

	public NullableBoolean(boolean value) {
		_hasValue = true;
		_value = value;
	}

	/**
	 * A null Boolean leaves both fields false, giving an absent value.
	 */
	public NullableBoolean(Boolean value) {
		if (value != null) {
			_hasValue = true;
			_value = value;
		}
	}

	boolean _hasValue;
	boolean _value;
}
