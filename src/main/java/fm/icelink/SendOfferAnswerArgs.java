package fm.icelink;

/**
 * Arguments for a signal provider to send an offer or answer to a peer.
 */
public class SendOfferAnswerArgs extends fm.Dynamic
{
    private OfferAnswer _offerAnswer;
    private String _peerId;
    private Object _peerState;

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

    /**
     * Gets: The ID of the peer.
     */
    public String getPeerId()
    {
        return _peerId;
    }

    /**
     * Sets: The ID of the peer.
     */
    public void setPeerId(String value)
    {
        _peerId = value;
    }

    /**
     * Gets: The state of the peer.
     */
    public Object getPeerState()
    {
        return _peerState;
    }

    /**
     * Sets: The state of the peer.
     */
    public void setPeerState(Object value)
    {
        _peerState = value;
    }
}
