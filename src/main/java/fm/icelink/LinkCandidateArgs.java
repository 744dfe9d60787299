package fm.icelink;

/**
 * Arguments for a link candidate event: a local candidate to signal to the peer, or a remote one received.
 */
public class LinkCandidateArgs extends BaseLinkArgs
{
    private Candidate _candidate;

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
}
