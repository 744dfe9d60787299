package fm.icelink;

import fm.Action3;
import fm.Action4;
import fm.Action5;
import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.BitAssistant;
import fm.CallbackState;
import fm.Delegate;
import fm.DoubleAction;
import fm.Dynamic;
import fm.EmptyAction;
import fm.EmptyFunction;
import fm.Global;
import fm.IntegerExtensions;
import fm.LockedRandomizer;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.TimeoutTimer;

import java.util.ArrayList;

/**
 * Extends Dynamic so every event argument it raises can carry the agent's own dynamic properties,
 * which the raise methods copy in through super.getDynamicProperties().
 */
class ICEAgent extends Dynamic
{
    /**
     * STUN/TURN server addresses handed to every stream the agent builds and used in the
     * same-network warning during gathering; the constructor replaces null with an empty array, so
     * loops over it never see null.
     */
    private TransportAddress[] _serverAddresses;

    /**
     * Created by gatherCandidatesEarly and started with _earlyCandidatesTimeout; when it fires,
     * the pending SDP message is passed as its state to gatherCandidatesEarlyTimeout.
     */
    private TimeoutTimer _earlyCandidatesTimer = null;
    /**
     * Local candidates buffered by processCandidate when early candidates are enabled, in place of
     * raising onCandidate; it is read as a snapshot under _earlyCandidateResultsLock when the
     * early timer fires.
     */
    private ArrayList<ICECandidate> _earlyCandidateResults = new ArrayList<ICECandidate>();
    private Object _earlyCandidateResultsLock = new Object();

    /**
     * Records the remote SDP. If create already ran, that SDP is the answer to our offer, and the
     * existing streams are reconciled with it; otherwise it is the remote offer, and the answering
     * streams are built later in create from _acceptMessage. On any failure the failure and
     * complete callbacks fire and ICE is not started.
     */
    public void accept(ICEAcceptArgs args) throws Exception
    {
        // The lock makes a second accept throw instead of overwriting the first call's arguments.
        synchronized (_stateLock)
        {
            if (_acceptArgs != null)
                throw new Exception("Accept has already been invoked.");
            _acceptArgs = args;
        }

        // The parse runs before the try block, so a malformed SDP throws straight to the caller
        // without raising the failure callback, while _acceptArgs stays set and blocks any retry.
        _acceptMessage = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());

        try
        {
            // A non-null _createArgs means the local offer already exists, so the remote SDP is an
            // answer whose stream count and order must match __mediaStreams.
            if (_createArgs != null)
            {
                // Throws if the answer holds a different number of streams, which sends control to
                // the failure path below; inline candidates are added only after the streams are
                // reconciled so the media indexes resolve.
                processAnsweredMediaStreams(ICEMediaStream.fromSDPMediaDescriptions(_acceptMessage.getMediaDescriptions(), _acceptMessage, getServerAddresses()));
                processEarlyRemoteCandidates(_acceptMessage);
            }
            else
            {
                // Answerer path: only Init is raised here, since __mediaStreams stays empty until
                // create matches _desiredMediaStreams against this offer.
                raiseInit();
            }
        }
        catch (Exception ex)
        {
            // Failure is always followed by complete, and the return skips doICE for both paths.
            raiseAcceptFailure(ex);
            raiseAcceptComplete();
            return;
        }
        
        raiseAcceptSuccess();
        raiseAcceptComplete();
        
        // Only the offerer starts ICE here; an answerer starts it from finishCreate once its
        // answer has been produced.
        if (_createArgs != null)
        {
            doICE();
        }
    }
    
    /**
     * Each event field holds a combined delegate built with Delegate.combine; the matching raise
     * method copies the field to a local before the null check, so a handler removed concurrently
     * cannot cause a null invoke.
     */
    private SingleAction<ICEAgentCandidateArgs> _onCandidate;
    /**
     * Returns the same delegate it was given so the caller can keep it and later pass it to the
     * remove method.
     */
    public SingleAction<ICEAgentCandidateArgs> addOnCandidate(SingleAction<ICEAgentCandidateArgs> value)
    {
        _onCandidate = Delegate.combine(_onCandidate, value);
        return value;
    }
    public void removeOnCandidate(SingleAction<ICEAgentCandidateArgs> value)
    {
        _onCandidate = Delegate.remove(_onCandidate, value);
    }
    
    private SingleAction<ICEAgentInitArgs> _onInit;
    public SingleAction<ICEAgentInitArgs> addOnInit(SingleAction<ICEAgentInitArgs> value)
    {
        _onInit = Delegate.combine(_onInit, value);
        return value;
    }
    public void removeOnInit(SingleAction<ICEAgentInitArgs> value)
    {
        _onInit = Delegate.remove(_onInit, value);
    }
    
    private SingleAction<ICEAgentLocalAddressesArgs> _onLocalAddresses;
    public SingleAction<ICEAgentLocalAddressesArgs> addOnLocalAddresses(SingleAction<ICEAgentLocalAddressesArgs> value)
    {
        _onLocalAddresses = Delegate.combine(_onLocalAddresses, value);
        return value;
    }
    public void removeOnLocalAddresses(SingleAction<ICEAgentLocalAddressesArgs> value)
    {
        _onLocalAddresses = Delegate.remove(_onLocalAddresses, value);
    }

    private SingleAction<ICEAgentUpArgs> _onUp;
    public SingleAction<ICEAgentUpArgs> addOnUp(SingleAction<ICEAgentUpArgs> value)
    {
        _onUp = Delegate.combine(_onUp, value);
        return value;
    }
    public void removeOnUp(SingleAction<ICEAgentUpArgs> value)
    {
        _onUp = Delegate.remove(_onUp, value);
    }

    private SingleAction<ICEAgentDownArgs> _onDown;
    public SingleAction<ICEAgentDownArgs> addOnDown(SingleAction<ICEAgentDownArgs> value)
    {
        _onDown = Delegate.combine(_onDown, value);
        return value;
    }
    public void removeOnDown(SingleAction<ICEAgentDownArgs> value)
    {
        _onDown = Delegate.remove(_onDown, value);
    }

    /**
     * Fired only after the agent reaches Completing; RTP that arrives earlier is held in
     * _peerRTPPacketArgsQueue and replayed by concludeProcessing.
     */
    private SingleAction<ICEAgentReceiveRTPArgs> _onReceiveRTP;
    public SingleAction<ICEAgentReceiveRTPArgs> addOnReceiveRTP(SingleAction<ICEAgentReceiveRTPArgs> value)
    {
        _onReceiveRTP = Delegate.combine(_onReceiveRTP, value);
        return value;
    }
    public void removeOnReceiveRTP(SingleAction<ICEAgentReceiveRTPArgs> value)
    {
        _onReceiveRTP = Delegate.remove(_onReceiveRTP, value);
    }

    private SingleAction<ICEAgentReceiveRTCPArgs> _onReceiveRTCP;
    public SingleAction<ICEAgentReceiveRTCPArgs> addOnReceiveRTCP(SingleAction<ICEAgentReceiveRTCPArgs> value)
    {
        _onReceiveRTCP = Delegate.combine(_onReceiveRTCP, value);
        return value;
    }
    public void removeOnReceiveRTCP(SingleAction<ICEAgentReceiveRTCPArgs> value)
    {
        _onReceiveRTCP = Delegate.remove(_onReceiveRTCP, value);
    }

    private SingleAction<ICEAgentReceiveSCTPArgs> _onReceiveSCTP;
    public SingleAction<ICEAgentReceiveSCTPArgs> addOnReceiveSCTP(SingleAction<ICEAgentReceiveSCTPArgs> value)
    {
        _onReceiveSCTP = Delegate.combine(_onReceiveSCTP, value);
        return value;
    }
    public void removeOnReceiveSCTP(SingleAction<ICEAgentReceiveSCTPArgs> value)
    {
        _onReceiveSCTP = Delegate.remove(_onReceiveSCTP, value);
    }

    /**
     * Receives the peer's raw certificate bytes as reported by a stream's DTLS handshake through
     * processDTLSRemoteCertificate.
     */
    private SingleAction<byte[]> _onRemoteCertificate;
    public SingleAction<byte[]> addOnRemoteCertificate(SingleAction<byte[]> value)
    {
        _onRemoteCertificate = Delegate.combine(_onRemoteCertificate, value);
        return value;
    }
    public void removeOnRemoteCertificate(SingleAction<byte[]> value)
    {
        _onRemoteCertificate = Delegate.remove(_onRemoteCertificate, value);
    }

    /**
     * Fired when a stream reports outgoing RTCP through its send callback, with the same media and
     * stream indexes that the receive events carry.
     */
    private SingleAction<ICEAgentSendRTCPArgs> _onSendRTCP;
    public SingleAction<ICEAgentSendRTCPArgs> addOnSendRTCP(SingleAction<ICEAgentSendRTCPArgs> value)
    {
        _onSendRTCP = Delegate.combine(_onSendRTCP, value);
        return value;
    }
    public void removeOnSendRTCP(SingleAction<ICEAgentSendRTCPArgs> value)
    {
        _onSendRTCP = Delegate.remove(_onSendRTCP, value);
    }

    /**
     * Adds a trickled remote candidate. A false result does not always mean rejection: candidates
     * that arrive before the remote SDP has been processed are queued and replayed later by
     * processEarlyRemoteCandidates.
     */
    public boolean addRemoteCandidate(Candidate candidate) throws Exception
    {
        // The media index selects the stream in __mediaStreams; without it the candidate cannot be
        // placed, so it is dropped.
        if (!candidate.getSdpMediaIndex().getHasValue())
        {
            Log.error("Candidate received without media index.");
            return false;
        }

        // The unlocked read is a fast path; the flag is flipped only inside
        // _remoteCandidateQueueLock, so the check is repeated under that lock.
        if (!_readyForRemoteCandidates)
        {
            synchronized (_remoteCandidateQueueLock)
            {
                if (!_readyForRemoteCandidates)
                {
                    // Once inside the lock the candidate is either queued before the drain in
                    // processEarlyRemoteCandidates or added directly after it, never lost between
                    // the two.
                    _remoteCandidateQueue.add(candidate);
                    // False here means deferred, not invalid.
                    return false;
                }
            }
        }

        // The stored attribute text must parse to an SDPCandidateAttribute, or the cast throws to
        // the caller.
        return performAddRemoteCandidate(
            candidate.getSdpMediaIndex().getValue(),
            (SDPCandidateAttribute)SDPAttribute.parse(candidate.getSdpCandidateAttribute()));
    }
    
    /**
     * Decides whether ICE has finished and, if so, moves the agent to Completing exactly once. It
     * is called by the check thread, by DTLS and SCTP completion, and by a controlled nomination,
     * so it returns quietly while work is still pending and relies on being called again.
     */
    void concludeProcessing() throws Exception
    {
        for (ICEMediaStream ms : __mediaStreams)
        {
            for (ICEComponent cm : ms.getComponents())
            {
                // Only Running check lists hold things up; a Running list without a nominated
                // valid pair means checks are still in progress. Failed or Completed lists pass
                // this gate.
                if (Global.equals(cm.getCheckList().getState(), ICECheckListState.Running))
                {
                    if (!cm.getValidList().getHasNominated())
                    {
                        return;
                    }
                }
            }
        }

        // DTLS handshakes are awaited only on streams that use DTLS, and only after every check
        // list has nominated.
        for (ICEMediaStream ms : __mediaStreams)
        {
            if (ms.getUseDtls())
            {
                for (ICEComponent cm : ms.getComponents())
                {
                    if (Global.equals(cm.getDtlsState(), ICEDtlsHandshakeState.Running))
                    {
                        return;
                    }
                }
            }
        }

        // SCTP setup is awaited last, and only for streams whose protocol is Sctp.
        for (ICEMediaStream ms : __mediaStreams)
        {
            if (Global.equals(ms.getProtocol(), StreamProtocol.Sctp))
            {
                for (ICEComponent cm : ms.getComponents())
                {
                    if (Global.equals(cm.getSctpState(), ICESctpInitializationState.Running))
                    {
                        return;
                    }
                }
            }
        }

        // State changes are made under _stateLock so that only one concurrent caller gets past the
        // Completing check below, and so that the raisePeer methods cannot queue while the queues
        // are being drained.
        synchronized (_stateLock)
        {
            for (ICEMediaStream ms : __mediaStreams)
            {
                for (ICEComponent cm : ms.getComponents())
                {
                    // A single Failed check list marks the whole agent Failed, even if every other
                    // stream succeeded.
                    if (Global.equals(cm.getCheckList().getState(), ICECheckListState.Failed))
                    {
                        _state = ICEAgentState.Failed;
                    }
                }
            }

            // Failure is reported through Down with both flags false, and Up is never raised.
            if (Global.equals(_state, ICEAgentState.Failed))
            {
                raiseDown("One or more media streams failed to initialize.", false, false);
                return;
            }

            for (ICEMediaStream ms : __mediaStreams)
            {
                if (ms.getUseDtls())
                {
                    for (ICEComponent cm : ms.getComponents())
                    {
                        if (Global.equals(cm.getDtlsState(), ICEDtlsHandshakeState.Failed))
                        {
                            _state = ICEAgentState.Failed;
                        }
                    }
                }
            }

            if (Global.equals(_state, ICEAgentState.Failed))
            {
                raiseDown("One or more media streams failed to complete DTLS handshake.", false, false);
                return;
            }

            for (ICEMediaStream ms : __mediaStreams)
            {
                if (Global.equals(ms.getProtocol(), StreamProtocol.Sctp))
                {
                    for (ICEComponent cm : ms.getComponents())
                    {
                        if (Global.equals(cm.getSctpState(), ICESctpInitializationState.Failed))
                        {
                            _state = ICEAgentState.Failed;
                        }
                    }
                }
            }

            if (Global.equals(_state, ICEAgentState.Failed))
            {
                raiseDown("One or more media streams failed to complete SCTP initialization.", false, false);
                return;
            }

            // Completing or Completed means an earlier call already concluded; returning here
            // prevents a second Up and a second drain.
            if (Global.equals(_state, ICEAgentState.Completing) || Global.equals(_state, ICEAgentState.Completed))
            {
                return;
            }

            Log.debug("Concluding ICE processing...");
            try
            {
                // Completing is set before the queues are drained; the raisePeer methods test this
                // state under the same lock, so anything arriving after the lock is released is
                // delivered directly and never lands in a queue that has already been drained.
                _state = ICEAgentState.Completing;

                // Up is raised before the queued data is replayed, so handlers see the link as up
                // before they receive any buffered packets.
                raiseUp();

                // Replay happens by kind: all RTP, then all RTCP, then all SCTP, then closes.
                // Order is kept within each kind but not across kinds.
                for (ICEPeerRTPPacketArgs args : _peerRTPPacketArgsQueue)
                {
                    processPeerRTPPacket(args.getPacket(), args.getLocalCandidate(), args.getRemoteAddress(), args.getMediaFormat(), args.getMediaStream());
                }
                _peerRTPPacketArgsQueue.clear();

                for (ICEPeerRTCPPacketsArgs args : _peerRTCPPacketsArgsQueue)
                {
                    processPeerRTCPPackets(args.getPackets(), args.getLocalCandidate(), args.getRemoteAddress(), args.getMediaStream());
                }
                _peerRTCPPacketsArgsQueue.clear();

                for (ICEPeerSCTPMessageArgs args : _peerSCTPMessageArgsQueue)
                {
                    processPeerSCTPMessage(args.getMessage(), args.getChannelIndex(), args.getMediaStream());
                }
                _peerSCTPMessageArgsQueue.clear();

                // Closes are replayed last, so buffered data reaches handlers before the
                // disconnect that a close triggers.
                for (ICEPeerCloseArgs args : _peerCloseArgsQueue)
                {
                    processPeerCloseArgs(args.getReason());
                }
                _peerCloseArgsQueue.clear();

                Log.debug("Setting timeout for final processing...");

                // The timer callback runs finalProcessing after 500 ms and drops any exception it
                // throws; the state stays Completing until it runs.
                final ICEAgent agent = this;
                new TimeoutTimer(new SingleAction<Object>() {
                    public void invoke(Object state)
                    {
                        try { agent.finalProcessing(state); }
                        catch (Exception ignore) {}
                    }
                }, null).start(500);
            }
            catch (Exception ex)
            {
                // If anything above throws, the state remains Completing, so later calls return
                // early without raising Up again.
                Log.fatal("Could not conclude ICE processing.", ex);
            }
        }
    }

    /**
    * Creates local offer information for the desired media streams.
    * @param args The {@link ICECreateArgs} for this operation.
    */
    public void create(ICECreateArgs args) throws Exception
    {
        // The lock makes a second create throw; _createArgs is set before any work so that accept,
        // if it comes next, takes the offerer path.
        synchronized (_stateLock)
        {
            if (_createArgs != null)
                throw new Exception("Create has already been invoked.");
            _createArgs = args;
        }

        SDPMessage message;
        try
        {
            // accept already ran, so this agent answers: each remote stream is matched against
            // _desiredMediaStreams and the result becomes __mediaStreams, in the remote offer's
            // order; inline candidates are added only afterwards so their media indexes resolve.
            if (_acceptArgs != null)
            {
                ArrayListExtensions.addRange(__mediaStreams, processOfferedMediaStreams(ICEMediaStream.fromSDPMediaDescriptions(_acceptMessage.getMediaDescriptions(), _acceptMessage, getServerAddresses())));
                processEarlyRemoteCandidates(_acceptMessage);
            }
            else
            {
                // Offerer path: the desired streams themselves become __mediaStreams.
                raiseInit();
                ArrayListExtensions.addRange(__mediaStreams, _desiredMediaStreams);
            }

            // One media description is added per stream, in __mediaStreams order; that position is
            // the media index that remote candidates and the SDP answer refer back to.
            message = new SDPMessage(new SDPOrigin("127.0.0.1"), "IceLink");
            for (ICEMediaStream ms : __mediaStreams)
                message.addMediaDescription(ms.toSDPMediaDescription());
        }
        catch (Exception ex)
        {
            // Failure is always followed by complete, and the return means neither gathering nor
            // ICE starts.
            raiseCreateFailure(ex);
            raiseCreateComplete();
            return;
        }

        // With early candidates, local candidates are gathered now and written into the SDP when
        // the timer expires, and only then is success raised; otherwise the SDP goes out at once
        // with no candidates, and candidates follow through onCandidate.
        if (_earlyCandidates)
        {
            final ICEAgent agent = this;
            gatherCandidatesEarly(new DoubleAction<ICECandidate[], SDPMessage>() {
                public void invoke(ICECandidate[] candidates, SDPMessage message2)
                {
                    // Exceptions from gatheredCandidatesEarly, including any thrown by
                    // finishCreate or doICE, are dropped here on the timer thread.
                    try { agent.gatheredCandidatesEarly(candidates, message2); }
                    catch (Exception ignore) {}
                }
            }, message);
        }
        else
        {
            finishCreate(message);
        }
    }

    /**
    * Tears down the ICE connection and closes all streams.
    * @param args The {@link ICEDisconnectArgs} for this operation.
    */
    public void disconnect(final ICEDisconnectArgs args, boolean isDeadStream, boolean isRelayFailure, boolean notifyPeer) throws Exception
    {
        // Any exception in the try block leads to Down and a completion carrying that exception,
        // so a caller always hears back.
        try
        {
            synchronized (_stateLock)
            {
                // Only one disconnect can run at a time; _disconnectArgs is cleared when the last
                // stream reports closed, or in the catch below.
                if (_disconnectArgs != null)
                    throw new Exception("Disconnect operation is currently running.");
                _disconnectArgs = args;
                
                // The agent starts in Inactive and returns to it after a disconnect, so
                // disconnecting before doICE, or twice, fails here after _disconnectArgs has been
                // set; the catch then clears it.
                if (Global.equals(_state, ICEAgentState.Inactive))
                    throw new Exception("Agent is inactive.");
                
                Log.debugFormat("Disconnect requested. {0}", new String[] { (args.getReason() != null) ? args.getReason() : "" });
                // Inactive is set under the lock, so later calls take the branch above.
                _state = ICEAgentState.Inactive;
            }
    
            // The check thread is stopped before streams are closed so no new checks are sent on
            // closing sockets.
            _checkThread.stop();
            // The counter is set before any close is started, so a close callback that fires
            // synchronously cannot bring it to zero early.
            _disconnectsRemaining = ArrayListExtensions.getCount(__mediaStreams);
            for (ICEMediaStream ms : __mediaStreams)
            {
                final ICEAgent agent = this;
                // Each stream's close callback receives the reason as its state and decrements the
                // shared counter in disconnectComplete.
                ms.close(
                    args.getReason(),
                    notifyPeer,
                    new CallbackState(new SingleAction<Object>() {
                        public void invoke(Object state)
                        {
                            try { agent.disconnectComplete(state); }
                            catch (Exception ignore) {}
                        }
                    },
                    args.getReason()));
            }
    
            // Down is raised right away without waiting for the closes; the disconnect's own
            // OnComplete fires later from disconnectComplete.
            raiseDown(args.getReason(), isDeadStream, isRelayFailure);
        }
        catch (Exception ex)
        {
            // Down and a completion carrying the exception are raised together.
            raiseDown(args.getReason(), isDeadStream, isRelayFailure);
            raiseDisconnectComplete(args, ex);
    
            // Clears the field only if it holds this call's arguments, so a call rejected because
            // another disconnect is running does not wipe that disconnect's state.
            if (_disconnectArgs == args)
                _disconnectArgs = null;
        }
    }
    /**
     * Plain disconnect: not a dead stream, not a relay failure, and the peer is not notified.
     */
    public void disconnect(ICEDisconnectArgs args) throws Exception
    {
        disconnect(args, false, false, false);
    }

    /**
     * Counts down stream closes; only the call that brings the count to zero raises completion,
     * outside the lock, and releases the slot for another disconnect.
     */
    private void disconnectComplete(Object state)
    {
        synchronized (_disconnectLock)
        {
            _disconnectsRemaining--;
            if (_disconnectsRemaining > 0)
                return;
        }
        raiseDisconnectComplete(_disconnectArgs, null);
        _disconnectArgs = null;
    }

    /**
     * Starts connectivity checks once both the local and remote SDP are known; reached from accept
     * on the offerer and from finishCreate on the answerer.
     */
    private void doICE() throws Exception
    {
        synchronized (_stateLock)
        {
            // Only the first call, from Inactive, moves to Running; any later call returns without
            // doing anything.
            if (!Global.equals(_state, ICEAgentState.Inactive))
                return;
            _state = ICEAgentState.Running;
        }

        // With early candidates, gathering already started in create, so it is not repeated.
        if (!_earlyCandidates)
        {
            gatherCandidates();
        }

        try
        {
            // Apply remote properties from the SDP attributes.
            for (SDPAttribute attr : _acceptMessage.getSessionAttributes())
            {
                // Session-level cname, ufrag and password apply to every stream and overwrite any
                // per-stream peer values set earlier from the media descriptions.
                if (attr instanceof SDPSsrcAttribute)
                {
                    SDPSsrcAttribute ssrcAttr = (SDPSsrcAttribute)attr;
                    if (Global.equals(ssrcAttr.getAttributeName(), "cname"))
                    {
                        String cname = ssrcAttr.getAttributeValue();
                        for (ICEMediaStream ms : __mediaStreams)
                            ms.setPeerCname(cname);
                    }
                }
                else if (attr instanceof SDPIceUfragAttribute)
                {
                    String username = ((SDPIceUfragAttribute)attr).getUfrag();
                    for (ICEMediaStream ms : __mediaStreams)
                        ms.setPeerUsername(username);
                }
                else if (attr instanceof SDPIcePasswordAttribute)
                {
                    String password = ((SDPIcePasswordAttribute)attr).getPassword();
                    for (ICEMediaStream ms : __mediaStreams)
                        ms.setPeerPassword(password);
                }
            }

            // The remote streams are rebuilt from every media description, each given its position
            // as its index, for pairing below.
            ArrayList<ICEMediaStream> remoteStreams = new ArrayList<ICEMediaStream>();
            int i = 0;

            // Get media streams from remote answer.
            for (SDPMediaDescription md : _acceptMessage.getMediaDescriptions())
                remoteStreams.add(ICEMediaStream.fromSDPMediaDescription(md, _acceptMessage, getServerAddresses(), i++));
        
            // Local and remote streams are paired by position, so the counts must match; a
            // mismatch ends up in the catch and raises Down.
            if (ArrayListExtensions.getCount(__mediaStreams) != ArrayListExtensions.getCount(remoteStreams))
                throw new Exception("Remote answer had an incompatible number of stream descriptions.");

            // Initialize the local streams we offered.
            for (i = 0; i < ArrayListExtensions.getCount(__mediaStreams); i++)
                ArrayListExtensions.getItem(__mediaStreams).get(i).initialize(ArrayListExtensions.getItem(remoteStreams).get(i));

            // Enqueue checks.
            for (ICEMediaStream ms : __mediaStreams)
            {
                // Marking each check list Running makes it visible to getWaitingCandidatePair and
                // holds concludeProcessing back until it nominates.
                for (ICEComponent cm : ms.getComponents())
                    cm.getCheckList().setState(ICECheckListState.Running);
            }

            // Start the connectivity checks.
            _checkThread.start();

            // Peer is ready.
            synchronized (_peerReadyLock)
            {
                // The flag is set inside _peerReadyLock, the same lock raiseLocalCandidate
                // rechecks under, so no candidate can be queued after this drain; queued
                // candidates are then delivered in arrival order.
                _peerReady = true;
                for (ICELocalCandidateArgs args : _candidateArgsQueue)
                {
                    processCandidate(args.getCandidate());
                }
                _candidateArgsQueue.clear();
            }
        }
        catch (Exception ex)
        {
            // The failure is reported through Down, but _state stays Running.
            raiseDown(StringExtensions.concat("ICE processing failed. ", ex.getMessage()), false, false);
        }
    }

    /**
     * Runs on a timer 500 ms after Up. It marks the agent Completed, stops the check thread, and
     * for every component completes the check list, locks the active pair and starts keep-alives
     * on it; it relies on each component having an active pair by then.
     */
    private void finalProcessing(Object state) throws Exception
    {
        synchronized (_stateLock)
        {
            Log.debug("Stopping threads...");

            _state = ICEAgentState.Completed;
            _checkThread.stop();

            Log.debug("Locking active candidate pairs...");
            for (ICEMediaStream ms : __mediaStreams)
            {
                for (ICEComponent cm : ms.getComponents())
                {
                    cm.getCheckList().setState(ICECheckListState.Completed);
                    cm.lockActiveCandidatePair();
                    cm.getActiveCandidatePair().startKeepAlive();
                }
            }
        }
    }

    /**
     * Serializes the SDP into an OfferAnswer and raises success, then complete. If accept has
     * already run, the SDP is an answer and ICE starts at once; for an offerer, ICE waits for
     * accept.
     */
    private void finishCreate(SDPMessage message) throws Exception
    {
        OfferAnswer offerAnswer = new OfferAnswer();
        offerAnswer.setSdpMessage(message.toString());
        raiseCreateSuccess(offerAnswer);
        raiseCreateComplete();

        if (_acceptArgs != null)
        {
            doICE();
        }
    }

    /**
     * Chooses the local addresses, lets the LocalAddresses handler change them, then has each
     * enabled stream discover candidates on them. Configured private addresses take priority, then
     * real adapters if no virtual adapters are set, then virtual adapters.
     */
    private void gatherCandidates() throws Exception
    {
        try
        {
            ICELocalAddress[] localAddresses = null;

            // A null or empty private-address array falls through to discovery; each configured
            // address becomes an ICELocalAddress with a null mask and 0L.
            if (_privateIPAddresses != null && ArrayExtensions.getLength(_privateIPAddresses) != 0)
            {
                localAddresses = new ICELocalAddress[ArrayExtensions.getLength(_privateIPAddresses)];
                for (int i = 0; i < ArrayExtensions.getLength(_privateIPAddresses); i++)
                    localAddresses[i] = new ICELocalAddress(_privateIPAddresses[i], null, 0L);
            }
            else if (getVirtualAdapters() == null)
            {
                // Real adapters are read for both families, with IPv6 placed first in the combined
                // array; for example, 1 IPv6 and 2 IPv4 addresses give an array of length 3 with
                // IPv6 at index 0.
                ICELocalAddress[] ipv6Addresses = LocalNetwork.getLocalAddresses(AddressType.IPv6);
                ICELocalAddress[] ipv4Addresses = LocalNetwork.getLocalAddresses(AddressType.IPv4);

                localAddresses = new ICELocalAddress[ArrayExtensions.getLength(ipv6Addresses) + ArrayExtensions.getLength(ipv4Addresses)];

                int i = 0;
                for (ICELocalAddress addr : ipv6Addresses)
                    localAddresses[i++] = addr;
                for (ICELocalAddress addr : ipv4Addresses)
                    localAddresses[i++] = addr;

                // Check for any local addresses on the same network as a STUN server.
                for (ICELocalAddress addr : localAddresses)
                {
                    // This only logs an error and does not drop the address; it fires when a local
                    // address shares a subnet with a server address without being that same
                    // address.
                    for (TransportAddress remoteAddr : getServerAddresses())
                    {
                        if (addr.isLocalAddress(remoteAddr.getIPAddress()) && !Global.equals(addr.getIPAddress(), remoteAddr.getIPAddress()))
                            Log.errorFormat("Local address {0} and server address {1} appear to be on the same local network. STUN (and TURN) servers should reside on public networks separate from peer networks.", new String[] { addr.getIPAddress(), remoteAddr.getIPAddress() });
                    }
                }
            }
            else
            {
                localAddresses = new ICELocalAddress[ArrayExtensions.getLength(getVirtualAdapters())];
                for (int i = 0; i < ArrayExtensions.getLength(getVirtualAdapters()); i++)
                    localAddresses[i] = new ICELocalAddress(getVirtualAdapters()[i].getIPAddress(), "255.255.255.0", 1000000000L);
            }

            // A LocalAddresses handler may replace the array, and whatever it leaves in the args
            // is used from here on.
            localAddresses = raiseLocalAddresses(localAddresses);

            if (Log.getIsDebugEnabled())
            {
                for (ICELocalAddress localAddress : localAddresses)
                    Log.debugFormat("Discovered local address {0}.", new String[] { localAddress.toString() });
            }
            
            for (ICEMediaStream stream : __mediaStreams)
            {
                // Disabled streams, such as rejected ones, gather no candidates.
                if (!stream.getDisabled())
                {
                    stream.discoverCandidates(localAddresses, _turnUsernames, _turnRealms, _turnPasswords);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure is only logged; callers carry on as though gathering had been started.
            Log.error("Could not discover candidates.", ex);
        }
    }

    /**
     * Stored so the timer callback can reach it; create passes gatheredCandidatesEarly.
     */
    private DoubleAction<ICECandidate[], SDPMessage> _gatherCandidatesEarlyCallback;
    /**
     * The timer is started before gathering, so the deadline runs from the start of discovery and
     * fires whether or not gathering has finished.
     */
    private void gatherCandidatesEarly(DoubleAction<ICECandidate[], SDPMessage> callback, SDPMessage message) throws Exception
    {
        _gatherCandidatesEarlyCallback = callback;

        final ICEAgent agent = this;
        _earlyCandidatesTimer = new TimeoutTimer(new SingleAction<Object>() {
            public void invoke(Object state)
            {
                try { agent.gatherCandidatesEarlyTimeout(state); }
                catch (Exception ignore) {}
            }
        }, message);
        _earlyCandidatesTimer.start(_earlyCandidatesTimeout);

        gatherCandidates();
    }

    /**
     * Hands the candidates collected so far to the stored callback together with the SDP message
     * that came in as the timer state. Candidates found after this snapshot stay in
     * _earlyCandidateResults, because processCandidate keeps buffering while early mode is on.
     */
    private void gatherCandidatesEarlyTimeout(Object state)
    {
        SDPMessage message = (SDPMessage)state;

        ICECandidate[] candidates;
        synchronized (_earlyCandidateResultsLock)
        {
            candidates = _earlyCandidateResults.toArray(new ICECandidate[0]);
        }

        _gatherCandidatesEarlyCallback.invoke(candidates, message);
    }

    /**
     * Writes the gathered candidates into the SDP, then updates each description's port,
     * connection address and rtcp attribute from one component-1 and one component-2 candidate,
     * and finally completes create.
     */
    private void gatheredCandidatesEarly(ICECandidate[] candidates, SDPMessage message) throws Exception
    {
        // Append candidates.
        for (ICECandidate c : candidates)
        {
            // A candidate's media stream index selects its description, which matches the order in
            // which create added the descriptions.
            message.getMediaDescriptions()[c.getMediaStreamIndex()].addMediaAttribute(c.toSDPCandidateAttribute());
        }

        for (SDPMediaDescription md : message.getMediaDescriptions())
        {
            SDPAttribute[] attrs = md.getMediaAttributes();
            SDPCandidateAttribute rtpCandidate = null;
            SDPCandidateAttribute rtcpCandidate = null;

            for (SDPAttribute attr : attrs)
            {
                if (attr instanceof SDPCandidateAttribute)
                {
                    SDPCandidateAttribute candidate = (SDPCandidateAttribute)attr;
                    // The last matching attribute in the list wins; with a host and then a
                    // server-reflexive component-1 candidate, the m-line takes the
                    // server-reflexive port.
                    if (candidate.getComponentId() == 1)
                    {
                        rtpCandidate = candidate;
                    }
                    else if (candidate.getComponentId() == 2)
                    {
                        rtcpCandidate = candidate;
                    }
                }
            }

            // With no component-2 candidate, for example when RTP and RTCP share one component,
            // the rtcp attribute falls back to the RTP candidate.
            if (rtpCandidate != null && rtcpCandidate == null)
            {
                rtcpCandidate = rtpCandidate;
            }

            if (rtpCandidate != null)
            {
                if (md.getMedia() != null)
                    md.getMedia().setTransportPort(rtpCandidate.getPort());

                if (md.getConnectionData() != null)
                    md.getConnectionData().update(rtpCandidate.getConnectionAddress());
            }
            // Only rtcp attributes already present are updated; none are added.
            if (rtcpCandidate != null)
            {
                for (SDPAttribute attr : md.getMediaAttributes())
                {
                    if (attr instanceof SDPRtcpAttribute)
                    {
                        ((SDPRtcpAttribute)attr).update(rtcpCandidate.getPort(), rtcpCandidate.getConnectionAddress());
                    }
                }
            }
        }

        finishCreate(message);
    }
    
    private int __deadStreamTimeout;
    /**
    * The timeout before a peer is considered unresponsive.
    */
    public int getDeadStreamTimeout()
    {
        return __deadStreamTimeout;
    }
    
    private boolean __disableAutomaticReports;
    /**
    * Whether automatic RTCP reports are disabled.
    */
    public boolean getDisableAutomaticReports()
    {
        return __disableAutomaticReports;
    }
    
    private String __generatedCname;
    /**
    * The generated CNAME for the SDP offer.
    */
    public String getGeneratedCname()
    {
        return __generatedCname;
    }
    
    private String __generatedPassword;
    /**
    * The generated password for the SDP offer.
    */
    public String getGeneratedPassword()
    {
        return __generatedPassword;
    }
    
    private String __generatedUsername;
    /**
    * The generated username fragment for the SDP offer.
    */
    public String getGeneratedUsername()
    {
        return __generatedUsername;
    }
    
    /**
     * Passed into Init and Up event arguments; unlike the other settings, it is not pushed into
     * the streams.
     */
    private boolean __initiator;
    public boolean getInitiator()
    {
        return __initiator;
    }
    
    private int __keepAliveInterval;
    /**
    * The interval between session keep-alives.
    */
    public int getKeepAliveInterval()
    {
        return __keepAliveInterval;
    }
    
    /**
     * Streams actually in use, in SDP media order, so list position, media index and streamIndex
     * arguments all refer to the same stream; it stays empty until create runs.
     */
    private ArrayList<ICEMediaStream> __mediaStreams = new ArrayList<ICEMediaStream>();
    public ICEMediaStream[] getMediaStreams()
    {
        // Returns a new array each call, so callers cannot change the agent's list.
        return __mediaStreams.toArray(new ICEMediaStream[0]);
    }
    
    private ICEAgentRole __role;
    /**
    * Is the agent controlling or controlled?
    */
    public ICEAgentRole getRole()
    {
        return __role;
    }
    
    /**
     * Returns the internal array itself.
     */
    public TransportAddress[] getServerAddresses()
    {
        return _serverAddresses;
    }
    
    private boolean __suppressPrivateCandidates;
    /**
    * Suppress the use of private IP address candidates.
    */
    public boolean getSuppressPrivateCandidates()
    {
        return __suppressPrivateCandidates;
    }
    
    private boolean __suppressPublicCandidates;
    /**
    * Suppress the use of public IP address candidates.
    */
    public boolean getSuppressPublicCandidates()
    {
        return __suppressPublicCandidates;
    }
    
    private boolean __suppressRelayCandidates;
    /**
    * Suppress the use of relayed (TURN) candidates.
    */
    public boolean getSuppressRelayCandidates()
    {
        return __suppressRelayCandidates;
    }
    
    /**
     * Random 64-bit value drawn in the constructor and pushed to every stream.
     */
    private long __tieBreaker;
    public long getTieBreaker()
    {
        return __tieBreaker;
    }
    
    /**
     * When set, and no private addresses are configured, these replace real adapter discovery in
     * gatherCandidates.
     */
    private VirtualAdapter[] __virtualAdapters;
    /**
    * Virtual adapters that replace the actual network adapters.
    */
    public VirtualAdapter[] getVirtualAdapters()
    {
        return __virtualAdapters;
    }
    
    /**
     * Supplies the check thread with its next pair: the first Waiting pair, in stream, component
     * and pair order, among Running check lists, whose remote candidate has both a peer username
     * and password. It returns null when no pair qualifies.
     */
    ICECandidatePair getWaitingCandidatePair()
    {
        for (ICEMediaStream ms : __mediaStreams)
        {
            for (ICEComponent cm : ms.getComponents())
            {
                if (Global.equals(cm.getCheckList().getState(), ICECheckListState.Running))
                {
                    for (ICECandidatePair p : cm.getCheckList().getCandidatePairs())
                    {
                        boolean isCheckValid = true;
                        if (Global.equals(p.getState(), ICECandidatePairState.Waiting))
                        {
                            // Assign the peer's credentials to the remote candidate.
                            p.getRemoteCandidate().setCname(ms.getPeerCname());
                            // Peer credentials are copied onto the remote candidate on every scan,
                            // so values learned after the candidate was added, such as those from
                            // the answer's session attributes, are picked up.
                            p.getRemoteCandidate().setUsername(ms.getPeerUsername());
                            p.getRemoteCandidate().setPassword(ms.getPeerPassword());

                            // A Waiting pair without credentials is skipped rather than failed; it
                            // stays Waiting and becomes eligible once the credentials are known.
                            if (p.getRemoteCandidate().getUsername() == null)
                            {
                                isCheckValid = false;
                            }
                            if (p.getRemoteCandidate().getPassword() == null)
                            {
                                isCheckValid = false;
                            }
                        }
                        else
                        {
                            isCheckValid = false;
                        }

                        if (isCheckValid)
                            return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the remote IP of the first component whose active pair has a server-reflexive or
     * relayed candidate on either side, or null if every pair is host or peer-reflexive. It reads
     * each component's active pair without a null check.
     */
    private String getWideRemoteIPAddress()
    {
        for (ICEMediaStream ms : __mediaStreams)
        {
            for (ICEComponent cm : ms.getComponents())
            {
                ICECandidatePair activePair = cm.getActiveCandidatePair();
                ICECandidate localCandidate = activePair.getLocalCandidate();
                ICECandidate remoteCandidate = activePair.getRemoteCandidate();
                if (localCandidate instanceof ICEUdpServerReflexiveCandidate || localCandidate instanceof ICEUdpRelayedCandidate || localCandidate instanceof ICETcpRelayedCandidate
                    || remoteCandidate instanceof ICEUdpServerReflexiveCandidate || remoteCandidate instanceof ICEUdpRelayedCandidate || remoteCandidate instanceof ICETcpRelayedCandidate)
                {
                    return remoteCandidate.getIPAddress();
                }
            }
        }
        return null;
    }

    /**
     * Set true in doICE; until then raiseLocalCandidate queues local candidates in
     * _candidateArgsQueue, unless early candidates are enabled.
     */
    private boolean _peerReady = false;
    private Object _peerReadyLock = new Object();
    private ArrayList<ICELocalCandidateArgs> _candidateArgsQueue = new ArrayList<ICELocalCandidateArgs>();
    /**
     * Inbound SCTP, RTP, RTCP and close events received before Completing are held here under
     * _stateLock and emptied by concludeProcessing.
     */
    private ArrayList<ICEPeerSCTPMessageArgs> _peerSCTPMessageArgsQueue = new ArrayList<ICEPeerSCTPMessageArgs>();
    private ArrayList<ICEPeerRTPPacketArgs> _peerRTPPacketArgsQueue = new ArrayList<ICEPeerRTPPacketArgs>();
    private ArrayList<ICEPeerRTCPPacketsArgs> _peerRTCPPacketsArgsQueue = new ArrayList<ICEPeerRTCPPacketsArgs>();
    private ArrayList<ICEPeerCloseArgs> _peerCloseArgsQueue = new ArrayList<ICEPeerCloseArgs>();

    /**
     * Becomes true once processEarlyRemoteCandidates has run; until then addRemoteCandidate queues
     * trickled candidates in _remoteCandidateQueue.
     */
    private boolean _readyForRemoteCandidates = false;
    private ArrayList<Candidate> _remoteCandidateQueue = new ArrayList<Candidate>();
    private Object _remoteCandidateQueueLock = new Object();

    /**
     * Stream closes still outstanding for the current disconnect, decremented under
     * _disconnectLock.
     */
    private int _disconnectsRemaining = 0;
    private Object _disconnectLock = new Object();

    /**
     * Guards _state, _createArgs, _acceptArgs, _disconnectArgs and the inbound queues.
     */
    private Object _stateLock = new Object();

    /**
     * Forwards a keep-alive request to every stream, including disabled ones.
     */
    public void keepAlive() throws Exception
    {
        for (ICEMediaStream ms : __mediaStreams)
        {
            ms.keepAlive();
        }
    }

    /**
     * Places a remote candidate on a stream's component. It checks that the media index is in
     * range, that the transport is UDP in any letter case, and that the component id lies between
     * 1 and the component count; then it builds the candidate and stamps it with the peer's
     * credentials.
     */
    private boolean performAddRemoteCandidate(int sdpMediaIndex, SDPCandidateAttribute sdpCandidateAttribute) throws Exception
    {
        if (sdpMediaIndex < 0 || sdpMediaIndex >= ArrayListExtensions.getCount(__mediaStreams))
        {
            Log.error("Candidate received with invalid media index.");
            return false;
        }

        ICEMediaStream stream = ArrayListExtensions.getItem(__mediaStreams).get(sdpMediaIndex);
        ICEComponent component;
        ICECandidate candidate;

        if (!Global.equals(StringExtensions.toLower(sdpCandidateAttribute.getProtocol()), "udp"))
        {
            if (Log.getIsDebugEnabled())
                Log.debugFormat("Could not add SDP candidate '{0}' for {1} stream. Non-UDP candidates are not supported.", new String[] { sdpCandidateAttribute.toString(), stream.getSdpMediaType() });

            return false;
        }

        if (sdpCandidateAttribute.getComponentId() < 1 || sdpCandidateAttribute.getComponentId() > ArrayExtensions.getLength(stream.getComponents()))
        {
            if (Log.getIsDebugEnabled())
                Log.debugFormat("Could not add SDP candidate '{0}' for {1} stream. Component with index {2} does not exist.", new String[] { sdpCandidateAttribute.toString(), stream.getSdpMediaType(), IntegerExtensions.toString(Integer.valueOf(sdpCandidateAttribute.getComponentId())) });

            return false;
        }
        // Component ids are 1-based; id 2 on a two-component stream maps to components[1], while
        // id 2 on a single-component stream is rejected above.
        component = stream.getComponents()[sdpCandidateAttribute.getComponentId() - 1];

        // Create the candidate from the properties of the sdp candidate attribute.
        candidate = ICECandidate.fromSDPCandidateAttribute(sdpCandidateAttribute, component);

        // Credentials may still be null at this point; getWaitingCandidatePair refreshes them
        // before the pair is checked.
        candidate.setCname(stream.getPeerCname());
        candidate.setUsername(stream.getPeerUsername());
        candidate.setPassword(stream.getPeerPassword());

        component.addRemoteCandidate(candidate);
        return true;
    }
    
    /**
     * Offerer side: pairs each answered stream with the local stream at the same position, copies
     * the peer's disabled flag, fingerprint and credentials, removes any encryption mode or media
     * format the answer lacks, and settles a Default encryption role.
     */
    private void processAnsweredMediaStreams(ICEMediaStream[] mediaStreams) throws Exception
    {
        if (ArrayListExtensions.getCount(__mediaStreams) != ArrayExtensions.getLength(mediaStreams))
            throw new Exception("Answer contained an unexpected number of media streams.");

        int i;

        for (i = 0; i < ArrayExtensions.getLength(mediaStreams); i++)
        {
            ICEMediaStream msRemote = mediaStreams[i];
            ICEMediaStream msLocal = ArrayListExtensions.getItem(__mediaStreams).get(i);

            msLocal.setDisabled(msRemote.getDisabled());

            msLocal.setRemoteFingerprintAttribute(msRemote.getFingerprintAttribute());
            msLocal.setPeerCname(msRemote.getCname());
            msLocal.setPeerUsername(msRemote.getUsername());
            msLocal.setPeerPassword(msRemote.getPassword());

            // A stream disabled by the peer stays in the list with only a warning; the send
            // methods refuse to use it.
            if (msLocal.getDisabled())
                Log.warnFormat("Remote answer contained a disabled {0} stream.", new String[] { msLocal.getSdpMediaType() });

            // Remove encryption modes the peer doesn't support.
            for (EncryptionMode mode : msLocal.getEncryptionModes())
            {
                boolean found = false;
                for (EncryptionMode remoteMode : msRemote.getEncryptionModes())
                {
                    if (Global.equals(mode, remoteMode))
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                    msLocal.removeEncryptionMode(mode);
            }

            // Remove formats the peer doesn't support.
            for (ICEMediaFormat optionLocal : msLocal.getMediaFormats())
            {
                boolean found = false;
                for (ICEMediaFormat optionRemote : msRemote.getMediaFormats())
                {
                    // A local format survives only if encoding name (ignoring case), clock rate,
                    // parameters and RTP payload type all match; this is stricter than the offer
                    // matching in processOfferedMediaStreams, which ignores payload type.
                    if (
                        Global.equals(StringExtensions.toLower(optionLocal.getEncodingName()), StringExtensions.toLower(optionRemote.getEncodingName()))
                        && optionLocal.getClockRate() == optionRemote.getClockRate()
                        && Global.equals(optionLocal.getEncodingParameters(), optionRemote.getEncodingParameters())
                        && optionLocal.getRtpPayloadType() == optionRemote.getRtpPayloadType()
                    )
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                    msLocal.removeMediaFormat(optionLocal);
            }

            // Configure actual encryption roles.
            if (Global.equals(msLocal.getEncryptionRole(), EncryptionRole.Default))
            {
                // With a Default local role, updateEncryption receives false only when the answer
                // is Passive; any other remote role gives true.
                if (Global.equals(msRemote.getEncryptionRole(), EncryptionRole.Passive))
                {
                    msLocal.updateEncryption(false);
                }
                else
                {
                    msLocal.updateEncryption(true);
                }
            }
        }
    }

    /**
     * In early mode, candidates are buffered for the SDP written in gatheredCandidatesEarly;
     * otherwise each one is raised at once as a Candidate through onCandidate.
     */
    private void processCandidate(ICECandidate candidate) throws Exception
    {
        if (_earlyCandidates)
        {
            synchronized (_earlyCandidateResultsLock)
            {
                _earlyCandidateResults.add(candidate);
            }
        }
        else
        {
            raiseCandidate(candidate.toCandidate());
        }
    }

    /**
     * A dead stream is turned into a disconnect through raiseDeadStream.
     */
    private void processDeadStream(ICEMediaStream stream) throws Exception
    {
        raiseDeadStream(stream);
    }

    /**
     * A finished DTLS handshake may be the last step pending, so completion is re-evaluated.
     */
    private void processDTLSFinished() throws Exception
    {
        concludeProcessing();
    }

    private void processDTLSRemoteCertificate(byte[] rawCertificate)
    {
        raiseRemoteCertificate(rawCertificate);
    }

    /**
     * Adds every a=candidate line in the remote SDP, using the description's position as the media
     * index, then replays trickled candidates queued before this point and opens the gate for
     * direct adds. __mediaStreams must already be filled, or every index is rejected.
     */
    private void processEarlyRemoteCandidates(SDPMessage message) throws Exception
    {
        for (int mdIndex = 0; mdIndex < ArrayExtensions.getLength(message.getMediaDescriptions()); mdIndex++)
        {
            SDPMediaDescription mediaDescription = message.getMediaDescriptions()[mdIndex];
            for (SDPAttribute attribute : mediaDescription.getMediaAttributes())
            {
                if (attribute instanceof SDPCandidateAttribute)
                {
                    performAddRemoteCandidate(mdIndex, (SDPCandidateAttribute)attribute);
                }
            }
        }

        // Remote candidate queuing.
        if (!_readyForRemoteCandidates)
        {
            synchronized (_remoteCandidateQueueLock)
            {
                // Queued candidates are added in arrival order after the inline ones, and the flag
                // is set inside the lock so no new candidate is queued after the drain.
                if (!_readyForRemoteCandidates)
                {
                    for (Candidate c : _remoteCandidateQueue)
                    {
                        performAddRemoteCandidate(
                            c.getSdpMediaIndex().getValue(),
                            (SDPCandidateAttribute)SDPAttribute.parse(c.getSdpCandidateAttribute()));
                    }
                    _remoteCandidateQueue.clear();

                    _readyForRemoteCandidates = true;
                }
            }
        }
    }

    private void processLocalCandidate(ICECandidate candidate) throws Exception
    {
        raiseLocalCandidate(candidate);
    }

    /**
     * Answerer side: returns one stream per remote stream, in the offer's order. Each one is
     * either an agreed stream built from the first compatible desired stream of the same media
     * type and protocol, or a disabled, Inactive stream mirroring the remote one.
     */
    private ICEMediaStream[] processOfferedMediaStreams(ICEMediaStream[] mediaStreams) throws Exception
    {
        ArrayList<ICEMediaStream> processedMediaStreams = new ArrayList<ICEMediaStream>();
        for (ICEMediaStream msRemote : mediaStreams)
        {
            ICEMediaStream foundLocal = null;
            // Holds the value from the last desired stream examined, so a reject uses false unless
            // a same-type, same-protocol candidate was examined with both sides offering DTLS.
            boolean useDtls = false;
            
            for (ICEMediaStream msLocal : _desiredMediaStreams)
            {
                // Only desired streams with the same SDP media type and protocol are considered.
                if (!(Global.equals(msLocal.getSdpMediaType(), msRemote.getSdpMediaType()) && Global.equals(msLocal.getProtocol(), msRemote.getProtocol())))
                    continue;

                // DTLS is used only when both sides offer it.
                if (msLocal.getOfferDtls() && msRemote.getOfferDtls())
                {
                    useDtls = true;
                }
                else
                {
                    useDtls = false;
                }

                // Multiplexing is on only when both sides want it. The next test skips this
                // desired stream when the remote offers neither an encryption mode nor usable
                // DTLS.
                boolean multiplexRtpRtcp = (msLocal.getMultiplexRtpRtcp() && msRemote.getMultiplexRtpRtcp());

                // Remote must offer an encryption mode or DTLS.
                if (ArrayExtensions.getLength(msRemote.getEncryptionModes()) > 0 || useDtls)
                {
                    // Get intersection of media formats -- preserve remote's list order.
                    ArrayList<ICEMediaFormat> matchingOptions = new ArrayList<ICEMediaFormat>();
                    // Collects the remote formats that share encoding name (ignoring case), clock
                    // rate and parameters with some local format, keeping the remote objects and
                    // their payload types; remote [opus/48000/2, PCMU/8000] against local
                    // [PCMU/8000] yields [PCMU/8000].
                    for (ICEMediaFormat remoteOption : msRemote.getMediaFormats())
                    {
                        for (ICEMediaFormat option : msLocal.getMediaFormats())
                        {
                            if (Global.equals(StringExtensions.toLower(option.getEncodingName()), StringExtensions.toLower(remoteOption.getEncodingName()))
                                && option.getClockRate() == remoteOption.getClockRate()
                                && Global.equals(option.getEncodingParameters(), remoteOption.getEncodingParameters()))
                            {
                                matchingOptions.add(remoteOption);
                                break;
                            }
                        }
                    }

                    // Get intersection of encryption modes -- preserve remote's list order.
                    ArrayList<EncryptionMode> matchingModes = new ArrayList<EncryptionMode>();
                    // Common encryption modes, kept in the remote's order, so the first entry is
                    // the remote's most preferred shared mode.
                    for (EncryptionMode remoteMode : msRemote.getEncryptionModes())
                    {
                        for (EncryptionMode localMode : msLocal.getEncryptionModes())
                        {
                            if (Global.equals(remoteMode, localMode))
                            {
                                matchingModes.add(remoteMode);
                                break;
                            }
                        }
                    }

                    // At this point we have determined available media formats and encryption modes.
                    // Now match up protocols.
                    boolean protocolMatch = false;
                    if (Global.equals(msLocal.getProtocol(), StreamProtocol.Sctp))
                    {
                        // SCTP streams ignore formats and modes; they need the same SCTP protocol
                        // and DTLS.
                        protocolMatch = Global.equals(msLocal.getSctpProtocol(), msRemote.getSctpProtocol());
                        if (!useDtls) protocolMatch = false;
                    }
                    else
                    {
                        // RTP-style streams need at least one common format and, without DTLS, at
                        // least one common encryption mode.
                        protocolMatch =
                            ArrayListExtensions.getCount(matchingOptions) != 0;

                        // Require a matching encryption mode when not using DTLS.
                        if (!useDtls)
                        {
                            if (ArrayListExtensions.getCount(matchingModes) == 0) protocolMatch = false;
                        }
                    }

                    // With DTLS no encryption modes are carried; otherwise exactly one, the first
                    // common mode.
                    if (protocolMatch)
                    {
                        // Found a match, store results.
                        EncryptionMode[] thisModes = useDtls ? new EncryptionMode[0] : new EncryptionMode[] { ArrayListExtensions.getItem(matchingModes).get(0) };
                        Direction thisDirection = msLocal.getDirection();
                        EncryptionRole thisEncryptionRole = msLocal.getEncryptionRole();

                        // Determine directionality.
                        if (Global.equals(thisDirection, Direction.SendReceive))
                        {
                            // A SendReceive local stream takes the opposite of a one-way remote:
                            // remote ReceiveOnly gives SendOnly and remote SendOnly gives
                            // ReceiveOnly; any other local direction is kept as configured.
                            if (Global.equals(msRemote.getDirection(), Direction.ReceiveOnly))
                            {
                                thisDirection = Direction.SendOnly;
                            }
                            else if (Global.equals(msRemote.getDirection(), Direction.SendOnly))
                            {
                                thisDirection = Direction.ReceiveOnly;
                            }
                        }

                        // Set encryption role.
                        if (Global.equals(thisEncryptionRole, EncryptionRole.Default))
                        {
                            // A Default role takes the opposite of the remote: remote Active gives
                            // Passive, and anything else gives Active.
                            if (Global.equals(msRemote.getEncryptionRole(), EncryptionRole.Active))
                            {
                                thisEncryptionRole = EncryptionRole.Passive;
                            }
                            else
                            {
                                thisEncryptionRole = EncryptionRole.Active;
                            }
                        }

                        // Construct the agreed upon stream.
                        foundLocal = new ICEMediaStream(
                            getServerAddresses(),
                            matchingOptions.toArray(new ICEMediaFormat[0]),
                            msLocal.getSdpMediaType(),
                            msLocal.getProtocol(),
                            msLocal.getRtpMode(),
                            thisDirection,
                            thisModes,
                            thisEncryptionRole,
                            useDtls,
                            multiplexRtpRtcp,
                            msLocal.getSctpProtocol(),
                            msLocal.getSctpChannelCount(),
                            msLocal.getSctpPort(),
                            msLocal.getSctpMaxMessageSize(),
                            msLocal.getSynchronizationSource(),
                            msRemote.getIndex());

                        // Copy local configurable items.
                        foundLocal._portMin = msLocal._portMin;
                        // The new stream takes the remote index so its media index matches its
                        // position in the offer; local-only settings such as port range, queue
                        // limit, keep-alive thread flag and dynamic properties are copied from the
                        // desired stream.
                        foundLocal._portMax = msLocal._portMax;
                        foundLocal._maxQueuedPackets = msLocal._maxQueuedPackets;
                        foundLocal.setDisableKeepAliveThread(msLocal.getDisableKeepAliveThread());
                        foundLocal.setDynamicProperties(msLocal.getDynamicProperties());

                        // Copy remote configurable items.
                        if (useDtls)
                        {
                            // The remote fingerprint is kept only when DTLS is in use.
                            foundLocal.setRemoteFingerprintAttribute(msRemote.getFingerprintAttribute());
                        }

                        // The first compatible desired stream wins; desired streams are not
                        // consumed, so the same one can match several remote streams.
                        break;
                    }
                }
            }

            // If no match was found, store a reject.
            if (foundLocal == null)
            {
                // This media stream was rejected.
                foundLocal = new ICEMediaStream(
                    getServerAddresses(),
                    msRemote.getMediaFormats(),
                    msRemote.getSdpMediaType(),
                    msRemote.getProtocol(),
                    msRemote.getRtpMode(),
                    Direction.Inactive,
                    msRemote.getEncryptionModes(),
                    msRemote.getEncryptionRole(),
                    msRemote.getOfferDtls(),
                    msRemote.getMultiplexRtpRtcp(),
                    msRemote.getSctpProtocol(),
                    msRemote.getSctpChannelCount(),
                    msRemote.getSctpPort(),
                    msRemote.getSctpMaxMessageSize(),
                    msRemote.getSynchronizationSource(),
                    msRemote.getIndex());
                // A rejected stream mirrors the remote's parameters with direction Inactive and is
                // disabled, so it keeps its place in the answer but is not used.
                foundLocal.setDisabled(true);
                Log.warnFormat("Remote offer contained an unexpected {0} stream.", new String[] { foundLocal.getSdpMediaType() });
            }

            // Peer credentials are taken from the remote stream for agreed and rejected streams
            // alike.
            foundLocal.setPeerCname(msRemote.getCname());
            foundLocal.setPeerUsername(msRemote.getUsername());
            foundLocal.setPeerPassword(msRemote.getPassword());
            
            // Agent settings and callbacks are applied before encryption is initialized, matching
            // how the constructor prepares desired streams.
            updateMediaStreamProps(foundLocal);
            setMediaStreamCallbacks(foundLocal);

            if (foundLocal.getOfferDtls())
            {
                // One certificate is shared by all DTLS streams: generated the first time it is
                // needed, and regenerated only when it is expiring and auto-regeneration is on.
                if (_dtlsCertificate == null)
                {
                    Log.info("Generating DTLS certificate...");
                    _dtlsCertificate = Certificate.generateCertificate();
                    Log.info("DTLS certificate has been generated.");
                }
                else if (_dtlsCertificate.getIsExpiring() && _dtlsCertificate.getAutoRegenerate())
                {
                    _dtlsCertificate.regenerate();
                }
    
                foundLocal.setDtlsCertificate(_dtlsCertificate);
                foundLocal.setDtlsCipherSuites(_dtlsCipherSuites);
                foundLocal.setDtlsServerMinVersion(_dtlsServerMinVersion);
                foundLocal.setDtlsServerMaxVersion(_dtlsServerMaxVersion);
                foundLocal.setDtlsClientVersion(_dtlsClientVersion);
            }
            
            // Encryption is initialized from useDtls, which may differ from the stream's own DTLS
            // flag on a reject.
            foundLocal.initializeEncryption(useDtls);

            // Copy crypto attribute tags from offer.
            if (msRemote.getCryptoAttributes() != null && foundLocal.getCryptoAttributes() != null)
            {
                // For each crypto suite both sides list, the local attribute takes the remote's
                // tag, so the answer refers back to the offer's tags.
                for (SDPCryptoAttribute remoteAttribute : msRemote.getCryptoAttributes())
                {
                    for (SDPCryptoAttribute localAttribute : foundLocal.getCryptoAttributes())
                    {
                        if (Global.equals(remoteAttribute.getCryptoSuite(), localAttribute.getCryptoSuite()))
                            localAttribute.setTag(remoteAttribute.getTag());
                    }
                }
            }

            processedMediaStreams.add(foundLocal);
        }

        return processedMediaStreams.toArray(new ICEMediaStream[0]);
    }

    private void processPeerClose(String reason) throws Exception
    {
        raisePeerClose(reason);
    }

    private void processPeerCloseArgs(String reason) throws Exception
    {
        // A null or empty reason is replaced with a default.
        String _reason = StringExtensions.isNullOrEmpty(reason) ? "Peer closed link." : reason;
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(_reason);
        
        final ICEAgent agent = this;
        disconnectArgs.setOnComplete(new SingleAction<ICEDisconnectCompleteArgs>() {
            public void invoke(ICEDisconnectCompleteArgs args)
            {
                try { agent.processPeerCloseArgsComplete(args); }
                catch (Exception ignore) {}
            }
        });
        
        // Disconnects with notifyPeer set; its completion handler raises Down a second time, but
        // only if the disconnect succeeded.
        disconnect(disconnectArgs, false, false, true);
    }

    private void processPeerCloseArgsComplete(ICEDisconnectCompleteArgs args)
    {
        if (args.getException() == null)
        {
            raiseDown(args.getReason(), false, false);
        }
    }

    /**
     * Null packets are dropped without an event; this runs only once Completing has been reached,
     * directly or from the queue replay.
     */
    private void processPeerRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream stream)
    {
        if (packets != null)
            raiseReceiveRTCP(stream, packets);
    }

    private void processPeerRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream stream)
    {
        if (packet != null)
            raiseReceiveRTP(stream, mediaFormat, packet);
    }

    private void processPeerSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream stream)
    {
        if (message != null)
            raiseReceiveSCTP(stream, message, channelIndex);
    }

    /**
     * A relay failure is turned into a disconnect through raiseRelayFailure.
     */
    private void processRelayFailure(ICEMediaStream stream) throws Exception
    {
        raiseRelayFailure(stream);
    }

    /**
     * Passes inbound packets to raisePeerRTCPPackets, which queues them or delivers them depending
     * on state.
     */
    private void processRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream stream)
    {
        raisePeerRTCPPackets(packets, localCandidate, remoteAddress, stream);
    }

    private void processRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream stream)
    {
        raisePeerRTPPacket(packet, localCandidate, remoteAddress, mediaFormat, stream);
    }

    /**
     * Finished SCTP setup may be the last pending step, so completion is re-evaluated.
     */
    private void processSCTPFinished() throws Exception
    {
        concludeProcessing();
    }

    private void processSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream stream)
    {
        raisePeerSCTPMessage(message, channelIndex, stream);
    }

    private void processSendRTCPPackets(RTCPPacket[] packets, ICEMediaStream stream)
    {
        raiseSendRTCP(stream, packets);
    }

    /**
     * Each STUN request from the peer can teach a new candidate, add a pair or carry a nomination.
     */
    private void processSTUNRequest(STUNMessage message, ICECandidate localCandidate, TransportAddress remoteAddress, boolean isRemoteAddressPublic) throws Exception
    {
        updateCandidatePair(message, localCandidate, remoteAddress, isRemoteAddressPublic);
    }

    /**
     * _acceptArgs and _acceptMessage are set by accept and later read by create and doICE to
     * decide roles and build streams.
     */
    private ICEAcceptArgs _acceptArgs;
    private SDPMessage _acceptMessage;
    /**
     * Completion is raised only if a handler is set, and it carries the original OfferAnswer and
     * the caller's dynamic properties.
     */
    private void raiseAcceptComplete()
    {
        if (_acceptArgs.getOnComplete() != null)
        {
            ICEAcceptCompleteArgs args = new ICEAcceptCompleteArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());
            _acceptArgs.getOnComplete().invoke(args);
        }
    }
    
    private void raiseAcceptFailure(Exception ex)
    {
        if (_acceptArgs.getOnFailure() != null)
        {
            ICEAcceptFailureArgs args = new ICEAcceptFailureArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());
            args.setException(ex);
            _acceptArgs.getOnFailure().invoke(args);
        }
    }
    
    private void raiseAcceptSuccess()
    {
        if (_acceptArgs.getOnSuccess() != null)
        {
            ICEAcceptSuccessArgs args = new ICEAcceptSuccessArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());
            // Success reports the streams as they stand after reconciliation; for an answerer this
            // list is still empty at this point.
            args.setMediaStreams(__mediaStreams.toArray(new ICEMediaStream[0]));
            _acceptArgs.getOnSuccess().invoke(args);
        }
    }

    private void raiseCandidate(Candidate value)
    {
        SingleAction<ICEAgentCandidateArgs> onCandidate = _onCandidate;
        if (onCandidate != null)
        {
            ICEAgentCandidateArgs args = new ICEAgentCandidateArgs();
            args.setCandidate(value);
            args.setDynamicProperties(super.getDynamicProperties());
            onCandidate.invoke(args);
        }
    }
    
    /**
     * Set by create; a non-null value tells accept that the incoming SDP is an answer.
     */
    private ICECreateArgs _createArgs;
    private void raiseCreateComplete()
    {
        if (_createArgs.getOnComplete() != null)
        {
            ICECreateCompleteArgs args = new ICECreateCompleteArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());
            _createArgs.getOnComplete().invoke(args);
        }
    }
    
    private void raiseCreateFailure(Exception ex)
    {
        if (_createArgs.getOnFailure() != null)
        {
            ICECreateFailureArgs args = new ICECreateFailureArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());
            args.setException(ex);
            _createArgs.getOnFailure().invoke(args);
        }
    }
    
    private void raiseCreateSuccess(OfferAnswer offerAnswer)
    {
        if (_createArgs.getOnSuccess() != null)
        {
            ICECreateSuccessArgs args = new ICECreateSuccessArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());
            args.setOfferAnswer(offerAnswer);
            _createArgs.getOnSuccess().invoke(args);
        }
    }
    
    /**
     * Disconnects with the dead-stream flag; the completion handler raises Down again with that
     * flag if the disconnect succeeded.
     */
    void raiseDeadStream(ICEMediaStream stream) throws Exception
    {
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(StringExtensions.format("Dead stream detected ({0}).", stream.getSdpMediaType()));
        
        final ICEAgent agent = this;
        disconnectArgs.setOnComplete(new SingleAction<ICEDisconnectCompleteArgs>() {
            public void invoke(ICEDisconnectCompleteArgs args)
            {
                try { agent.raiseDeadStreamComplete(args); }
                catch (Exception ignore) {}
            }
        });
        
        disconnect(disconnectArgs, true, false, false);
    }
    
    private void raiseDeadStreamComplete(ICEDisconnectCompleteArgs args)
    {
        if (args.getException() == null)
        {
            raiseDown(args.getReason(), true, false);
        }
    }
    
    /**
     * Tolerates null so a late completion after the arguments were cleared does nothing.
     */
    private void raiseDisconnectComplete(ICEDisconnectArgs disconnectArgs, Exception ex)
    {
        if (disconnectArgs != null)
        {
            if (disconnectArgs.getOnComplete() != null)
            {
                ICEDisconnectCompleteArgs args = new ICEDisconnectCompleteArgs();
                args.setDynamicProperties(disconnectArgs.getDynamicProperties());
                args.setReason(disconnectArgs.getReason());
                args.setException(ex);
                disconnectArgs.getOnComplete().invoke(args);
            }
        }
    }
    
    /**
     * Marks every stream completed before notifying, with the reason and the dead-stream and
     * relay-failure flags passed through.
     */
    private void raiseDown(String reason, boolean isDeadStream, boolean isRelayFailure)
    {
        for (ICEMediaStream ms : __mediaStreams)
        {
            ms.setCompleted();
        }

        SingleAction<ICEAgentDownArgs> onDown = _onDown;
        if (onDown != null)
        {
            ICEAgentDownArgs args = new ICEAgentDownArgs();
            args.setReason(reason);
            args.setDynamicProperties(super.getDynamicProperties());
            args.setDeadStreamDetected(isDeadStream);
            args.setRelayFailureDetected(isRelayFailure);
            onDown.invoke(args);
        }
    }
    
    private void raiseInit()
    {
        SingleAction<ICEAgentInitArgs> onInit = _onInit;
        if (onInit != null)
        {
            ICEAgentInitArgs args = new ICEAgentInitArgs();
            // Init carries the initiator flag and the agent's dynamic properties.
            args.setInitiator(getInitiator());
            args.setDynamicProperties(super.getDynamicProperties());
            onInit.invoke(args);
        }
    }
    
    /**
     * Returns the handler's possibly replaced array, or the input unchanged when no handler is
     * set.
     */
    private ICELocalAddress[] raiseLocalAddresses(ICELocalAddress[] localAddresses)
    {
        SingleAction<ICEAgentLocalAddressesArgs> onLocalAddresses = _onLocalAddresses;
        if (onLocalAddresses != null)
        {
            ICEAgentLocalAddressesArgs args = new ICEAgentLocalAddressesArgs();
            args.setLocalAddresses(localAddresses);
            args.setDynamicProperties(super.getDynamicProperties());
            onLocalAddresses.invoke(args);
            localAddresses = args.getLocalAddresses();
        }
        return localAddresses;
    }

    /**
     * Before doICE, local candidates are queued unless early mode is on, in which case
     * processCandidate buffers them for the SDP; the double check under _peerReadyLock pairs with
     * doICE's drain.
     */
    void raiseLocalCandidate(ICECandidate candidate) throws Exception
    {
        if (!_peerReady && !_earlyCandidates)
        {
            synchronized (_peerReadyLock)
            {
                if (!_peerReady)
                {
                    ICELocalCandidateArgs args = new ICELocalCandidateArgs();
                    args.setCandidate(candidate);
                    _candidateArgsQueue.add(args);
                    return;
                }
            }
        }
        processCandidate(candidate);
    }

    /**
     * Close requests received before Completing are queued and replayed after the buffered data in
     * concludeProcessing; afterwards they disconnect immediately.
     */
    void raisePeerClose(String reason) throws Exception
    {
        synchronized (_stateLock)
        {
            // The check and the enqueue happen under _stateLock, so they cannot interleave with
            // concludeProcessing's state change and drain.
            if (!Global.equals(_state, ICEAgentState.Completing) && !Global.equals(_state, ICEAgentState.Completed))
            {
                ICEPeerCloseArgs args = new ICEPeerCloseArgs();
                args.setReason(reason);
                _peerCloseArgsQueue.add(args);
                return;
            }
        }
        processPeerCloseArgs(reason);
    }

    /**
     * Inbound RTCP is held until Completing so handlers never see packets before Up.
     */
    void raisePeerRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream stream)
    {
        synchronized (_stateLock)
        {
            if (!Global.equals(_state, ICEAgentState.Completing) && !Global.equals(_state, ICEAgentState.Completed))
            {
                ICEPeerRTCPPacketsArgs args = new ICEPeerRTCPPacketsArgs();
                args.setPackets(packets);
                args.setLocalCandidate(localCandidate);
                args.setRemoteAddress(remoteAddress);
                args.setMediaStream(stream);
                _peerRTCPPacketsArgsQueue.add(args);
                return;
            }
        }
        processPeerRTCPPackets(packets, localCandidate, remoteAddress, stream);
    }

    /**
     * Same queue-or-deliver rule as RTCP, keeping the media format with each packet.
     */
    void raisePeerRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream stream)
    {
        synchronized (_stateLock)
        {
            if (!Global.equals(_state, ICEAgentState.Completing) && !Global.equals(_state, ICEAgentState.Completed))
            {
                ICEPeerRTPPacketArgs args = new ICEPeerRTPPacketArgs();
                args.setPacket(packet);
                args.setLocalCandidate(localCandidate);
                args.setRemoteAddress(remoteAddress);
                args.setMediaStream(stream);
                args.setMediaFormat(mediaFormat);
                _peerRTPPacketArgsQueue.add(args);
                return;
            }
        }
        processPeerRTPPacket(packet, localCandidate, remoteAddress, mediaFormat, stream);
    }

    /**
     * Same queue-or-deliver rule for SCTP messages and their channel index.
     */
    void raisePeerSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream stream)
    {
        synchronized (_stateLock)
        {
            if (!Global.equals(_state, ICEAgentState.Completing) && !Global.equals(_state, ICEAgentState.Completed))
            {
                ICEPeerSCTPMessageArgs args = new ICEPeerSCTPMessageArgs();
                args.setMessage(message);
                args.setChannelIndex(channelIndex);
                args.setMediaStream(stream);
                _peerSCTPMessageArgsQueue.add(args);
                return;
            }
        }
        processPeerSCTPMessage(message, channelIndex, stream);
    }
    
    /**
     * Reports inbound RTCP with two indexes: mediaIndex is the stream's SDP position, and
     * streamIndex is its position among streams of the same media type.
     */
    private void raiseReceiveRTCP(ICEMediaStream mediaStream, RTCPPacket[] packets)
    {
        int mediaIndex = mediaStream.getIndex();
        int streamIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = getMediaStreams();
        // Each earlier stream of a different type lowers streamIndex by one; with streams [audio,
        // video, audio], the third gives mediaIndex 2 and streamIndex 1. This assumes getIndex
        // equals the list position.
        for (int i = 0; i < mediaIndex; i++)
        {
            if (!Global.equals(mediaStreams[i].getSdpMediaType(), mediaStream.getSdpMediaType()))
            {
                streamIndex--;
            }
        }
        SingleAction<ICEAgentReceiveRTCPArgs> onReceiveRTCP = _onReceiveRTCP;
        if (onReceiveRTCP != null)
        {
            ICEAgentReceiveRTCPArgs args = new ICEAgentReceiveRTCPArgs();
            args.setMediaStream(mediaStream);
            args.setPackets(packets);
            args.setStreamIndex(streamIndex);
            args.setMediaIndex(mediaIndex);
            args.setDynamicProperties(super.getDynamicProperties());
            onReceiveRTCP.invoke(args);
        }
    }
    
    /**
     * Same index derivation as the RTCP receive event, plus the media format that was matched for
     * the packet.
     */
    private void raiseReceiveRTP(ICEMediaStream mediaStream, ICEMediaFormat mediaFormat, RTPPacket packet)
    {
        int mediaIndex = mediaStream.getIndex();
        int streamIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = getMediaStreams();
        for (int i = 0; i < mediaIndex; i++)
        {
            if (!Global.equals(mediaStreams[i].getSdpMediaType(), mediaStream.getSdpMediaType()))
            {
                streamIndex--;
            }
        }
        SingleAction<ICEAgentReceiveRTPArgs> onReceiveRTP = _onReceiveRTP;
        if (onReceiveRTP != null)
        {
            ICEAgentReceiveRTPArgs args = new ICEAgentReceiveRTPArgs();
            args.setMediaStream(mediaStream);
            args.setMediaFormat(mediaFormat);
            args.setPacket(packet);
            args.setStreamIndex(streamIndex);
            args.setMediaIndex(mediaIndex);
            args.setDynamicProperties(super.getDynamicProperties());
            onReceiveRTP.invoke(args);
        }
    }
    
    /**
     * Same index derivation as the RTCP receive event, plus the SCTP channel index.
     */
    private void raiseReceiveSCTP(ICEMediaStream mediaStream, SCTPMessage message, int channelIndex)
    {
        int mediaIndex = mediaStream.getIndex();
        int streamIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = getMediaStreams();
        for (int i = 0; i < mediaIndex; i++)
        {
            if (!Global.equals(mediaStreams[i].getSdpMediaType(), mediaStream.getSdpMediaType()))
            {
                streamIndex--;
            }
        }
        SingleAction<ICEAgentReceiveSCTPArgs> onReceiveSCTP = _onReceiveSCTP;
        if (onReceiveSCTP != null)
        {
            ICEAgentReceiveSCTPArgs args = new ICEAgentReceiveSCTPArgs();
            args.setMediaStream(mediaStream);
            args.setMessage(message);
            args.setChannelIndex(channelIndex);
            args.setStreamIndex(streamIndex);
            args.setMediaIndex(mediaIndex);
            args.setDynamicProperties(super.getDynamicProperties());
            onReceiveSCTP.invoke(args);
        }
    }

    /**
     * Disconnects with the relay-failure flag; the completion handler raises Down again with that
     * flag if the disconnect succeeded.
     */
    void raiseRelayFailure(ICEMediaStream stream) throws Exception
    {
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(StringExtensions.format("Relay failure detected ({0}).", stream.getSdpMediaType()));
        
        final ICEAgent agent = this;
        disconnectArgs.setOnComplete(new SingleAction<ICEDisconnectCompleteArgs>() {
            public void invoke(ICEDisconnectCompleteArgs args)
            {
                try { agent.raiseRelayFailureComplete(args); }
                catch (Exception ignore) {}
            }
        });
        
        disconnect(disconnectArgs, false, true, false);
    }

    private void raiseRelayFailureComplete(ICEDisconnectCompleteArgs args)
    {
        if (args.getException() == null)
        {
            raiseDown(args.getReason(), false, true);
        }
    }

    void raiseRemoteCertificate(byte[] value)
    {
        SingleAction<byte[]> onRemoteCertificate = _onRemoteCertificate;
        if (onRemoteCertificate != null)
        {
            onRemoteCertificate.invoke(value);
        }
    }
    
    /**
     * Outgoing RTCP is reported with the same mediaIndex and streamIndex derivation as the receive
     * events.
     */
    private void raiseSendRTCP(ICEMediaStream mediaStream, RTCPPacket[] packets)
    {
        int mediaIndex = mediaStream.getIndex();
        int streamIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = getMediaStreams();
        
        for (int i = 0; i < mediaIndex; i++)
        {
            if (!Global.equals(mediaStreams[i].getSdpMediaType(), mediaStream.getSdpMediaType()))
            {
                streamIndex--;
            }
        }
        SingleAction<ICEAgentSendRTCPArgs> onSendRTCP = _onSendRTCP;
        if (onSendRTCP != null)
        {
            ICEAgentSendRTCPArgs args = new ICEAgentSendRTCPArgs();
            args.setMediaStream(mediaStream);
            args.setPackets(packets);
            args.setStreamIndex(streamIndex);
            args.setMediaIndex(mediaIndex);
            args.setDynamicProperties(super.getDynamicProperties());
            onSendRTCP.invoke(args);
        }
    }
    
    /**
     * Streams are marked completed before Up is raised, and Up carries a fresh copy of the stream
     * list.
     */
    private void raiseUp()
    {
        for (ICEMediaStream ms : __mediaStreams)
        {
            ms.setCompleted();
        }

        SingleAction<ICEAgentUpArgs> onUp = _onUp;
        if (onUp != null)
        {
            ICEAgentUpArgs args = new ICEAgentUpArgs();
            args.setInitiator(getInitiator());
            args.setMediaStreams(getMediaStreams());
            args.setDynamicProperties(super.getDynamicProperties());
            onUp.invoke(args);
        }
    }

    /**
     * Sends RTCP on the stream at streamIndex and returns the bytes sent, or -1. It sends only in
     * Completing or Completed; a bad index or a disabled stream is swallowed by the outer catch
     * and also yields -1.
     */
    public int sendRTCP(RTCPPacket[] packets, int streamIndex) throws Exception
    {
        // State is read without the lock, so a send racing with a state change may be refused.
        if (Global.equals(_state, ICEAgentState.Completing) || Global.equals(_state, ICEAgentState.Completed))
        {
            try
            {
                ICEMediaStream ms = getMediaStreams()[streamIndex];
                if (ms != null)
                {
                    if (ms.getDisabled())
                        throw new Exception("Cannot send. Media stream is unsupported by peer.");

                    try
                    {
                        int bytesSent = ms.sendRTCP(packets);

                        // The socket-closed sentinel from the stream triggers a disconnect, as
                        // does any send exception.
                        if (bytesSent == ICEMediaStream.getSocketClosed())
                        {
                            disconnect(new ICEDisconnectArgs("Could not send RTCP. Socket closed."));
                            return -1;
                        }

                        return bytesSent;
                    }
                    catch (Exception ex)
                    {
                        disconnect(new ICEDisconnectArgs(StringExtensions.format("Could not send RTCP. {0}", ex.getMessage())));
                        return -1;
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }
        return -1;
    }
    
    /**
     * Sends RTP with the same state rule, return values and failure handling as sendRTCP.
     */
    public int sendRTP(RTPPacket packet, byte payloadType, int streamIndex) throws Exception
    {
        if (Global.equals(_state, ICEAgentState.Completing) || Global.equals(_state, ICEAgentState.Completed))
        {
            try
            {
                ICEMediaStream ms = getMediaStreams()[streamIndex];
                if (ms != null)
                {
                    if (ms.getDisabled())
                        throw new Exception("Cannot send. Media stream is unsupported by peer.");

                    // The payload type is written into the caller's packet before sending.
                    packet.setPayloadType(payloadType);

                    try
                    {
                        int bytesSent = ms.sendRTP(packet);

                        if (bytesSent == ICEMediaStream.getSocketClosed())
                        {
                            disconnect(new ICEDisconnectArgs("Could not send RTP. Socket closed."));
                            return -1;
                        }

                        return bytesSent;
                    }
                    catch (Exception ex)
                    {
                        disconnect(new ICEDisconnectArgs(StringExtensions.format("Could not send RTP. {0}", ex.getMessage())));
                        return -1;
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }
        return -1;
    }
    
    /**
     * Unlike the RTP and RTCP sends, this throws when the agent is not ready, when the index is
     * out of range or when the stream is disabled; a failed send disconnects and then rethrows the
     * original exception.
     */
    public void sendSCTP(SendSCTPArgs args, int streamIndex) throws Exception
    {
        if (!Global.equals(_state, ICEAgentState.Completing) && !Global.equals(_state, ICEAgentState.Completed))
            throw new Exception("Media stream is not ready.");

        try
        {
            ICEMediaStream ms = getMediaStreams()[streamIndex];
            if (ms.getDisabled())
                throw new Exception("Media stream is unsupported by peer.");

            try
            {
                ms.sendSCTP(args);
            }
            catch (Exception ex)
            {
                disconnect(new ICEDisconnectArgs(StringExtensions.format("Could not send SCTP. {0}", ex.getMessage())));
                throw ex;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Each private setter stores its value and re-pushes all settings to both the active and the
     * desired streams.
     */
    private void setDeadStreamTimeout(int value)
    {
        __deadStreamTimeout = value;
        updateMediaStreamProps();
    }
    
    private void setDisableAutomaticReports(boolean value)
    {
        __disableAutomaticReports = value;
        updateMediaStreamProps();
    }
    
    private void setGeneratedCname(String value)
    {
        __generatedCname = value;
        updateMediaStreamProps();
    }
    
    private void setGeneratedPassword(String value)
    {
        __generatedPassword = value;
        updateMediaStreamProps();
    }
    
    private void setGeneratedUsername(String value)
    {
        __generatedUsername = value;
        updateMediaStreamProps();
    }

    /**
     * Stores the flag only; no stream sees it.
     */
    public void setInitiator(boolean value)
    {
        __initiator = value;
    }

    private void setKeepAliveInterval(int value)
    {
        __keepAliveInterval = value;
        updateMediaStreamProps();
    }
    
    /**
     * Connects a stream's events to this agent's process methods, each of which drops its own
     * exceptions, and then has the stream wire its components. Every stream the agent uses must
     * pass through here: desired streams in the constructor, answer streams in
     * processOfferedMediaStreams.
     */
    private void setMediaStreamCallbacks(ICEMediaStream mediaStream) throws Exception
    {
        final ICEAgent agent = this;
        mediaStream.setOnDeadStream(new SingleAction<ICEMediaStream>() {
            public void invoke(ICEMediaStream mediaStream)
            {
                try { agent.processDeadStream(mediaStream); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnRelayFailure(new SingleAction<ICEMediaStream>() {
            public void invoke(ICEMediaStream mediaStream)
            {
                try { agent.processRelayFailure(mediaStream); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnSTUNRequest(new Action4<STUNMessage, ICECandidate, TransportAddress, Boolean>() {
            public void invoke(STUNMessage message, ICECandidate localCandidate, TransportAddress remoteAddress, Boolean isRemoteAddressPublic)
            {
                try { agent.processSTUNRequest(message, localCandidate, remoteAddress, isRemoteAddressPublic); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnRTPPacket(new Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream>() {
            public void invoke(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream stream)
            {
                try { agent.processRTPPacket(packet, localCandidate, remoteAddress, mediaFormat, stream); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnRTCPPackets(new Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream>() {
            public void invoke(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream stream)
            {
                try { agent.processRTCPPackets(packets, localCandidate, remoteAddress, stream); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnSCTPMessage(new Action3<SCTPMessage, Integer, ICEMediaStream>() {
            public void invoke(SCTPMessage message, Integer channelIndex, ICEMediaStream stream)
            {
                try { agent.processSCTPMessage(message, channelIndex, stream); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnLocalCandidate(new SingleAction<ICECandidate>() {
            public void invoke(ICECandidate candidate)
            {
                try { agent.processLocalCandidate(candidate); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnPeerClose(new SingleAction<String>() {
            public void invoke(String reason)
            {
                try { agent.processPeerClose(reason); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnDTLSFinished(new EmptyAction() {
            public void invoke()
            {
                try { agent.processDTLSFinished(); }
                catch (Exception ignore) {}
            }
        });

        mediaStream.setOnSCTPFinished(new EmptyAction() {
            public void invoke()
            {
                try { agent.processSCTPFinished(); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnDTLSRemoteCertificate(new SingleAction<byte[]>() {
            public void invoke(byte[] rawCertificate)
            {
                try { agent.processDTLSRemoteCertificate(rawCertificate); }
                catch (Exception ignore) {}
            }
        });
        
        mediaStream.setOnSendRTCPPackets(new DoubleAction<RTCPPacket[], ICEMediaStream>() {
            public void invoke(RTCPPacket[] packets, ICEMediaStream stream)
            {
                try { agent.processSendRTCPPackets(packets, stream); }
                catch (Exception ignore) {}
            }
        });

        mediaStream.setComponentCallbacks();
    }

    /**
     * Configured streams: used directly as the offer, or as templates when answering a remote
     * offer.
     */
    private ICEMediaStream[] _desiredMediaStreams;

    /**
     * TURN credentials passed to every stream's discovery; the constructor turns null into a
     * one-element array holding StringExtensions.empty.
     */
    private String[] _turnUsernames;
    private String[] _turnRealms;
    private String[] _turnPasswords;

    /**
     * May start null; it is generated on first DTLS use and then shared by every stream.
     */
    private Certificate _dtlsCertificate;
    private CipherSuite[] _dtlsCipherSuites;
    private ProtocolVersion _dtlsServerMinVersion;
    private ProtocolVersion _dtlsServerMaxVersion;
    private ProtocolVersion _dtlsClientVersion;

    /**
     * Public addresses are pushed to streams as settings, while private addresses replace adapter
     * discovery in gatherCandidates.
     */
    private String[] _publicIPAddresses;
    private String[] _privateIPAddresses;

    /**
     * When true, candidates are collected into the SDP until _earlyCandidatesTimeout expires
     * instead of being raised one by one.
     */
    private boolean _earlyCandidates;
    private int _earlyCandidatesTimeout;

    private void setRole(ICEAgentRole value)
    {
        __role = value;
        updateMediaStreamProps();
    }

    private void setServerAddresses(TransportAddress[] value)
    {
        _serverAddresses = value;
    }

    private void setSuppressPrivateCandidates(boolean value)
    {
        __suppressPrivateCandidates = value;
        updateMediaStreamProps();
    }
    
    private void setSuppressPublicCandidates(boolean value)
    {
        __suppressPublicCandidates = value;
        updateMediaStreamProps();
    }

    private void setSuppressRelayCandidates(boolean value)
    {
        __suppressRelayCandidates = value;
        updateMediaStreamProps();
    }

    private void setTieBreaker(long value)
    {
        __tieBreaker = value;
        updateMediaStreamProps();
    }

    private void setVirtualAdapters(VirtualAdapter[] value)
    {
        __virtualAdapters = value;
        updateMediaStreamProps();
    }

    /**
     * Moves from Inactive to Running in doICE, then to Completing in concludeProcessing and
     * Completed in finalProcessing, or to Failed; disconnect returns it to Inactive.
     */
    private ICEAgentState _state;
    /**
     * Built in the constructor with the role and keep-alive interval current at that time.
     */
    private ICECheckThread _checkThread;
    /**
     * Arguments of the disconnect in progress, or null; a second disconnect is refused while this
     * is set.
     */
    private ICEDisconnectArgs _disconnectArgs;

    /**
     * Handles a connectivity check from the peer. It finds the component from the local candidate,
     * learns a peer-reflexive remote candidate when the source address is unknown, records the
     * pair as Waiting if it is new, and in the controlled role acts on USE-CANDIDATE.
     */
    void updateCandidatePair(STUNMessage requestMessage, ICECandidate localCandidate, TransportAddress remoteAddress, boolean isRemoteAddressPublic) throws Exception
    {
        ICEComponent component;
        ICEMediaStream stream;

        // The local candidate's stream index and 1-based component id select the stream and
        // component; component id 1 maps to components[0].
        stream = getMediaStreams()[localCandidate.getMediaStreamIndex()];
        component = stream.getComponents()[localCandidate.getComponentId() - 1];

        ICECandidate remoteCandidate = component.getCheckList().findMatchingRemoteCandidate(remoteAddress.getIPAddress(), remoteAddress.getPort());

        if (remoteCandidate == null)
        {
            // Discard a private peer-reflexive address that arrived via a public address.
            if (TransportAddress.isPrivate(remoteAddress.getIPAddress()))
            {
                // A private source address that arrived over a public path is ignored rather than
                // learned, and nothing else is done for this request.
                if (isRemoteAddressPublic)
                {
                    if (Log.getIsWarnEnabled())
                        Log.warnFormat("Check request discarded from {0} to {1} for {2} stream. Potential peer-reflexive candidate had a private IP address. (Is the TURN server on the same network as the local client?)", new String[] { remoteAddress.toString(), localCandidate.toString(), localCandidate.getSdpMediaType() });
                    return;
                }
            }

            // The learned candidate takes its priority from the request's PRIORITY attribute and
            // the peer's current credentials.
            ICEUdpPeerReflexiveCandidate rc2 = new ICEUdpPeerReflexiveCandidate(remoteAddress.getIPAddress(), remoteAddress.getPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex(), (ICEUdpCandidate)localCandidate);
            remoteCandidate = rc2;

            // Set properties.
            rc2.setPriority(requestMessage.getPriority().getPriority());
            rc2.setCname(stream.getPeerCname());
            rc2.setUsername(stream.getPeerUsername());
            rc2.setPassword(stream.getPeerPassword());

            if (Log.getIsDebugEnabled())
                Log.debugFormat("Learned new remote peer reflexive candidate {0} for {1} stream.", new String[] { rc2.toString(), component.getSdpMediaType() });
        }

        // The new pair is assigned a priority for the agent's role, but it is kept only if no
        // matching pair already exists.
        ICECandidatePair pair = new ICECandidatePair(localCandidate, remoteCandidate);
        pair.setKeepAliveInterval(getKeepAliveInterval());
        pair.assignPriority(getRole());

        // Check to see if we already know about this candidate pair.
        ICECandidatePair foundPair = component.getCheckList().findMatchingCandidatePair(pair);

        // An unknown pair is added as Waiting so the check thread will send a check back on it.
        if (foundPair == null)
        {
            pair.setState(ICECandidatePairState.Waiting);
            component.getCheckList().addCandidatePair(pair);
            foundPair = pair;
        }

        // Only a controlled agent acts on USE-CANDIDATE.
        if (Global.equals(getRole(), ICEAgentRole.Controlled) && requestMessage.getUseCandidate() != null)
        {
            // In controlled mode, set state to nominated.
            if (Global.equals(foundPair.getState(), ICECandidatePairState.Succeeded))
            {
                // If the pair already succeeded, its valid pair is nominated and completion is
                // re-evaluated at once.
                foundPair.getValidPair().setNominated(true);
                foundPair.getValidPair().getLocalCandidate().getOnNominatedPairFound().invoke();

                concludeProcessing();
            }
            else
            {
                // Otherwise the flag is recorded so that nomination can follow once the pair's own
                // check succeeds.
                foundPair.setUseCandidateReceived(true);
            }
        }
    }
    
    /**
    * Update all underlying media streams and their components with currently set properties.
    */
    private void updateMediaStreamProps()
    {
        // Both arrays are updated: in the constructor, setters run before _desiredMediaStreams is
        // assigned, which is why the array overload skips null.
        updateMediaStreamProps(getMediaStreams());
        updateMediaStreamProps(_desiredMediaStreams);
    }
    
    private void updateMediaStreamProps(ICEMediaStream[] mediaStreams)
    {
        if (mediaStreams != null)
        {
            for (ICEMediaStream ms : mediaStreams)
               updateMediaStreamProps(ms);
        }
    }
    
    private void updateMediaStreamProps(ICEMediaStream mediaStream)
    {
        // Every agent-level setting is pushed on each call, and the component-level copies are
        // refreshed last.
        mediaStream.setRole(getRole());
        mediaStream.setSuppressPrivateCandidates(getSuppressPrivateCandidates());
        mediaStream.setSuppressPublicCandidates(getSuppressPublicCandidates());
        mediaStream.setSuppressRelayCandidates(getSuppressRelayCandidates());
        mediaStream.setKeepAliveInterval(getKeepAliveInterval());
        mediaStream.setDeadStreamTimeout(getDeadStreamTimeout());
        mediaStream.setCname(getGeneratedCname());
        mediaStream.setUsername(getGeneratedUsername());
        mediaStream.setPassword(getGeneratedPassword());
        mediaStream.setTieBreaker(getTieBreaker());
        mediaStream.setDisableAutomaticReports(getDisableAutomaticReports());
        mediaStream.setPublicIPAddresses(_publicIPAddresses);
        mediaStream.setVirtualAdapters(getVirtualAdapters());
        mediaStream.updateComponentProps();
    }

    /**
     * The order matters: each setter pushes all settings to every stream, and the desired-stream
     * loop below applies them again once _desiredMediaStreams and the generated credentials exist.
     */
    public ICEAgent(boolean initiator, ICEAgentRole role, TransportAddress[] serverAddresses, ICEMediaStream[] mediaStreams, String[] turnUsernames, String[] turnRealms, String[] turnPasswords, Certificate dtlsCertificate, CipherSuite[] dtlsCipherSuites, ProtocolVersion dtlsServerMinVersion, ProtocolVersion dtlsServerMaxVersion, ProtocolVersion dtlsClientVersion, String[] publicIPAddresses, String[] privateIPAddresses, String username, String password, String cname, boolean earlyCandidates, int earlyCandidateTimeout, VirtualAdapter[] virtualAdapters, boolean suppressPrivateCandidates, boolean suppressPublicCandidates, boolean suppressRelayCandidates, boolean disableAutomaticReports, int keepAliveInterval, int deadStreamTimeout) throws Exception
    {
        setInitiator(initiator);
        setRole(role);
        // Null server addresses become an empty array so later loops never see null.
        setServerAddresses((serverAddresses != null) ? serverAddresses : new TransportAddress[0]);

        _desiredMediaStreams = mediaStreams;

        _turnUsernames = (turnUsernames != null) ? turnUsernames : new String[] { StringExtensions.empty };
        _turnRealms = (turnRealms != null) ? turnRealms : new String[] { StringExtensions.empty };
        _turnPasswords = (turnPasswords != null) ? turnPasswords : new String[] { StringExtensions.empty };

        _dtlsCertificate = dtlsCertificate;
        _dtlsCipherSuites = dtlsCipherSuites;
        _dtlsServerMinVersion = dtlsServerMinVersion;
        _dtlsServerMaxVersion = dtlsServerMaxVersion;
        _dtlsClientVersion = dtlsClientVersion;

        _publicIPAddresses = publicIPAddresses;
        _privateIPAddresses = privateIPAddresses;

        _earlyCandidates = earlyCandidates;
        _earlyCandidatesTimeout = earlyCandidateTimeout;
        
        setVirtualAdapters(virtualAdapters);
        setSuppressPrivateCandidates(suppressPrivateCandidates);
        setSuppressPublicCandidates(suppressPublicCandidates);
        setSuppressRelayCandidates(suppressRelayCandidates);
        setDisableAutomaticReports(disableAutomaticReports);
        setKeepAliveInterval(keepAliveInterval);
        setDeadStreamTimeout(deadStreamTimeout);

        // A missing cname or username is generated independently; a missing password is derived
        // from the final username.
        setGeneratedCname((cname == null) ? SDPIceUfragAttribute.generateUfrag() : cname);
        setGeneratedUsername((username == null) ? SDPIceUfragAttribute.generateUfrag() : username);
        setGeneratedPassword((password == null) ? SDPIcePasswordAttribute.generatePassword(getGeneratedUsername()) : password);

        // Populate tie value.
        byte[] tieBytes = new byte[8];
        // Eight random bytes are read in network order into the 64-bit tie-breaker.
        LockedRandomizer.nextBytes(tieBytes);
        setTieBreaker(BitAssistant.toLongNetwork(tieBytes, 0));

        // Configure each desired stream, creating a DTLS certificate if one does not already exist.
        for (ICEMediaStream ms : _desiredMediaStreams)
        {
            // Each desired stream gets settings and callbacks, and, when it offers DTLS, the
            // shared certificate and DTLS versions, before encryption is initialized from its own
            // DTLS flag.
            updateMediaStreamProps(ms);
            setMediaStreamCallbacks(ms);
            
            if (ms.getOfferDtls())
            {
                if (_dtlsCertificate == null)
                {
                    Log.info("Generating DTLS certificate.");
                    _dtlsCertificate = Certificate.generateCertificate();
                    Log.info("DTLS certificate has been generated.");
                }
                else if (_dtlsCertificate.getIsExpiring() && _dtlsCertificate.getAutoRegenerate())
                {
                    _dtlsCertificate.regenerate();
                }
    
                ms.setDtlsCertificate(_dtlsCertificate);
                ms.setDtlsCipherSuites(_dtlsCipherSuites);
                ms.setDtlsServerMinVersion(_dtlsServerMinVersion);
                ms.setDtlsServerMaxVersion(_dtlsServerMaxVersion);
                ms.setDtlsClientVersion(_dtlsClientVersion);
            }
            
            ms.initializeEncryption(ms.getOfferDtls());
        }
        
        // Inactive is the only state from which doICE proceeds.
        _state = ICEAgentState.Inactive;
        final ICEAgent agent = this;
        // The check thread asks for the next pair through getWaitingCandidatePair, with an
        // exception treated as no work, and calls concludeProcessing, dropping its exceptions.
        _checkThread = new ICECheckThread(getRole(), getKeepAliveInterval(),
            new EmptyFunction<ICECandidatePair>() {
                public ICECandidatePair invoke()
                {
                    try
                    {
                        return agent.getWaitingCandidatePair();
                    }
                    catch (Exception ignore)
                    {
                        return null;
                    }
                }
            },
            new EmptyAction() {
                public void invoke()
                {
                    try
                    {
                        agent.concludeProcessing();
                    }
                    catch (Exception ignore) {}
                }
            });
    }
}
