package fm;

///
/// Represents a single action with state.
///
public class CallbackState
{
    private SingleAction<Object> _callback;
    private Object _state;

    ///
    /// Initializes a new instance of the <see cref="CallbackState"/> class.
    ///
    public CallbackState(SingleAction<Object> callback, Object state)
    {
        setCallback(callback);
        setState(state);
    }

    ///
    /// Invokes the callback with the state.
    ///
    public void execute()
    {
        if (this.getCallback() != null)
        {
            this.getCallback().invoke(this.getState());
        }
    }

    ///
    /// Gets the callback.
    ///
    public SingleAction<Object> getCallback()
    {
        return _callback;
    }

    ///
    /// Gets the state.
    ///
    public Object getState()
    {
        return _state;
    }

    ///
    /// Sets the callback.
    ///
    public void setCallback(SingleAction<Object> value)
    {
        _callback = value;
    }

    ///
    /// Sets the state.
    ///
    public void setState(Object value)
    {
        _state = value;
    }
}
