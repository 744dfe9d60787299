package fm.icelink;

/**
 * Arguments for closing a link.
 */
public class CloseArgs extends fm.Dynamic
{
    private String _reason;
    private fm.SingleAction<CloseCompleteArgs> _onComplete;

    public CloseArgs()
    {
    }

    /**
     * Creates close arguments with a reason for closing.
     */
    public CloseArgs(String reason)
    {
        _reason = reason;
    }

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
     * Gets: Called when the close operation completes.
     */
    public fm.SingleAction<CloseCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }

    /**
     * Sets: Called when the close operation completes.
     */
    public void setOnComplete(fm.SingleAction<CloseCompleteArgs> value)
    {
        _onComplete = value;
    }

    /**
     * Creates an instance from JSON.
     */
    public static CloseArgs fromJson(String json) throws Exception
    {
        return Serializer.deserializeCloseArgs(json);
    }

    /**
     * Serializes to JSON.
     */
    public String toJson()
    {
        return CloseArgs.toJson(this);
    }

    public static String toJson(CloseArgs value)
    {
        return Serializer.serializeCloseArgs(value);
    }
}
