package fm.icelink;

/**
 * Arguments for a local candidate found by an ICE agent.
 */
class ICEAgentCandidateArgs extends fm.Dynamic
{
	private Candidate _candidate;

	public ICEAgentCandidateArgs()
	{
	}

	public Candidate getCandidate()
	{
		return _candidate;
	}

	public void setCandidate(Candidate value)
	{
		_candidate = value;
	}
}
