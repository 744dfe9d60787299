package fm.icelink;

/**
 * Arguments for a link init event.
 */
public class LinkInitArgs extends BaseLinkArgs
{
    private boolean _initiator;

    /**
     * Gets: Whether this side initiated the link (sent the offer).
     */
    public boolean getInitiator()
    {
        return _initiator;
    }

    /**
     * Sets: Whether this side initiated the link (sent the offer).
     */
    public void setInitiator(boolean value)
    {
        _initiator = value;
    }
}
