package fm.icelink;

/**
 * Arguments for an unhandled exception event.
 */
public class UnhandledExceptionArgs
{
    private Exception _exception;
    private boolean _handled;

    /**
     * Gets: The exception that was not handled.
     */
    public Exception getException()
    {
        return _exception;
    }

    /**
     * Sets: The exception that was not handled.
     */
    public void setException(Exception value)
    {
        _exception = value;
    }

    /**
     * Gets: Whether a handler handled the exception.
     */
    public boolean getHandled()
    {
        return _handled;
    }

    /**
     * Sets: Whether a handler handled the exception.
     */
    public void setHandled(boolean value)
    {
        _handled = value;
    }
}
