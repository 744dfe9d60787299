package fm;

/** Supplies culture-specific formatting information. */
public interface IFormatProvider {
}
