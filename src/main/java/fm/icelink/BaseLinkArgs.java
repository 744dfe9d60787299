package fm.icelink;

/**
 * Base class for the arguments of link events.
 */
public abstract class BaseLinkArgs extends fm.Dynamic
{
    private Link _link;
    private Conference _conference;

    /**
     * Gets: The link.
     */
    public Link getLink()
    {
        return _link;
    }

    /**
     * Sets: The link.
     */
    public void setLink(Link value)
    {
        _link = value;
    }

    /**
     * Gets: The conference the link belongs to.
     */
    public Conference getConference()
    {
        return _conference;
    }

    /**
     * Sets: The conference the link belongs to.
     */
    public void setConference(Conference value)
    {
        _conference = value;
    }

    /**
     * Gets the ID of the peer at the other end of the link.
     */
    public String getPeerId()
    {
        return (_link == null) ? null : _link.getPeerId();
    }

    /**
     * Gets the state of the peer at the other end of the link.
     */
    public Object getPeerState()
    {
        return (_link == null) ? null : _link.getPeerState();
    }
}
