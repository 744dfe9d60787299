package fm.icelink;

/**
 * Arguments for a candidate a signal provider received from a peer.
 */
public class ReceiveCandidateArgs extends fm.Dynamic
{
    private Candidate _candidate;
    private String _peerId;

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
}
