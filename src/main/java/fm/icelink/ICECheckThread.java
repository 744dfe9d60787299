/*
 * Runs a polling loop on its own thread that takes waiting candidate pairs one at a time from a
 * supplied function, marks each InProgress, and sends a STUN binding request from the pair's local
 * candidate to its remote candidate; when the local candidate is relayed, a TURN permission is
 * created first and the check is sent only once that succeeds. The pair rides through each
 * asynchronous request as a dynamic value under one key, and every callback takes it out and
 * unsets it. Failures mark the pair Failed, except for a few STUN error codes that resend the
 * check. A success response is validated, can teach a new peer-reflexive local candidate, and
 * yields a valid pair that may be nominated, which then calls the conclude action. start and stop
 * share a lock and two flags, and once stop has run, start does nothing.
 */
package fm.icelink;

import fm.EmptyAction;
import fm.EmptyFunction;
import fm.Global;
import fm.IntegerExtensions;
import fm.Log;
import fm.ManagedThread;
import fm.SingleAction;

class ICECheckThread {
    /**
     * Created by start and runs loop; it stays null until start runs.
     */
    private ManagedThread _thread;

    /**
     * Key under which the checked pair is stored on permission and send-request args, so the
     * callbacks can recover which pair a response belongs to.
     */
    private String _candidatePairKey = "fm.icelink.checkthread.candidatepair";
    /**
     * Guards the check-and-set of _running and _stopped in start and stop; the loop and
     * sendRequestBeforeSend read _running without it, which is why both flags are volatile.
     */
    private Object _runningLock = new Object();
    private volatile boolean _running = false;
    private volatile boolean _stopped = false;

    private ICEAgentRole _role;
    private int _keepAliveInterval;
    /**
     * Polled once per loop iteration; a null result means no pair is waiting and the iteration
     * only sleeps.
     */
    private EmptyFunction<ICECandidatePair> _getWaitingCandidatePair;
    /**
     * Invoked from sendRequestSuccess each time a valid pair is nominated.
     */
    private EmptyAction _concludeProcessing;

    /**
     * Attempt is 0 for a first check and is raised by one on each retry from sendRequestFailure; a
     * fresh binding request is built on every call, including retries.
     */
    private void checkCandidatePair(ICECandidatePair candidatePair, int attempt) throws Exception {
        ICECheckThread checkThread = this;
        STUNBindingRequest bindingRequest = candidatePair.createBindingRequest();
        // The TURN server address is set only for a relayed local candidate; for any other
        // candidate it stays null.
        TransportAddress turnRelay = candidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate ? ((ICEUdpRelayedCandidate)candidatePair.getLocalCandidate()).getServerAddress() : null;

        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(bindingRequest, candidatePair.getRemoteCandidate());
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);
        sendRequestArgs.setTurnRelay(turnRelay);
        // Each handler wrapper catches whatever the handler throws and does not rethrow it to the
        // message broker.
        sendRequestArgs.setOnBeforeSend(new SingleAction<ICESendRequestBeforeSendArgs>() { public void invoke(ICESendRequestBeforeSendArgs args) {
            try {
                checkThread.sendRequestBeforeSend(args);
            }
            catch (Exception ex) {
            }
        }});
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() { public void invoke(ICESendRequestFailureArgs args) {
            try {
                checkThread.sendRequestFailure(args);
            }
            catch (Exception ex) {
            }
        }});
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() { public void invoke(ICESendRequestSuccessArgs args) {
            try {
                checkThread.sendRequestSuccess(args);
            }
            catch (Exception ex) {
            }
        }});
        sendRequestArgs.setDynamicValue(_candidatePairKey, candidatePair);

        ((ICEUdpCandidate)candidatePair.getLocalCandidate()).getMessageBroker().sendRequest(sendRequestArgs);
    }

    /**
     * When the TURN permission cannot be created, no binding request is ever sent for this pair
     * and it goes straight to Failed.
     */
    private void createPermissionFailure(ICECreatePermissionFailureArgs args) {
        ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
        args.unsetDynamicValue(_candidatePairKey);

        if (Log.getIsWarnEnabled()) {
            Log.warnFormat(
                "Check failed from {0} to {1} for {2} stream - could not create permission. {3}",
                candidatePair.getLocalCandidate().toString(),
                candidatePair.getRemoteCandidate().toString(),
                candidatePair.getLocalCandidate().getSdpMediaType(),
                args.getException().getMessage()
            );
        }

        candidatePair.setState(ICECandidatePairState.Failed);
    }

    /**
     * The permission now exists, so the check starts at attempt 0, the same as a non-relayed pair.
     */
    private void createPermissionSuccess(ICECreatePermissionSuccessArgs args) throws Exception {
        ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
        args.unsetDynamicValue(_candidatePairKey);

        checkCandidatePair(candidatePair, 0);
    }

    public boolean getIsRunning() { return _running; }

    /**
     * Only stores the settings; no thread runs until start is called.
     */
    public ICECheckThread(ICEAgentRole role, int keepAliveInterval, EmptyFunction<ICECandidatePair> getWaitingCandidatePair, EmptyAction concludeProcessing) {
        _role = role;
        _keepAliveInterval = keepAliveInterval;
        _getWaitingCandidatePair = getWaitingCandidatePair;
        _concludeProcessing = concludeProcessing;
    }

    /**
     * Each iteration starts at most one check, then sleeps 20 ms, so at most about 50 checks begin
     * per second; an exception while starting a check is logged and the loop goes on with the next
     * iteration.
     */
    private void loop(ManagedThread managedThread) throws Exception {
        while (_running) {
            managedThread.loopBegin();

            try {
                ICECandidatePair candidatePair = _getWaitingCandidatePair.invoke();
                if (candidatePair != null) {
                    // The state is set before any asynchronous work begins, so it is already
                    // InProgress when a callback fires.
                    candidatePair.setState(ICECandidatePairState.InProgress);

                    if (candidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate) {
                        ICEUdpRelayedCandidate relayedCandidate = (ICEUdpRelayedCandidate)candidatePair.getLocalCandidate();
                        ICECheckThread checkThread = this;
                        ICECreatePermissionArgs createPermissionArgs = new ICECreatePermissionArgs(candidatePair.getRemoteCandidate());
                        createPermissionArgs.setOnSuccess(new SingleAction<ICECreatePermissionSuccessArgs>() { public void invoke(ICECreatePermissionSuccessArgs args) {
                            try {
                                checkThread.createPermissionSuccess(args);
                            }
                            catch (Exception ex) {
                            }
                        }});
                        createPermissionArgs.setOnFailure(new SingleAction<ICECreatePermissionFailureArgs>() { public void invoke(ICECreatePermissionFailureArgs args) {
                            try {
                                checkThread.createPermissionFailure(args);
                            }
                            catch (Exception ex) {
                            }
                        }});
                        createPermissionArgs.setDynamicValue(_candidatePairKey, candidatePair);

                        // Returns without sending the check; createPermissionSuccess sends it
                        // later.
                        relayedCandidate.createPermission(createPermissionArgs);
                    }
                    else {
                        checkCandidatePair(candidatePair, 0);
                    }
                }
            }
            catch (Exception ex) {
                if (Log.getIsWarnEnabled()) {
                    Log.warnFormat("Could not process candidate pair check. {0}", ex.getMessage());
                }
            }

            // The sleep also runs when no pair was waiting, which paces the polling of
            // _getWaitingCandidatePair.
            ManagedThread.sleep(20);

            managedThread.loopEnd();
        }
    }

    /**
     * If stop ran after the request was queued, the send is cancelled and the stored pair is
     * dropped; the pair's state is left unchanged.
     */
    private void sendRequestBeforeSend(ICESendRequestBeforeSendArgs args) {
        if (!_running) {
            args.unsetDynamicValue(_candidatePairKey);
            args.setCancel(true);
        }
    }

    private void sendRequestFailure(ICESendRequestFailureArgs args) throws Exception {
        ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
        args.unsetDynamicValue(_candidatePairKey);

        // Any exception that is not a STUNException skips the retry logic and the pair is marked
        // Failed.
        if (args.getException() instanceof STUNException) {
            int errorCode;
            // An unknown-code exception carries the raw code itself; every other STUN exception
            // type is mapped to its code by class.
            if (args.getException() instanceof STUNUnknownErrorCodeException) {
                errorCode = ((STUNUnknownErrorCodeException)args.getException()).getErrorCode();
            }
            else {
                errorCode = STUNException.getCode(args.getException().getClass());
            }

            boolean retry = false;
            // Only these five codes lead to a retry; for example, a 431 after attempt 0 resends
            // with attempt 1, while a 400 falls through to Failed.
            switch (errorCode) {
                case 401: // Unauthorized
                case 430: // Stale Credentials
                case 431: // Integrity Check Failure
                case 432: // Missing USERNAME
                case 500: { // Server Error
                    retry = true;
                    break;
                }
            }

            if (retry) {
                Log.debugFormat(
                    "Retrying check from {0} to {1} for {2} stream. {3}",
                    candidatePair.getLocalCandidate().toString(),
                    candidatePair.getRemoteCandidate().toString(),
                    candidatePair.getLocalCandidate().getSdpMediaType(),
                    args.getException().getMessage()
                );

                checkCandidatePair(candidatePair, args.getAttempt() + 1);
                // Returning here leaves the pair InProgress while the retried request is pending.
                return;
            }
        }

        candidatePair.setState(ICECandidatePairState.Failed);
    }

    /**
     * The checks below run in order, and the first one that fails marks the pair Failed and stops
     * processing: the response's source must match the remote candidate, then message integrity
     * must be present and valid, then an XOR-mapped address must be present.
     */
    private void sendRequestSuccess(ICESendRequestSuccessArgs args) throws Exception {
        ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
        args.unsetDynamicValue(_candidatePairKey);

        if (args.getDiscardedPacketCount() > 0) {
            if (Log.getIsWarnEnabled()) {
                Log.warnFormat(
                    "{0} packets discarded from {1} to {2} for {3} stream.",
                    IntegerExtensions.toString(args.getDiscardedPacketCount()),
                    candidatePair.getRemoteCandidate().toString(),
                    candidatePair.getLocalCandidate().toString(),
                    candidatePair.getLocalCandidate().getSdpMediaType()
                );
            }
        }

        // Both the IP and the port must match; for example, a reply from the right IP but another
        // port fails the pair.
        if (!Global.equals(args.getRemoteAddress().getIPAddress(), candidatePair.getRemoteCandidate().getIPAddress()) || args.getRemoteAddress().getPort() != candidatePair.getRemoteCandidate().getPort()) {
            candidatePair.setState(ICECandidatePairState.Failed);
            return;
        }

        STUNMessageIntegrityAttribute messageIntegrityAttribute = args.getResponse().getMessageIntegrity();
        if (messageIntegrityAttribute == null) {
            if (Log.getIsDebugEnabled()) {
                Log.debugFormat(
                    "Check discarded from {0} to {1} for {2} stream. Message integrity not found.",
                    candidatePair.getLocalCandidate().toString(),
                    candidatePair.getRemoteCandidate().toString(),
                    candidatePair.getLocalCandidate().getSdpMediaType()
                );
            }

            candidatePair.setState(ICECandidatePairState.Failed);
            return;
        }

        // The integrity key is derived from the remote candidate's password, so the response is
        // checked against the credentials of the peer it came from.
        byte[] shortTermKey = STUN.createShortTermKey(candidatePair.getRemoteCandidate().getPassword());
        boolean isValid = messageIntegrityAttribute.isValid(shortTermKey);
        if (!isValid) {
            if (Log.getIsDebugEnabled()) {
                Log.debugFormat(
                    "Check discarded from {0} to {1} for {2} stream. Message integrity check failed.",
                    candidatePair.getLocalCandidate().toString(),
                    candidatePair.getRemoteCandidate().toString(),
                    candidatePair.getLocalCandidate().getSdpMediaType()
                );
            }

            candidatePair.setState(ICECandidatePairState.Failed);
            return;
        }

        STUNXorMappedAddressAttribute xorMappedAddressAttribute = args.getResponse().getXorMappedAddress();
        if (xorMappedAddressAttribute == null) {
            if (Log.getIsDebugEnabled()) {
                Log.debugFormat(
                    "Check discarded from {0} to {1} for {2} stream. XOR-mapped address not found.",
                    candidatePair.getLocalCandidate().toString(),
                    candidatePair.getRemoteCandidate().toString(),
                    candidatePair.getLocalCandidate().getSdpMediaType()
                );
            }

            candidatePair.setState(ICECandidatePairState.Failed);
            return;
        }

        // Looks for an existing local candidate at the address the peer saw; when none is found,
        // that address becomes a new peer-reflexive candidate below.
        ICECandidate localCandidate = (ICECandidate)candidatePair.getLocalCandidate().getFindMatchingLocalCandidate().invoke(xorMappedAddressAttribute.getIPAddress(), xorMappedAddressAttribute.getPort());
        if (localCandidate == null) {
            // A private mapped address is rejected only when the response came through a relay;
            // the same private address received directly is still learned.
            if (TransportAddress.isPrivate(xorMappedAddressAttribute.getIPAddress()) && args.getRelayed()) {
                if (Log.getIsWarnEnabled()) {
                    Log.warnFormat(
                        "Check discarded from {0} to {1} for {2} stream. Potential peer-reflexive candidate had a private XOR-mapped IP address. (Is the TURN server on the same network as the remote client?)",
                        candidatePair.getLocalCandidate().toString(),
                        candidatePair.getRemoteCandidate().toString(),
                        candidatePair.getLocalCandidate().getSdpMediaType()
                    );
                }

                candidatePair.setState(ICECandidatePairState.Failed);
                return;
            }

            ICEUdpCandidate candidate = (ICEUdpCandidate)candidatePair.getLocalCandidate();
            // The new candidate takes the reflexive address and inherits the component, media
            // type, stream index, base candidate and credentials of the local candidate that sent
            // the check.
            ICEUdpPeerReflexiveCandidate peerReflexiveCandidate = new ICEUdpPeerReflexiveCandidate(
                xorMappedAddressAttribute.getIPAddress(),
                xorMappedAddressAttribute.getPort(),
                candidate.getComponentId(),
                candidate.getSdpMediaType(),
                candidate.getMediaStreamIndex(),
                candidate
            );
            peerReflexiveCandidate.setCname(candidate.getCname());
            peerReflexiveCandidate.setUsername(candidate.getUsername());
            peerReflexiveCandidate.setPassword(candidate.getPassword());
            // Its priority is the PRIORITY value carried in the request that was sent.
            peerReflexiveCandidate.setPriority(args.getRequest().getPriority().getPriority());

            candidatePair.getLocalCandidate().raiseLearnedCandidate(peerReflexiveCandidate);

            if (Log.getIsDebugEnabled()) {
                Log.debugFormat(
                    "Learned new local peer reflexive candidate {0} for {1} stream.",
                    peerReflexiveCandidate.toString(),
                    candidatePair.getLocalCandidate().getSdpMediaType()
                );
            }

            localCandidate = peerReflexiveCandidate;
        }

        // The valid pair uses the matched or learned local candidate, so it can differ from the
        // pair that was checked.
        ICECandidatePair validPair = new ICECandidatePair(localCandidate, candidatePair.getRemoteCandidate());
        validPair.setKeepAliveInterval(_keepAliveInterval);
        // An existing matching pair is reused so it is not duplicated; only a brand-new pair gets
        // a priority computed from the role.
        ICECandidatePair matchingPair = (ICECandidatePair)candidatePair.getLocalCandidate().getFindMatchingCandidatePair().invoke(validPair);
        if (matchingPair != null) {
            validPair = matchingPair;
        }
        else {
            validPair.assignPriority(_role);
        }

        // The valid pair is marked valid before the found callback sees it, and the checked pair
        // becomes Succeeded only after its valid pair is recorded.
        validPair.setValid(true);
        candidatePair.getLocalCandidate().getOnValidPairFound().invoke(validPair);
        candidatePair.setValidPair(validPair);
        candidatePair.setState(ICECandidatePairState.Succeeded);

        // A controlling agent nominates when its own request carried USE-CANDIDATE; a controlled
        // agent nominates when USE-CANDIDATE was received on the checked pair. Both paths then
        // call the conclude action.
        if (Global.equals(_role, ICEAgentRole.Controlling) && args.getRequest().getUseCandidate() != null) {
            validPair.setNominated(true);
            validPair.getLocalCandidate().getOnNominatedPairFound().invoke();
            _concludeProcessing.invoke();
        }
        else if (Global.equals(_role, ICEAgentRole.Controlled) && candidatePair.getUseCandidateReceived()) {
            validPair.setNominated(true);
            validPair.getLocalCandidate().getOnNominatedPairFound().invoke();
            _concludeProcessing.invoke();
        }
    }

    /**
     * Setting _running under the lock before the thread is created means that concurrent calls
     * create at most one thread; after stop, the _stopped flag turns every later call into a
     * no-op.
     */
    public void start() throws Exception {
        synchronized (_runningLock) {
            if (_stopped || _running) {
                return;
            }
            else {
                _running = true;
            }
        }

        ICECheckThread checkThread = this;
        _thread = new ManagedThread(new SingleAction<ManagedThread>() { public void invoke(ManagedThread managedThread) {
            try {
                checkThread.loop(managedThread);
            }
            catch (Exception ex) {
            }
        }});
        _thread.setIsBackground(true);
        _thread.start();
    }

    /**
     * Does not wait for the thread; the loop exits at its next check of _running, after the
     * current 20 ms sleep, and sends still queued are cancelled by sendRequestBeforeSend.
     */
    public void stop() {
        synchronized (_runningLock) {
            _stopped = true;
            _running = false;
        }
    }
}
