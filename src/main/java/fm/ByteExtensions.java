package fm;

///
/// Contains functionality to extend the functionality of the <see cref="System.Byte"/> class.
///
public class ByteExtensions
{
    ///
    /// Converts the value of the specified instance to its equivalent String representation.
    ///
    public static String toString(Byte instance)
    {
        return instance.toString();
    }
}
