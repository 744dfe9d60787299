package fm.icelink;

/**
 * Arguments for the completion of a close operation.
 */
public class CloseCompleteArgs extends BaseLinkArgs
{
    private String _reason;
    private Exception _exception;

    /**
     * Gets: The reason for closing, or null.
     */
    public String getReason()
    {
        return _reason;
    }

    /**
     * Sets: The reason for closing, or null.
     */
    public void setReason(String value)
    {
        _reason = value;
    }

    /**
     * Gets: The error, or null.
     */
    public Exception getException()
    {
        return _exception;
    }

    /**
     * Sets: The error, or null.
     */
    public void setException(Exception value)
    {
        _exception = value;
    }
}
