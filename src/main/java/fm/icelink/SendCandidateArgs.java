package fm.icelink;

/**
 * Arguments for a signal provider to send a local candidate to a peer.
 */
public class SendCandidateArgs extends fm.Dynamic
{
    private Candidate _candidate;
    private String _peerId;
    private Object _peerState;

    /**
     * Gets: The candidate.
     */
    public Candidate getCandidate()
    {
        return _candidate;
    }

    /**
     * Sets: The candidate.
     */
    public void setCandidate(Candidate value)
    {
        _candidate = value;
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
