/*
 * Holds the inputs for joining a conference through a WebSync client: the conference channel, the
 * Conference object, optional complete, failure, receive and success callbacks, a link-decision
 * callback and three flags. The public constructor chains to the private one, so both unlink flags
 * start as true before the channel and conference are stored. Callers can then override any value
 * through the setters.
 */
package fm.icelink.websync;

import fm.SingleAction;
import fm.icelink.Conference;
import fm.websync.BaseInputArgs;

public class JoinConferenceArgs extends BaseInputArgs
{
	private SingleAction<JoinConferenceCompleteArgs> _onComplete;
	public SingleAction<JoinConferenceCompleteArgs> getOnComplete() { return _onComplete; }

	private SingleAction<JoinConferenceFailureArgs> _onFailure;
	public SingleAction<JoinConferenceFailureArgs> getOnFailure() { return _onFailure; }

	private SingleAction<JoinConferenceReceiveArgs> _onReceive;
	public SingleAction<JoinConferenceReceiveArgs> getOnReceive() { return _onReceive; }

	private SingleAction<JoinConferenceSuccessArgs> _onSuccess;
	public SingleAction<JoinConferenceSuccessArgs> getOnSuccess() { return _onSuccess; }

	private Conference _conference;
	public Conference getConference() { return _conference; }
	public void setConference(Conference value) { _conference = value; }

	private String _conferenceChannel;
	public String getConferenceChannel() { return _conferenceChannel; }
	public void setConferenceChannel(String value) { _conferenceChannel = value; }

	private boolean _rejoin;
	/**
	 * Package-private, so only code in this package can read or change the rejoin flag; it starts
	 * false as a Java boolean default.
	 */
	boolean getRejoin() { return _rejoin; }
	void setRejoin(boolean value) { _rejoin = value; }

	/**
	 * Stays null unless set, because neither constructor supplies a callback.
	 */
	private ShouldLinkCallback _shouldLink;
	public ShouldLinkCallback getShouldLink() { return _shouldLink; }
	public void setShouldLink(ShouldLinkCallback value) { _shouldLink = value; }

	private boolean _unlinkExistingOnUserJoin;
	public boolean getUnlinkExistingOnUserJoin() { return _unlinkExistingOnUserJoin; }
	public void setUnlinkExistingOnUserJoin(boolean value) { _unlinkExistingOnUserJoin = value; }

	private boolean _unlinkOnUserLeave;
	public boolean getUnlinkOnUserLeave() { return _unlinkOnUserLeave; }
	public void setUnlinkOnUserLeave(boolean value) { _unlinkOnUserLeave = value; }

	public void setOnComplete(SingleAction<JoinConferenceCompleteArgs> value) { _onComplete = value; }
	public void setOnFailure(SingleAction<JoinConferenceFailureArgs> value) { _onFailure = value; }
	public void setOnReceive(SingleAction<JoinConferenceReceiveArgs> value) { _onReceive = value; }
	public void setOnSuccess(SingleAction<JoinConferenceSuccessArgs> value) { _onSuccess = value; }

	private JoinConferenceArgs()
	{
		setUnlinkExistingOnUserJoin(true);
		setUnlinkOnUserLeave(true);
	}

	public JoinConferenceArgs(String conferenceChannel, Conference conference)
	{
		// Must run first so both unlink flags default to true; without it they would stay false.
		this();
		setConferenceChannel(conferenceChannel);
		setConference(conference);
	}
}
