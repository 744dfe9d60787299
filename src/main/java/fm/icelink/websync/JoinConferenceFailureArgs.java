/*
 * Result of a failed join, carrying the conference channel and rejoin flag, both set through
 * package-private fields.
 */
package fm.icelink.websync;

import fm.websync.BaseFailureArgs;

public class JoinConferenceFailureArgs extends BaseFailureArgs
{
	String __conferenceChannel;
	public String getConferenceChannel() { return __conferenceChannel; }

	boolean __isRejoin;
	public boolean getIsRejoin() { return __isRejoin; }
}
