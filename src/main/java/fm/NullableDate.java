package fm;

import java.util.Date;

/** A Date that may be absent; null means no value. */
public class NullableDate extends Nullable<Date> {
	public Date getValue() { return value; }

	public void setValue(Date value_) { value = value_; }

	public Date getValueOrDefault() { return value; }

	public NullableDate() { }

	public NullableDate(Date value) {
		super(value);
	}
}
