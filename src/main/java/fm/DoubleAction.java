package fm;

///
/// Represents a method or multiple methods that take two arguments and do not return a value.
///
public class DoubleAction<T1, T2> extends BaseDelegate<DoubleAction<T1, T2>>
{
    ///
    /// Creates a new instance of DoubleAction with this instance's type.
    ///
    @Override
    public DoubleAction<T1, T2> newInstance()
    {
        return new DoubleAction<T1, T2>();
    }

    ///
    /// Invokes the methods.
    ///
    public void invoke(T1 input1, T2 input2)
    {
        for (DoubleAction<T1, T2> delegate : this.getDelegates())
        {
            delegate.invoke(input1, input2);
        }
    }

    ///
    /// Gets the delegate instance.
    ///
    @Override
    public DoubleAction<T1, T2> self()
    {
        return this;
    }
}
