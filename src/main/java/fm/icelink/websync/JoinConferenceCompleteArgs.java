/*
 * Result of a completed join, adding whether it was a rejoin.
 */
package fm.icelink.websync;

import fm.websync.BaseCompleteArgs;

public class JoinConferenceCompleteArgs extends BaseCompleteArgs
{
	boolean __isRejoin;
	public boolean getIsRejoin() { return __isRejoin; }
}
