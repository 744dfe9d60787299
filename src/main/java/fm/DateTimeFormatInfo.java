package fm;

///
/// Represents the current date and time formatting information used to determine how to format or parse a date and time instance.
///
public class DateTimeFormatInfo implements IFormatProvider
{
    ///
    /// Gets an invariant date and time formatting info instance based on the invariant format provider.
    ///
    public static DateTimeFormatInfo getInvariantInfo()
    {
        return new DateTimeFormatInfo();
    }
}
