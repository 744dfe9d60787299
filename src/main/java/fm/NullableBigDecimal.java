/*
 * A Nullable BigDecimal in which absence is a null reference. nullValue and the no-argument
 * constructor create an empty instance, while getValueOrDefault and toString substitute zero when
 * empty.
 */
package fm;

import java.math.BigDecimal;

public class NullableBigDecimal extends Nullable<BigDecimal> {
	public static NullableBigDecimal nullValue() {
		return new NullableBigDecimal(null);
	}
	
	public BigDecimal getValue() { return value; }
	
	public void setValue(BigDecimal value_) { value = value_; }
	
	public BigDecimal getValueOrDefault() { return hasValue() ? getValue() : new BigDecimal(0); }
	
	public NullableBigDecimal() { }
	
	public NullableBigDecimal(BigDecimal value) { super(value); }
	
	@Override
	public String toString() {
		return getValueOrDefault().toString();
	}
}
