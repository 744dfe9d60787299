package fm;

/** A Guid that may be absent; null means no value. */
public class NullableGuid extends Nullable<Guid> {
	public Guid getValue() { return value; }

	public void setValue(Guid value_) { value = value_; }

	public Guid getValueOrDefault() { return value; }

	public NullableGuid() { }

	public NullableGuid(Guid value) {
		super(value);
	}
}
