package fm.icelink;

/**
 * Arguments for a failed accept operation.
 */
public class AcceptFailureArgs extends BaseLinkArgs
{
    private OfferAnswer _offerAnswer;
    private Exception _exception;

    /**
     * Gets: The remote offer/answer.
     */
    public OfferAnswer getOfferAnswer()
    {
        return _offerAnswer;
    }

    /**
     * Sets: The remote offer/answer.
     */
    public void setOfferAnswer(OfferAnswer value)
    {
        _offerAnswer = value;
    }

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
