/*
 * Result of a successful join, carrying the conference channel, the rejoin flag and the array of
 * chat users, all set by code in this package.
 */
package fm.icelink.websync;

import fm.websync.BaseSuccessArgs;
import fm.websync.chat.ChatUser;

public class JoinConferenceSuccessArgs extends BaseSuccessArgs
{
	String __conferenceChannel;
	public String getConferenceChannel() { return __conferenceChannel; }

	boolean __isRejoin;
	public boolean getIsRejoin() { return __isRejoin; }

	ChatUser[] __users;
	public ChatUser[] getUsers() { return __users; }
}
