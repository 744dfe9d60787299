package fm.icelink;

/**
 * Arguments for creating an offer.
 */
public class CreateArgs extends fm.Dynamic
{
    private fm.SingleAction<CreateCompleteArgs> _onComplete;
    private fm.SingleAction<CreateFailureArgs> _onFailure;
    private fm.SingleAction<CreateSuccessArgs> _onSuccess;

    /**
     * Gets: Called when the create operation completes, whether it succeeded or failed.
     */
    public fm.SingleAction<CreateCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }

    /**
     * Sets: Called when the create operation completes, whether it succeeded or failed.
     */
    public void setOnComplete(fm.SingleAction<CreateCompleteArgs> value)
    {
        _onComplete = value;
    }

    /**
     * Gets: Called when the create operation fails.
     */
    public fm.SingleAction<CreateFailureArgs> getOnFailure()
    {
        return _onFailure;
    }

    /**
     * Sets: Called when the create operation fails.
     */
    public void setOnFailure(fm.SingleAction<CreateFailureArgs> value)
    {
        _onFailure = value;
    }

    /**
     * Gets: Called when the create operation succeeds.
     */
    public fm.SingleAction<CreateSuccessArgs> getOnSuccess()
    {
        return _onSuccess;
    }

    /**
     * Sets: Called when the create operation succeeds.
     */
    public void setOnSuccess(fm.SingleAction<CreateSuccessArgs> value)
    {
        _onSuccess = value;
    }

    /**
     * Creates an instance from JSON.
     */
    public static CreateArgs fromJson(String json) throws Exception
    {
        return Serializer.deserializeCreateArgs(json);
    }

    /**
     * Serializes to JSON.
     */
    public String toJson()
    {
        return CreateArgs.toJson(this);
    }

    public static String toJson(CreateArgs value)
    {
        return Serializer.serializeCreateArgs(value);
    }
}
