package fm;

///
/// Contains functionality to extend the functionality of the <see cref="Boolean"/> class.
///
public class BooleanExtensions
{
    ///
    /// Converts the value of the specified instance to its equivalent String representation.
    ///
    public static String toString(Boolean instance)
    {
        return instance.toString();
    }
}
