package fm;

public class NullableCharacter {
	//
	// Public.
	//
	
	public static NullableCharacter nullValue() {
		return new NullableCharacter(null);
	}
	
	public boolean hasValue() { return getHasValue(); }
	
	public boolean getHasValue() { return _hasValue; }
	
	public char getValue() { return _value; }
	
	public void setValue(char value_) { _value = value_; _hasValue = true; }
	
	public char getValueOrDefault() { return hasValue() ? getValue() : '\u0000'; }
	
	public NullableCharacter() { }
	
	public NullableCharacter(char value) {
		_hasValue = true;
		_value = value;
	}
	
	public NullableCharacter(Character value) {
		if(value != null) {
			_hasValue = true;
			_value = value;
		}
	}
	
	@Override
	public String toString() {
		return Character.toString(getValueOrDefault());
	}
	
	//
	// Fields.
	//
	
	boolean _hasValue;
	char _value;
}
