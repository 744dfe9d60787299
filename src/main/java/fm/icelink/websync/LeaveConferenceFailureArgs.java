/*
 * Result of a failed leave, carrying the conference channel set by code in this package.
 */
package fm.icelink.websync;

import fm.websync.BaseFailureArgs;

public class LeaveConferenceFailureArgs extends BaseFailureArgs
{
	String __conferenceChannel;
	public String getConferenceChannel() { return __conferenceChannel; }
}
