/*
 * Holds the candidate pairs of one ICE check list along with the list's state. After construction,
 * every read or write of the list goes through __candidatePairsLock. getCandidatePairs returns an
 * array copy, so callers can iterate without holding the lock. Each find method scans such a copy
 * and returns the first match, or null when nothing matches.
 */
package fm.icelink;

import fm.Global;
import fm.Log;
import fm.StringBuilderExtensions;

import java.util.ArrayList;

class ICECheckList
{
    private ArrayList<ICECandidatePair> __candidatePairs;
    public ICECandidatePair[] getCandidatePairs()
    {
        synchronized (__candidatePairsLock)
        {
            return __candidatePairs.toArray(new ICECandidatePair[0]);
        }
    }
    private Object __candidatePairsLock;
    private ICECheckListState _state;

    /**
     * Appends without checking for duplicates, so an equal pair can be stored twice. The debug
     * line is skipped for a null pair or a pair without a local candidate, and an exception thrown
     * while logging does not stop the add.
     */
    public void addCandidatePair(ICECandidatePair candidatePair)
    {
        synchronized (__candidatePairsLock)
        {
            try
            {
                if ((candidatePair != null) && (candidatePair.getLocalCandidate() != null))
                {
                    Log.debugFormat("Adding candidate pair {0} for {1} stream.", new String[] { candidatePair.toString(), candidatePair.getLocalCandidate().getSdpMediaType() });
                }
            }
            catch (Exception ex)
            {
            }
            __candidatePairs.add(candidatePair);
        }
    }

    /**
     * Returns the stored instance that equals the argument, meaning the same local and remote
     * candidates, rather than the argument itself. Taking the lock again inside getCandidatePairs
     * works because Java monitors are reentrant.
     */
    public ICECandidatePair findMatchingCandidatePair(ICECandidatePair candidatePair)
    {
        synchronized (__candidatePairsLock)
        {
            for (ICECandidatePair currentCandidatePair : this.getCandidatePairs())
            {
                if (currentCandidatePair.equals(candidatePair))
                {
                    return currentCandidatePair;
                }
            }

            return null;
        }
    }

    /**
     * Matches on IP address and port only and returns the first local candidate found, even if
     * several pairs share it.
     */
    public ICECandidate findMatchingLocalCandidate(String ipAddress, int port)
    {
        synchronized (__candidatePairsLock)
        {
            for (ICECandidatePair currentCandidatePair : this.getCandidatePairs())
            {
                if (Global.equals(currentCandidatePair.getLocalCandidate().getIPAddress(), ipAddress) && currentCandidatePair.getLocalCandidate().getPort() == port)
                {
                    return currentCandidatePair.getLocalCandidate();
                }
            }

            return null;
        }
    }

    /**
     * Runs the same address-and-port search on the remote side of each pair.
     */
    public ICECandidate findMatchingRemoteCandidate(String ipAddress, int port)
    {
        synchronized(__candidatePairsLock)
        {
            for (ICECandidatePair currentCandidatePair : this.getCandidatePairs())
            {
                if (Global.equals(currentCandidatePair.getRemoteCandidate().getIPAddress(), ipAddress) && currentCandidatePair.getRemoteCandidate().getPort() == port)
                {
                    return currentCandidatePair.getRemoteCandidate();
                }
            }

            return null;
        }
    }

    public ICECheckListState getState()
    {
        return _state;
    }

    public ICECheckList()
    {
        __candidatePairs = new ArrayList<ICECandidatePair>();
        __candidatePairsLock = new Object();
    }

    public void setState(ICECheckListState state)
    {
        _state = state;
    }

    /**
     * Writes one pair per line and removes the final trailing newline.
     */
    @Override
    public String toString()
    {
        StringBuilder candidatePairsString = new StringBuilder();

        for (ICECandidatePair candidatePair : getCandidatePairs())
        {
            StringBuilderExtensions.append(candidatePairsString, fm.StringExtensions.concat(candidatePair.toString(), "\n"));
        }

        // Trim off trailing newline.
        return fm.StringExtensions.trimEnd(candidatePairsString.toString(), new char[] { '\n' });
    }
}
