package fm.icelink;

/**
 * Arguments for a link down event.
 */
public class LinkDownArgs extends BaseLinkArgs
{
    private Exception _exception;
    private String _reason;
    private boolean _timedOut;
    private boolean _isSwitchingRoles;
    private boolean _deadStreamDetected;
    private boolean _relayFailureDetected;
    private boolean _newOfferReceived;
    private boolean _retry;

    /**
     * Gets: The error that took the link down, or null.
     */
    public Exception getException()
    {
        return _exception;
    }

    /**
     * Sets: The error that took the link down, or null.
     */
    public void setException(Exception value)
    {
        _exception = value;
    }

    /**
     * Gets: The reason given for closing, or null.
     */
    public String getReason()
    {
        return _reason;
    }

    /**
     * Sets: The reason given for closing, or null.
     */
    public void setReason(String value)
    {
        _reason = value;
    }

    /**
     * Gets: Whether the link went down because connectivity checks timed out.
     */
    public boolean getTimedOut()
    {
        return _timedOut;
    }

    /**
     * Sets: Whether the link went down because connectivity checks timed out.
     */
    public void setTimedOut(boolean value)
    {
        _timedOut = value;
    }

    /**
     * Gets: Whether the link went down because both peers offered at once and this one switches role.
     */
    public boolean getIsSwitchingRoles()
    {
        return _isSwitchingRoles;
    }

    /**
     * Sets: Whether the link went down because both peers offered at once and this one switches role.
     */
    public void setIsSwitchingRoles(boolean value)
    {
        _isSwitchingRoles = value;
    }

    /**
     * Gets: Whether the link went down because a stream stopped receiving data.
     */
    public boolean getDeadStreamDetected()
    {
        return _deadStreamDetected;
    }

    /**
     * Sets: Whether the link went down because a stream stopped receiving data.
     */
    public void setDeadStreamDetected(boolean value)
    {
        _deadStreamDetected = value;
    }

    /**
     * Gets: Whether the link went down because its relay failed.
     */
    public boolean getRelayFailureDetected()
    {
        return _relayFailureDetected;
    }

    /**
     * Sets: Whether the link went down because its relay failed.
     */
    public void setRelayFailureDetected(boolean value)
    {
        _relayFailureDetected = value;
    }

    /**
     * Gets: Whether the link went down because a new offer replaced it.
     */
    public boolean getNewOfferReceived()
    {
        return _newOfferReceived;
    }

    /**
     * Sets: Whether the link went down because a new offer replaced it.
     */
    public void setNewOfferReceived(boolean value)
    {
        _newOfferReceived = value;
    }

    /**
     * Gets: Whether the conference should link the peer again; a handler sets it.
     */
    public boolean getRetry()
    {
        return _retry;
    }

    /**
     * Sets: Whether the conference should link the peer again; a handler sets it.
     */
    public void setRetry(boolean value)
    {
        _retry = value;
    }
}
