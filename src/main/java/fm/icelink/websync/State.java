/*
 * Keeps the per-conference signalling state for one WebSync client: the client, the conference and
 * its channel, the join and leave callbacks, and the unlink flags. Offers, answers and candidates
 * go point-to-point. Each is published to the recipient's instance channel, a name derived from
 * the conference channel and the recipient's instance id, and a fixed tag tells the two kinds of
 * message apart. The client must be set before any method reads the instance id or publishes.
 */
package fm.icelink.websync;

import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.OfferAnswer;
import fm.websync.Client;
import fm.websync.PublishArgs;

class State
{
	/**
	 * Marks published candidates, setting them apart from offer/answer messages sent to the same
	 * instance channel.
	 */
	public static String getCandidateTag()
	{
		return "fm.icelink.websync.candidate";
	}

	public static String getConferenceKey()
	{
		return "fm.icelink.websync.state";
	}

	public static String getOfferAnswerTag()
	{
		return "fm.icelink.websync.offeranswer";
	}

	private Client _client;
	public Client getClient() { return _client; }
	public void setClient(Client value) { _client = value; }

	private Conference _conference;
	public Conference getConference() { return _conference; }
	public void setConference(Conference value) { _conference = value; }

	private String _conferenceChannel;
	public String getConferenceChannel() { return _conferenceChannel; }
	public void setConferenceChannel(String value) { _conferenceChannel = value; }

	/**
	 * Gives the channel on which this client receives direct messages, built from its own instance
	 * id. It throws NullPointerException if the client is unset.
	 */
	public String getInstanceChannel()
	{
		return State.buildInstanceChannel(getConferenceChannel(), getInstanceId());
	}

	public String getInstanceId()
	{
		// Turns the client's instance id into text so it can be joined into channel names.
		return getClient().getInstanceId().toString();
	}

	private ShouldLinkCallback _joinShouldLink;
	public ShouldLinkCallback getJoinShouldLink() { return _joinShouldLink; }
	public void setJoinShouldLink(ShouldLinkCallback value) { _joinShouldLink = value; }

	private SingleAction<JoinConferenceCompleteArgs> _onJoinComplete;
	public SingleAction<JoinConferenceCompleteArgs> getOnJoinComplete() { return _onJoinComplete; }
	public void setOnJoinComplete(SingleAction<JoinConferenceCompleteArgs> value) { _onJoinComplete = value; }

	private SingleAction<JoinConferenceFailureArgs> _onJoinFailure;
	public SingleAction<JoinConferenceFailureArgs> getOnJoinFailure() { return _onJoinFailure; }
	public void setOnJoinFailure(SingleAction<JoinConferenceFailureArgs> value) { _onJoinFailure = value; }

	private SingleAction<JoinConferenceReceiveArgs> _onJoinReceive;
	public SingleAction<JoinConferenceReceiveArgs> getOnJoinReceive() { return _onJoinReceive; }
	public void setOnJoinReceive(SingleAction<JoinConferenceReceiveArgs> value) { _onJoinReceive = value; }

	private SingleAction<JoinConferenceSuccessArgs> _onJoinSuccess;
	public SingleAction<JoinConferenceSuccessArgs> getOnJoinSuccess() { return _onJoinSuccess; }
	public void setOnJoinSuccess(SingleAction<JoinConferenceSuccessArgs> value) { _onJoinSuccess = value; }

	private SingleAction<LeaveConferenceCompleteArgs> _onLeaveComplete;
	public SingleAction<LeaveConferenceCompleteArgs> getOnLeaveComplete() { return _onLeaveComplete; }
	public void setOnLeaveComplete(SingleAction<LeaveConferenceCompleteArgs> value) { _onLeaveComplete = value; }

	private SingleAction<LeaveConferenceFailureArgs> _onLeaveFailure;
	public SingleAction<LeaveConferenceFailureArgs> getOnLeaveFailure() { return _onLeaveFailure; }
	public void setOnLeaveFailure(SingleAction<LeaveConferenceFailureArgs> value) { _onLeaveFailure = value; }

	private SingleAction<LeaveConferenceSuccessArgs> _onLeaveSuccess;
	public SingleAction<LeaveConferenceSuccessArgs> getOnLeaveSuccess() { return _onLeaveSuccess; }
	public void setOnLeaveSuccess(SingleAction<LeaveConferenceSuccessArgs> value) { _onLeaveSuccess = value; }

	private boolean _unlinkAllOnLeaveSuccess;
	public boolean getUnlinkAllOnLeaveSuccess() { return _unlinkAllOnLeaveSuccess; }
	public void setUnlinkAllOnLeaveSuccess(boolean value) { _unlinkAllOnLeaveSuccess = value; }

	private boolean _unlinkExistingOnUserJoin;
	public boolean getUnlinkExistingOnUserJoin() { return _unlinkExistingOnUserJoin; }
	public void setUnlinkExistingOnUserJoin(boolean value) { _unlinkExistingOnUserJoin = value; }

	private boolean _unlinkOnUserLeave;
	public boolean getUnlinkOnUserLeave() { return _unlinkOnUserLeave; }
	public void setUnlinkOnUserLeave(boolean value) { _unlinkOnUserLeave = value; }

	/**
	 * Sends one candidate straight to the peer with the given instance id by publishing the
	 * candidate's JSON to that peer's instance channel; publish errors propagate to the caller.
	 */
	public void publishCandidate(String toInstanceId, Candidate candidate) throws Exception
	{
		String toInstanceChannel = buildInstanceChannel(getConferenceChannel(), toInstanceId);
		getClient().publish(new PublishArgs(toInstanceChannel, candidate.toJson(), getCandidateTag()));
	}

	/**
	 * Takes the same route as publishCandidate, but publishes the offer or answer's JSON with the
	 * offer/answer tag.
	 */
	public void publishOfferAnswer(String toInstanceId, OfferAnswer offerAnswer) throws Exception
	{
		String toInstanceChannel = buildInstanceChannel(getConferenceChannel(), toInstanceId);
		getClient().publish(new PublishArgs(toInstanceChannel, offerAnswer.toJson(), getOfferAnswerTag()));
	}

	// Per-instance channel within a conference, used for direct signalling to one peer.
	private static String buildInstanceChannel(String conferenceChannel, String instanceId)
	{
		// For example, conference channel "/room" and instance id "abc" give
		// "/fm.icelink.websync.instance/room/abc". No slash is added before the conference
		// channel, so a channel without a leading slash runs straight onto the prefix.
		return StringExtensions.concat("/fm.icelink.websync.instance", conferenceChannel, "/", instanceId);
	}

	public State()
	{
	}
}
