package fm.icelink;

/**
 * Arguments for a local candidate found by a media stream.
 */
class ICELocalCandidateArgs extends fm.Dynamic
{
	private ICECandidate _candidate;

	public ICELocalCandidateArgs()
	{
	}

	public ICECandidate getCandidate()
	{
		return _candidate;
	}

	public void setCandidate(ICECandidate value)
	{
		_candidate = value;
	}
}
