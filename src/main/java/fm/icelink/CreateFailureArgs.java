package fm.icelink;

/**
 * Arguments for a failed create operation.
 */
public class CreateFailureArgs extends BaseLinkArgs
{
    private Exception _exception;

    /**
     * Gets: The error.
     */
    public Exception getException()
    {
        return _exception;
    }

    /**
     * Sets: The error.
     */
    public void setException(Exception value)
    {
        _exception = value;
    }
}
