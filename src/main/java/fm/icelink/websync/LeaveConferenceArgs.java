/*
 * Holds the inputs for leaving a conference: the conference channel, optional complete, failure
 * and success callbacks, and a flag for unlinking every peer on success. The public constructor
 * chains to the private one, so that flag starts true before the channel is stored.
 */
package fm.icelink.websync;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

public class LeaveConferenceArgs extends BaseInputArgs
{
	private SingleAction<LeaveConferenceCompleteArgs> _onComplete;
	public SingleAction<LeaveConferenceCompleteArgs> getOnComplete() { return _onComplete; }

	private SingleAction<LeaveConferenceFailureArgs> _onFailure;
	public SingleAction<LeaveConferenceFailureArgs> getOnFailure() { return _onFailure; }

	private SingleAction<LeaveConferenceSuccessArgs> _onSuccess;
	public SingleAction<LeaveConferenceSuccessArgs> getOnSuccess() { return _onSuccess; }

	private String _conferenceChannel;
	public String getConferenceChannel() { return _conferenceChannel; }
	public void setConferenceChannel(String value) { _conferenceChannel = value; }

	private boolean _unlinkAllOnSuccess;
	public boolean getUnlinkAllOnSuccess() { return _unlinkAllOnSuccess; }
	public void setUnlinkAllOnSuccess(boolean value) { _unlinkAllOnSuccess = value; }

	public void setOnComplete(SingleAction<LeaveConferenceCompleteArgs> value) { _onComplete = value; }
	public void setOnFailure(SingleAction<LeaveConferenceFailureArgs> value) { _onFailure = value; }
	public void setOnSuccess(SingleAction<LeaveConferenceSuccessArgs> value) { _onSuccess = value; }

	private LeaveConferenceArgs()
	{
		setUnlinkAllOnSuccess(true);
	}

	public LeaveConferenceArgs(String conferenceChannel)
	{
		// Must stay first so the unlink flag defaults to true; without it the flag would be false.
		this();
		setConferenceChannel(conferenceChannel);
	}
}
