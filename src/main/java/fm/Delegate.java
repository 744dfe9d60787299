package fm;

///
/// Represents functionality to add, remove, and invoke functions.
///
public class Delegate
{
    ///
    /// Combines the delegates into a single delegate.
    ///
    public static <T extends BaseDelegate<T>> T combine(T delegate1, T delegate2)
    {
        if (delegate1 == null)
        {
            return delegate2;
        }
        else if (delegate2 == null)
        {
            return delegate1;
        }
        else
        {
            return delegate1.merge(delegate2);
        }
    }

    ///
    /// Removes the delegate from the source.
    ///
    public static <T extends BaseDelegate<T>> T remove(T source, T delegate)
    {
        if (source == null)
        {
            return null;
        }
        else
        {
            return source.split(delegate);
        }
    }
}
