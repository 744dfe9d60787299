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

    ///
    /// Combines two single-argument actions, named by their argument type.
    ///
    public static <T> SingleAction<T> combine(SingleAction<T> delegate1, SingleAction<T> delegate2)
    {
        return Delegate.<SingleAction<T>>combine(delegate1, delegate2);
    }

    ///
    /// Removes a single-argument action, named by its argument type, from the source.
    ///
    public static <T> SingleAction<T> remove(SingleAction<T> source, SingleAction<T> delegate)
    {
        return Delegate.<SingleAction<T>>remove(source, delegate);
    }
}
