package fm;

///
/// Represents a method to be used for comparing two items in a collection.
///
public class Comparison<T>
{
    ///
    /// Invokes the method to compare two items in a collection.
    ///
    public int invoke(T x, T y)
    {
        return 0;
    }
}
