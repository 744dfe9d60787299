/*
 * Result of a successful leave, carrying the conference channel set by code in this package.
 */
package fm.icelink.websync;

import fm.websync.BaseSuccessArgs;

public class LeaveConferenceSuccessArgs extends BaseSuccessArgs
{
	String __conferenceChannel;
	public String getConferenceChannel() { return __conferenceChannel; }
}
