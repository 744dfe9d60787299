package fm;

/** A value that may be absent; a null value means no value. */
public class Nullable<T> {
	public boolean hasValue() { return value != null; }

	public boolean getHasValue() { return hasValue(); }
	
	public Nullable() {
		this.value = null;
	}
	
	public Nullable(T value) {
		this.value = value;
	}
	
	protected T value;
}
