package fm;

///
/// Contains functionality to extend the functionality of the <see cref="System.Character"/> class.
///
public class CharacterExtensions
{
    ///
    /// Converts the value of the specified instance to its equivalent String representation.
    ///
    public static String toString(Character instance)
    {
        return instance.toString();
    }
}
