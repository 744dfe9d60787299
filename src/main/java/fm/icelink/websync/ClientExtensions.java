/*
 * Connects a WebSync chat client to an IceLink conference. joinConference joins a conference
 * channel and an instance channel, and stores one State under both channel names on the client and
 * under a key on the conference. Each chat callback looks that State up again. Peers joining are
 * linked, offers/answers and candidates arriving on the instance channel go to the conference, and
 * other messages go to the caller's receive callback. Once the join succeeds, the conference's
 * offer/answer and candidate events are hooked to static handlers that publish through the State.
 * leaveConference unhooks those handlers and removes the State, and the raise helpers turn chat
 * arguments into conference arguments for the caller's callbacks.
 */
package fm.icelink.websync;

import fm.AsyncException;
import fm.Global;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.OfferAnswer;
import fm.websync.BaseSuccessArgs;
import fm.websync.Client;
import fm.websync.Record;
import fm.websync.chat.JoinArgs;
import fm.websync.chat.JoinFailureArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.chat.LeaveArgs;
import fm.websync.chat.LeaveFailureArgs;
import fm.websync.chat.LeaveSuccessArgs;
import fm.websync.chat.UserJoinArgs;
import fm.websync.chat.UserLeaveArgs;

import java.util.HashMap;

/** 
 * Client extensions.
 */
public abstract class ClientExtensions
{
    /**
     * The channel is checked before the conference, so if both are missing the channel message is
     * thrown. The result is whatever the chat join returns. Nothing is registered on the client or
     * conference until both checks pass.
     */
    public static Client joinConference(Client __this, final JoinConferenceArgs __args)
        throws Exception
    {
        final Conference conference = __args.getConference();
        final String conferenceChannel = __args.getConferenceChannel();
        if (StringExtensions.isNullOrEmpty(conferenceChannel))
        {
            throw new Exception("Conference channel cannot be null.");
        }
        if (conference == null)
        {
            throw new Exception("Conference cannot be null.");
        }
        // This State holds every callback and flag the caller gave. The handlers below do not get
        // the join arguments, so they read them back from here after finding the State by channel
        // or by conference key.
        final State state = new State();
        state.setClient(__this);
        state.setConference(conference);
        state.setConferenceChannel(conferenceChannel);
        state.setOnJoinSuccess(__args.getOnSuccess());
        state.setOnJoinFailure(__args.getOnFailure());
        state.setOnJoinComplete(__args.getOnComplete());
        state.setOnJoinReceive(__args.getOnReceive());
        state.setUnlinkExistingOnUserJoin(__args.getUnlinkExistingOnUserJoin());
        state.setUnlinkOnUserLeave(__args.getUnlinkOnUserLeave());
        state.setJoinShouldLink(__args.getShouldLink());
        // The State is stored under both channel names because each chat handler looks it up with
        // the channel the event came on, which can be either one. The conference key is what lets
        // onLinkOfferAnswer and onLinkCandidate find it from the conference side, where no channel
        // is known.
        __this.setDynamicValue(state.getConferenceChannel(), state);
        __this.setDynamicValue(state.getInstanceChannel(), state);
        conference.setDynamicValue(State.getConferenceKey(), state);
        // One request joins both channels. The nickname set here is the same string that
        // onJoinReceive, onUserJoin and onUserLeave compare against, so only clients that joined
        // through this method are treated as peers. The instance id set as user id is what remote
        // copies of this code pass to their conference as the peer id.
        final JoinArgs joinArgs = new JoinArgs(new String[] { state.getConferenceChannel(), state.getInstanceChannel() }, "fm.icelink.websync");
        joinArgs.setUserId(state.getInstanceId());
        joinArgs.setUserNickname("fm.icelink.websync");
        joinArgs.setRequestUrl(__args.getRequestUrl());
        joinArgs.setSynchronous(__args.getSynchronous());
        // Each wrapper only forwards to a private handler below. Only the receive wrapper logs
        // what its handler throws.
        joinArgs.setOnSuccess(new SingleAction<JoinSuccessArgs>()
        {
            public void invoke(JoinSuccessArgs __e)
            {
                try
                {
                    onJoinSuccess(__e);
                }
                catch (Exception ex)
                {
                }
            }
        });
        joinArgs.setOnFailure(new SingleAction<JoinFailureArgs>()
        {
            public void invoke(JoinFailureArgs __e)
            {
                try
                {
                    onJoinFailure(__e);
                }
                catch (Exception ex)
                {
                }
            }
        });
        joinArgs.setOnReceive(new SingleAction<JoinReceiveArgs>()
        {
            public void invoke(JoinReceiveArgs __e)
            {
                try
                {
                    onJoinReceive(__e);
                }
                catch (Exception ex)
                {
                    Log.error("The IceLink/WebSync extension could not process a received message. " + ex.toString());
                }
            }
        });
        joinArgs.setOnUserJoin(new SingleAction<UserJoinArgs>()
        {
            public void invoke(UserJoinArgs __e)
            {
                try
                {
                    onUserJoin(__e);
                }
                catch (Exception ex)
                {
                }
            }
        });
        joinArgs.setOnUserLeave(new SingleAction<UserLeaveArgs>()
        {
            public void invoke(UserLeaveArgs __e)
            {
                try
                {
                    onUserLeave(__e);
                }
                catch (Exception ex)
                {
                }
            }
        });
        // The caller's dynamic properties and extensions go onto the chat join request. The raise
        // helpers later copy the chat arguments' properties and extensions into the conference
        // arguments.
        joinArgs.setDynamicProperties(__args.getDynamicProperties());
        joinArgs.copyExtensions(__args);
        return fm.websync.chat.ClientExtensions.join(__this, joinArgs);
    }
    
    /**
     * This method reuses the State stored by joinConference and adds the leave callbacks and the
     * unlink flag to it. When no State exists it makes no chat request at all and reports success
     * at once.
     */
    public static Client leaveConference(Client __this, LeaveConferenceArgs __args)
        throws Exception
    {
        final String conferenceChannel = __args.getConferenceChannel();
        if (StringExtensions.isNullOrEmpty(conferenceChannel))
        {
            throw new Exception("Conference channel cannot be null.");
        }
        State state = Global.tryCast(__this.getDynamicValue(conferenceChannel), State.class);
        if (state == null)
        {
            // No state exists for this conference channel.
            
            // Create leave args.
            final LeaveSuccessArgs leaveArgs = new LeaveSuccessArgs();
            leaveArgs.setClient(__this);
            leaveArgs.setDynamicProperties(__args.getDynamicProperties());
            leaveArgs.copyExtensions(__args);
            
            // Create state.
            State errorState = new State();
            errorState.setClient(__this);
            errorState.setConferenceChannel(conferenceChannel);
            errorState.setOnLeaveSuccess(__args.getOnSuccess());
            errorState.setOnLeaveFailure(__args.getOnFailure());
            errorState.setOnLeaveComplete(__args.getOnComplete());
            
            // Raise success so it appears as though we left.
            raiseLeaveSuccess(errorState, leaveArgs);
            return __this;
        }
        // These setters change the same State object that the join stored. That is how
        // onLeaveSuccess and onLeaveFailure, which only get chat arguments, find the leave
        // callbacks and the unlink flag.
        state.setUnlinkAllOnLeaveSuccess(__args.getUnlinkAllOnSuccess());
        state.setOnLeaveSuccess(__args.getOnSuccess());
        state.setOnLeaveFailure(__args.getOnFailure());
        state.setOnLeaveComplete(__args.getOnComplete());
        // The same two channels that joinConference joined are left in one request.
        final LeaveArgs leaveArgs = new LeaveArgs(new String[] { state.getConferenceChannel(), state.getInstanceChannel() }, "fm.icelink.websync");
        leaveArgs.setRequestUrl(__args.getRequestUrl());
        leaveArgs.setSynchronous(__args.getSynchronous());
        leaveArgs.setOnSuccess(new SingleAction<LeaveSuccessArgs>()
        {
            public void invoke(LeaveSuccessArgs __e)
            {
                try
                {
                    onLeaveSuccess(__e);
                }
                catch (Exception ex)
                {
                }
            }
        });
        leaveArgs.setOnFailure(new SingleAction<LeaveFailureArgs>()
        {
            public void invoke(LeaveFailureArgs __e)
            {
                try
                {
                    onLeaveFailure(__e);
                }
                catch (Exception ex)
                {
                }
            }
        });
        leaveArgs.setDynamicProperties(__args.getDynamicProperties());
        leaveArgs.copyExtensions(__args);
        return fm.websync.chat.ClientExtensions.leave(__this, leaveArgs);
    }
    
    /**
     * One static handler object serves every conference. Because the same object is passed to each
     * add and remove call, removing it matches the one that was added. The handler finds its State
     * through the conference that raised the event, not through captured variables.
     */
    private static SingleAction<LinkOfferAnswerArgs> _onLinkOfferAnswerEvent = new SingleAction<LinkOfferAnswerArgs>()
    {
        public void invoke(LinkOfferAnswerArgs __e)
        {
            try
            {
                onLinkOfferAnswer(__e);
            }
            catch (Exception ex)
            {
                Log.error("The IceLink/WebSync extension could not publish an offer/answer. " + ex.toString());
            }
        }
    };
    private static SingleAction<LinkCandidateArgs> _onLinkCandidateEvent = new SingleAction<LinkCandidateArgs>()
    {
        public void invoke(LinkCandidateArgs __e)
        {
            try
            {
                onLinkCandidate(__e);
            }
            catch (Exception ex)
            {
            }
        }
    };
    
    /**
     * The three registrations are removed before the callbacks run. So a failure callback that
     * calls joinConference again keeps its new registration, and the cleanup does not erase it
     * afterwards. The State is found through whichever of the two channels the failure names,
     * since both point to it.
     */
    private static void onJoinFailure(final JoinFailureArgs __args)
        throws Exception
    {
        State state = Global.tryCast(__args.getClient().getDynamicValue(__args.getChannel()), State.class);
        if (state != null)
        {
            // Remove the dynamic values.
            state.getClient().unsetDynamicValue(state.getConferenceChannel());
            state.getClient().unsetDynamicValue(state.getInstanceChannel());
            state.getConference().unsetDynamicValue(State.getConferenceKey());
            
            // Raise failure and complete.
            raiseJoinFailure(state, __args);
            
            // Remove the conference.
            state.setConference(null);
        }
        else
        {
            // The state has been removed unexpectedly.
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not join the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }
    
    /**
     * Routing follows three rules. Anything on the conference channel goes to the caller. On the
     * instance channel, only messages from a peer with the extension nickname and a known tag go
     * to the conference. Every other message goes to the caller's receive callback.
     */
    private static void onJoinReceive(JoinReceiveArgs __args)
        throws Exception
    {
        State state = Global.tryCast(__args.getClient().getDynamicValue(__args.getChannel()), State.class);
        if (state != null)
        {
            if (fm.Global.equals(__args.getChannel(), state.getConferenceChannel()))
            {
                // The message was received on the conference channel, so raise on join receive notifications.
                raiseJoinReceive(state, __args);
            }
            else if (fm.Global.equals(__args.getPublishingUser().getUserNickname(), "fm.icelink.websync"))
            {
                // The message was received on the instance channel, and the sender is another IceLink client (it has the same nickname as us). So process the offer/answer or candidate.
                if (fm.Global.equals(__args.getTag(), State.getOfferAnswerTag()))
                {
                    // Parse the offer/answer JSON and pass it on to the conference.
                    String userId = __args.getPublishingUser().getUserId();
                    HashMap<String, Record> userBoundRecords = __args.getPublishingUser().getBoundRecords();
                    // Example: remote B joins and A's onUserJoin asks shouldLink with initiator
                    // true, then links. A's conference raises an offer, which A publishes toward
                    // B's instance id. B receives it here and asks shouldLink with initiator false
                    // before receiveOfferAnswer. B's answer then reaches A and is applied without
                    // a second check.
                    final OfferAnswer offerAnswer = OfferAnswer.fromJson(__args.getDataJson());
                    if (offerAnswer.getIsOffer())
                    {
                        if (raiseShouldLink(state, __args, userId, userBoundRecords, false))
                        {
                            state.getConference().receiveOfferAnswer(offerAnswer, userId, userBoundRecords);
                        }
                        else
                        {
                            Log.debug("A remote WebSync client sent an offer, but an answer will not be created (denied by user code).");
                        }
                    }
                    else
                    {
                        state.getConference().receiveOfferAnswer(offerAnswer, userId, userBoundRecords);
                    }
                }
                else if (fm.Global.equals(__args.getTag(), State.getCandidateTag()))
                {
                    // Parse the candidate JSON and pass it on to the conference.
                    final Candidate candidate = Candidate.fromJson(__args.getDataJson());
                    state.getConference().receiveCandidate(candidate, __args.getPublishingUser().getUserId());
                }
                else
                {
                    // The message was not recognized, so raise on join receive notifications.
                    raiseJoinReceive(state, __args);
                }
            }
            else
            {
                // The message was received on the instance channel, but the sender is not another IceLink client (it doesn't have the same nickname as us), so raise on join receive notifications.
                raiseJoinReceive(state, __args);
            }
        }
        else
        {
            // The state has been removed unexpectedly.
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync received a message, but without an extension state, the message must be discarded.");
        }
    }
    
    /**
     * The handlers are removed before they are added, so if success is reported more than once
     * (for example on a rejoin) the conference still holds each handler once, and each
     * offer/answer or candidate is published once. The hooks are set only after the join succeeds,
     * so nothing is published before both channels are joined.
     */
    private static void onJoinSuccess(JoinSuccessArgs __args)
        throws Exception
    {
        State state = Global.tryCast(__args.getClient().getDynamicValue(__args.getChannel()), State.class);
        if (state != null)
        {
            // Link the events.
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            state.getConference().addOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().addOnLinkCandidate(_onLinkCandidateEvent);
            
            // Raise success and complete.
            raiseJoinSuccess(state, __args);
        }
        else
        {
            // The state has been removed unexpectedly.
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync joined the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }
    
    /**
     * On a leave failure the registrations and event hooks stay in place. The conference keeps
     * publishing through this client, and a later leaveConference call still finds the State by
     * channel.
     */
    private static void onLeaveFailure(LeaveFailureArgs __args)
        throws Exception
    {
        State state = Global.tryCast(__args.getClient().getDynamicValue(__args.getChannel()), State.class);
        if (state != null)
        {
            // Raise failure.
            raiseLeaveFailure(state, __args);
        }
        else
        {
            // The state has been removed unexpectedly.
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not leave the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }
    
    /**
     * The hooks are removed and the State unregistered before unlinkAll runs. So any offer/answer
     * or candidate event raised while unlinking reaches none of these handlers and publishes
     * nothing on the channels just left. The callbacks run before the conference reference is
     * cleared.
     */
    private static void onLeaveSuccess(LeaveSuccessArgs __args)
        throws Exception
    {
        State state = Global.tryCast(__args.getClient().getDynamicValue(__args.getChannel()), State.class);
        if (state != null)
        {
            // Unlink the on candidate event.
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            
            // Unlink the on offer/answer event.
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            
            // Remove the dynamic values.
            state.getClient().unsetDynamicValue(state.getConferenceChannel());
            state.getClient().unsetDynamicValue(state.getInstanceChannel());
            state.getConference().unsetDynamicValue(State.getConferenceKey());
            
            // Unlink all (if enabled).
            if (state.getUnlinkAllOnLeaveSuccess())
            {
                // This runs only when the last leaveConference call passed unlinkAllOnSuccess.
                // Otherwise existing links outlive the chat membership.
                state.getConference().unlinkAll("Local WebSync client left the conference.");
            }
            
            // Raise success and complete.
            raiseLeaveSuccess(state, __args);
            
            // Remove the conference.
            state.setConference(null);
        }
        else
        {
            // The state has been removed unexpectedly.
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync left the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }
    
    /**
     * The conference raised this event, and only its dynamic value leads back to the State. The
     * candidate is addressed with the instance id from the link's peer client. That id came in as
     * the user id in onUserJoin or onJoinReceive. If the conference was never joined or has
     * already left, the candidate is logged and dropped.
     */
    private static void onLinkCandidate(LinkCandidateArgs __args)
        throws Exception
    {
        State state = Global.tryCast(__args.getConference().getDynamicValue(State.getConferenceKey()), State.class);
        if (state != null)
        {
            state.publishCandidate(BaseLinkArgsExtensions.getPeerClient(__args).getInstanceId(), __args.getCandidate());
        }
        else
        {
            // The state has been removed, and the event fired unexpectedly.
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated a candidate, but without an extension state, the candidate must be discarded.");
        }
    }
    
    /**
     * This follows the same lookup and addressing as onLinkCandidate. Anything thrown here,
     * including by publishOfferAnswer, is logged by the static wrapper above.
     */
    private static void onLinkOfferAnswer(LinkOfferAnswerArgs __args)
        throws Exception
    {
        State state = Global.tryCast(__args.getConference().getDynamicValue(State.getConferenceKey()), State.class);
        if (state != null)
        {
            state.publishOfferAnswer(BaseLinkArgsExtensions.getPeerClient(__args).getInstanceId(), __args.getOfferAnswer());
        }
        else
        {
            // The state has been removed, and the event fired unexpectedly.
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated an offer/answer, but without an extension state, the offer/answer must be discarded.");
        }
    }
    
    /**
     * Chat users without the extension nickname are ignored with no log. For a peer, this side is
     * the initiator (isInitiator true). The caller's unlinkExistingOnUserJoin flag from the join
     * tells link what to do with an existing link to the same user id. Bound records here come
     * from the subscribed client.
     */
    private static void onUserJoin(UserJoinArgs __args)
        throws Exception
    {
        if (fm.Global.equals(__args.getJoinedUser().getUserNickname(), "fm.icelink.websync"))
        {
            State state = Global.tryCast(__args.getClient().getDynamicValue(__args.getChannel()), State.class);
            if (state != null)
            {
                String userId = __args.getJoinedUser().getUserId();
                HashMap<String, Record> userBoundRecords = __args.getSubscribedClient().getBoundRecords();
                if (raiseShouldLink(state, __args, userId, userBoundRecords, true))
                {
                    // The joined user's id becomes the conference peer id. onUserLeave later
                    // passes the same id to unlink, and incoming candidates and offers/answers
                    // from that user use it too.
                    state.getConference().link(userId, userBoundRecords, state.getUnlinkExistingOnUserJoin());
                }
                else
                {
                    Log.debug("A remote WebSync client joined the conference, but an offer will not be created (denied by user code).");
                }
            }
            else
            {
                // The state has been removed unexpectedly.
                Log.error("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client joined the conference, but without an extension state, a link cannot be created.");
            }
        }
    }
    
    /**
     * The link is dropped only when the user who left has the extension nickname and
     * unlinkOnUserLeave was set at join. If the flag is off, the link stays until the conference
     * unlinks it.
     */
    private static void onUserLeave(UserLeaveArgs __args)
        throws Exception
    {
        if (fm.Global.equals(__args.getLeftUser().getUserNickname(), "fm.icelink.websync"))
        {
            State state = Global.tryCast(__args.getClient().getDynamicValue(__args.getChannel()), State.class);
            if (state != null)
            {
                if (state.getUnlinkOnUserLeave())
                {
                    state.getConference().unlink(__args.getLeftUser().getUserId(), "Remote WebSync client left the conference.");
                }
            }
            else
            {
                // The state has been removed unexpectedly.
                Log.error("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client left the conference, but without an extension state, the link cannot be dropped.");
            }
        }
    }
    
    /**
     * Failure runs first, then complete, and each is optional. Complete runs even when there is no
     * failure callback or it threw. A thrown exception goes first to the client's
     * raiseUnhandledException, and only if that returns false is it passed to
     * AsyncException.asyncThrow with a label naming the callback.
     */
    private static void raiseJoinFailure(State state, JoinFailureArgs e)
        throws Exception
    {
        // The callback is read once into a local, so the null check and the call always use the
        // same value.
        SingleAction<JoinConferenceFailureArgs> onJoinFailureCopy = state.getOnJoinFailure();
        if (onJoinFailureCopy != null)
        {
            JoinConferenceFailureArgs failureArgs = new JoinConferenceFailureArgs();
            failureArgs.__conferenceChannel = state.getConferenceChannel();
            failureArgs.__isRejoin = e.getIsRejoin();
            failureArgs.setRetry(e.getRetry());
            failureArgs.setClient(e.getClient());
            failureArgs.setException(e.getException());
            failureArgs.setTimestamp(e.getTimestamp());
            failureArgs.setDynamicProperties(e.getDynamicProperties());
            failureArgs.copyExtensions(e);
            try
            {
                onJoinFailureCopy.invoke(failureArgs);
            }
            catch (Exception ex1)
            {
                if (!e.getClient().raiseUnhandledException(ex1))
                {
                    AsyncException.asyncThrow(ex1, "Client -> Join -> OnFailure");
                }
            }
            // The failure callback may change retry on its own arguments. Copying that back into
            // the chat failure arguments carries the decision to the chat client. The copy happens
            // even if the callback threw.
            e.setRetry(failureArgs.getRetry());
        }
        SingleAction<JoinConferenceCompleteArgs> onJoinCompleteCopy = state.getOnJoinComplete();
        if (onJoinCompleteCopy != null)
        {
            JoinConferenceCompleteArgs completeArgs = new JoinConferenceCompleteArgs();
            completeArgs.__isRejoin = e.getIsRejoin();
            completeArgs.setClient(e.getClient());
            completeArgs.setTimestamp(e.getTimestamp());
            completeArgs.setDynamicProperties(e.getDynamicProperties());
            completeArgs.copyExtensions(e);
            try
            {
                onJoinCompleteCopy.invoke(completeArgs);
            }
            catch (Exception ex2)
            {
                if (!e.getClient().raiseUnhandledException(ex2))
                {
                    AsyncException.asyncThrow(ex2, "Client -> Join -> OnComplete");
                }
            }
        }
    }
    
    /**
     * Receive is not followed by a complete callback. The peer is built from the publishing user's
     * id and the publishing client's bound records. Both the JSON and the byte form of the data
     * are passed through, along with the connection type and reconnect value.
     */
    private static void raiseJoinReceive(State state, JoinReceiveArgs e)
        throws Exception
    {
        SingleAction<JoinConferenceReceiveArgs> onJoinReceiveCopy = state.getOnJoinReceive();
        if (onJoinReceiveCopy != null)
        {
            JoinConferenceReceiveArgs receiveArgs = new JoinConferenceReceiveArgs(e.getChannel(), e.getDataJson(), e.getDataBytes(), e.getConnectionType(), e.getReconnectAfter());
            receiveArgs.__publishingPeer = new PeerClient(e.getPublishingUser().getUserId(), e.getPublishingClient().getBoundRecords());
            receiveArgs.setClient(e.getClient());
            receiveArgs.setTimestamp(e.getTimestamp());
            receiveArgs.setDynamicProperties(e.getDynamicProperties());
            receiveArgs.copyExtensions(e);
            try
            {
                onJoinReceiveCopy.invoke(receiveArgs);
            }
            catch (Exception ex1)
            {
                if (!e.getClient().raiseUnhandledException(ex1))
                {
                    AsyncException.asyncThrow(ex1, "Client -> Join -> OnReceive");
                }
            }
        }
    }
    
    /**
     * The users list and the rejoin flag are passed through from the chat success arguments
     * unchanged. Success and complete each get their own try block, so an exception in the success
     * callback still lets complete run.
     */
    private static void raiseJoinSuccess(State state, JoinSuccessArgs e)
        throws Exception
    {
        SingleAction<JoinConferenceSuccessArgs> onJoinSuccessCopy = state.getOnJoinSuccess();
        if (onJoinSuccessCopy != null)
        {
            JoinConferenceSuccessArgs successArgs = new JoinConferenceSuccessArgs();
            successArgs.__conferenceChannel = state.getConferenceChannel();
            successArgs.__users = e.getUsers();
            successArgs.__isRejoin = e.getIsRejoin();
            successArgs.setClient(e.getClient());
            successArgs.setTimestamp(e.getTimestamp());
            successArgs.setDynamicProperties(e.getDynamicProperties());
            successArgs.copyExtensions(e);
            try
            {
                onJoinSuccessCopy.invoke(successArgs);
            }
            catch (Exception ex1)
            {
                if (!e.getClient().raiseUnhandledException(ex1))
                {
                    AsyncException.asyncThrow(ex1, "Client -> Join -> OnSuccess");
                }
            }
        }
        SingleAction<JoinConferenceCompleteArgs> onJoinCompleteCopy = state.getOnJoinComplete();
        if (onJoinCompleteCopy != null)
        {
            JoinConferenceCompleteArgs completeArgs = new JoinConferenceCompleteArgs();
            completeArgs.__isRejoin = e.getIsRejoin();
            completeArgs.setClient(e.getClient());
            completeArgs.setTimestamp(e.getTimestamp());
            completeArgs.setDynamicProperties(e.getDynamicProperties());
            completeArgs.copyExtensions(e);
            try
            {
                onJoinCompleteCopy.invoke(completeArgs);
            }
            catch (Exception ex2)
            {
                if (!e.getClient().raiseUnhandledException(ex2))
                {
                    AsyncException.asyncThrow(ex2, "Client -> Join -> OnComplete");
                }
            }
        }
    }
    
    /**
     * This mirrors raiseJoinFailure without the rejoin flag. Retry is copied back into the chat
     * arguments after the failure callback, then complete runs on its own.
     */
    private static void raiseLeaveFailure(State state, LeaveFailureArgs e)
        throws Exception
    {
        SingleAction<LeaveConferenceFailureArgs> onLeaveFailureCopy = state.getOnLeaveFailure();
        if (onLeaveFailureCopy != null)
        {
            LeaveConferenceFailureArgs failureArgs = new LeaveConferenceFailureArgs();
            failureArgs.__conferenceChannel = state.getConferenceChannel();
            failureArgs.setRetry(e.getRetry());
            failureArgs.setClient(e.getClient());
            failureArgs.setException(e.getException());
            failureArgs.setTimestamp(e.getTimestamp());
            failureArgs.setDynamicProperties(e.getDynamicProperties());
            failureArgs.copyExtensions(e);
            try
            {
                onLeaveFailureCopy.invoke(failureArgs);
            }
            catch (Exception ex1)
            {
                if (!e.getClient().raiseUnhandledException(ex1))
                {
                    AsyncException.asyncThrow(ex1, "Client -> Leave -> OnFailure");
                }
            }
            e.setRetry(failureArgs.getRetry());
        }
        SingleAction<LeaveConferenceCompleteArgs> onLeaveCompleteCopy = state.getOnLeaveComplete();
        if (onLeaveCompleteCopy != null)
        {
            LeaveConferenceCompleteArgs completeArgs = new LeaveConferenceCompleteArgs();
            completeArgs.setClient(e.getClient());
            completeArgs.setTimestamp(e.getTimestamp());
            completeArgs.setDynamicProperties(e.getDynamicProperties());
            completeArgs.copyExtensions(e);
            try
            {
                onLeaveCompleteCopy.invoke(completeArgs);
            }
            catch (Exception ex2)
            {
                if (!e.getClient().raiseUnhandledException(ex2))
                {
                    AsyncException.asyncThrow(ex2, "Client -> Leave -> OnComplete");
                }
            }
        }
    }
    
    /**
     * leaveConference also calls this with a State made on the spot and arguments that hold only
     * the client, the caller's properties and extensions. So nothing here may read more than the
     * callbacks and the channel from the State.
     */
    private static void raiseLeaveSuccess(State state, LeaveSuccessArgs e)
        throws Exception
    {
        SingleAction<LeaveConferenceSuccessArgs> onLeaveSuccessCopy = state.getOnLeaveSuccess();
        if (onLeaveSuccessCopy != null)
        {
            LeaveConferenceSuccessArgs successArgs = new LeaveConferenceSuccessArgs();
            successArgs.__conferenceChannel = state.getConferenceChannel();
            successArgs.setClient(e.getClient());
            successArgs.setTimestamp(e.getTimestamp());
            successArgs.setDynamicProperties(e.getDynamicProperties());
            successArgs.copyExtensions(e);
            try
            {
                onLeaveSuccessCopy.invoke(successArgs);
            }
            catch (Exception ex1)
            {
                if (!e.getClient().raiseUnhandledException(ex1))
                {
                    AsyncException.asyncThrow(ex1, "Client -> Leave -> OnSuccess");
                }
            }
        }
        SingleAction<LeaveConferenceCompleteArgs> onLeaveCompleteCopy = state.getOnLeaveComplete();
        if (onLeaveCompleteCopy != null)
        {
            LeaveConferenceCompleteArgs completeArgs = new LeaveConferenceCompleteArgs();
            completeArgs.setClient(e.getClient());
            completeArgs.setTimestamp(e.getTimestamp());
            completeArgs.setDynamicProperties(e.getDynamicProperties());
            completeArgs.copyExtensions(e);
            try
            {
                onLeaveCompleteCopy.invoke(completeArgs);
            }
            catch (Exception ex2)
            {
                if (!e.getClient().raiseUnhandledException(ex2))
                {
                    AsyncException.asyncThrow(ex2, "Client -> Leave -> OnComplete");
                }
            }
        }
    }
    
    /**
     * With no callback set the answer is true, so linking is allowed by default. Exceptions from
     * the callback are not caught here. They pass up to onUserJoin or onJoinReceive and then to
     * that handler's wrapper, which means the link or the offer is skipped. isInitiator is true
     * from onUserJoin and false for offers in onJoinReceive.
     */
    private static boolean raiseShouldLink(State state, BaseSuccessArgs e, String userId, HashMap<String, Record> userBoundRecords, boolean isInitiator)
        throws Exception
    {
        ShouldLinkCallback shouldLinkCopy = state.getJoinShouldLink();
        if (shouldLinkCopy != null)
        {
            ShouldLinkArgs shouldLinkArgs = new ShouldLinkArgs();
            shouldLinkArgs.__joinedPeer = new PeerClient(userId, userBoundRecords);
            shouldLinkArgs.__initiator = isInitiator;
            shouldLinkArgs.setClient(e.getClient());
            shouldLinkArgs.setTimestamp(e.getTimestamp());
            shouldLinkArgs.setDynamicProperties(e.getDynamicProperties());
            shouldLinkArgs.copyExtensions(e);
            return shouldLinkCopy.invoke(shouldLinkArgs);
        }
        return true;
    }
}
