package fm;

/** Holds a value, so that a method can hand one back through an argument. */
public class Holder<T> {
	public T getValue() {
		return _value;
	}

	public void setValue(T value) {
		_value = value;
	}

	public Holder() { }

	public Holder(T value) {
		setValue(value);
	}

	private T _value;
}
