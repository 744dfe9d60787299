package fm.icelink;

import java.util.ArrayList;

/**
 * The valid list of a component (RFC 5245 section 7.1.3.2.2): candidate pairs whose checks
 * succeeded, kept in descending pair priority.
 */
class ICEValidList
{
	private ArrayList<ICECandidatePair> _candidatePairs = new ArrayList<ICECandidatePair>();
	private Object _candidatePairsLock = new Object();

	public ICEValidList()
	{
	}

	public ICECandidatePair[] getCandidatePairs()
	{
		synchronized (_candidatePairsLock)
		{
			return _candidatePairs.toArray(new ICECandidatePair[0]);
		}
	}

	/**
	 * Adds a pair once, in order of priority; a pair already in the list is left where it is.
	 */
	public void addCandidatePair(ICECandidatePair candidatePair)
	{
		synchronized (_candidatePairsLock)
		{
			if (candidatePair == null || _candidatePairs.contains(candidatePair))
			{
				return;
			}
			int index = 0;
			while (index < _candidatePairs.size() && _candidatePairs.get(index).getPriority() >= candidatePair.getPriority())
			{
				index++;
			}
			_candidatePairs.add(index, candidatePair);
		}
	}

	/**
	 * Gets whether any pair of the list has been nominated.
	 */
	public boolean getHasNominated()
	{
		for (ICECandidatePair candidatePair : getCandidatePairs())
		{
			if (candidatePair.getNominated())
			{
				return true;
			}
		}
		return false;
	}
}
