package fm.icelink;

/**
 * Arguments for a successful create operation.
 */
public class CreateSuccessArgs extends BaseLinkArgs
{
    private OfferAnswer _offerAnswer;

    /**
     * Gets: The offer created.
     */
    public OfferAnswer getOfferAnswer()
    {
        return _offerAnswer;
    }

    /**
     * Sets: The offer created.
     */
    public void setOfferAnswer(OfferAnswer value)
    {
        _offerAnswer = value;
    }
}
