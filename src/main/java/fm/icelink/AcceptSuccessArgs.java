package fm.icelink;

/**
 * Arguments for a successful accept operation.
 */
public class AcceptSuccessArgs extends BaseLinkArgs
{
    private OfferAnswer _offerAnswer;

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
}
