package fm.icelink;

/**
 * Arguments for a link offer/answer event.
 */
public class LinkOfferAnswerArgs extends BaseLinkArgs
{
    private OfferAnswer _offerAnswer;

    /**
     * Gets: The offer or answer.
     */
    public OfferAnswer getOfferAnswer()
    {
        return _offerAnswer;
    }

    /**
     * Sets: The offer or answer.
     */
    public void setOfferAnswer(OfferAnswer value)
    {
        _offerAnswer = value;
    }
}
