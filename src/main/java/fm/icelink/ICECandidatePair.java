/*
 * Represents one pairing of a local and a remote ICE candidate: it computes the pair priority,
 * builds STUN binding requests carrying short-term credentials, and runs a keep-alive thread for
 * the pair. startKeepAlive launches that thread, which calls keepAlive repeatedly. Each pass sends
 * a binding request and, for relayed local candidates, every fifteenth pass refreshes the TURN
 * allocation and extends the peer permission. stopKeepAlive clears the active flag, pulses
 * _keepAliveLock and waits until the thread reports that it has exited. Refresh and permission
 * results arrive through callbacks that either move the permission expiry forward or invoke the
 * local candidate's relay-failure handler.
 */
package fm.icelink;

import fm.CallbackState;
import fm.DateExtensions;
import fm.Global;
import fm.IntegerExtensions;
import fm.Log;
import fm.LongExtensions;
import fm.ManagedCondition;
import fm.ManagedThread;
import fm.MathAssistant;
import fm.SingleAction;

class ICECandidatePair
{
    private ICECandidate _localCandidate;
    private ICECandidate _remoteCandidate;
    /**
     * Set by assignPriority; it must be a long because the formula multiplies by 2^32.
     */
    private long _priority;
    private boolean _nominated;
    private boolean _useCandidateReceived;
    private ICECandidatePairState _state;
    private ICECandidatePair _validPair;
    private boolean _valid;

    /**
     * True while the keep-alive loop should keep running; start and stop write it under
     * _keepAliveLock, but the loop and the failure callbacks read it without the lock, hence
     * volatile.
     */
    private volatile boolean _keepAliveActive;
    /**
     * Set by stopKeepAlive and not cleared anywhere, so once stopped, this pair's keep-alive
     * cannot be started again.
     */
    private volatile boolean _keepAliveStopped;
    /**
     * The keep-alive thread sets this as its last action; stopKeepAlive polls it to wait for that
     * thread to finish.
     */
    private volatile boolean _keepAliveThreadExited;
    /**
     * notifyDataSent clears it and every keepAlive pass sets it again; in this class it only
     * decides whether keepAlive writes its debug line.
     */
    private volatile boolean _needsKeepAlive = true;
    /**
     * Millisecond time (from getTimestamp) at which the permission toward the remote peer lapses;
     * startKeepAlive resets it to 0, which makes permissionIsExpiring report true.
     */
    private long _permissionExpiresTimestamp;
    /**
     * Counts keepAlive passes for relayed candidates; TURN maintenance runs when it reaches
     * _refreshEvery, and then it restarts at zero.
     */
    private int _refreshCounter = 0;
    private int _refreshEvery;
    private int _keepAliveInterval;
    /**
     * Serves both as the monitor for start, stop and notifyDataSent and as the condition the loop
     * halts on between passes.
     */
    private ManagedCondition _keepAliveLock = new ManagedCondition();
    /**
     * Callback passed to stopKeepAlive; the keep-alive thread executes it once its loop ends.
     */
    private CallbackState _stopKeepAliveCallbackState;
    private ManagedThread _keepAliveThread;

    /**
     * G is the controlling agent's candidate priority and D is the controlled agent's, so both
     * agents derive the same value for this pair. Example with G = 100 and D = 50: 4294967296 * 50
     * + 2 * 100 + 1 = 214748365001. The min term dominates, the max term breaks ties, and the
     * final bit favours a higher controlling-side priority.
     */
    public void assignPriority(ICEAgentRole agentRole)
    {
        long priority;
        long gPriority;
        long dPriority;
        if (Global.equals(agentRole, ICEAgentRole.Controlling))
        {
            gPriority = getLocalCandidate().getPriority();
            dPriority = getRemoteCandidate().getPriority();
        }
        else
        {
            gPriority = getRemoteCandidate().getPriority();
            dPriority = getLocalCandidate().getPriority();
        }

        // 2^32 * MIN(G, D) + 2 * MAX(G, D) + (G > D ? 1 : 0)
        priority = (4294967296L * MathAssistant.min(gPriority, dPriority)) + (2 * MathAssistant.max(gPriority, dPriority)) + (gPriority > dPriority ? 1 : 0);
        setPriority(priority);
    }

    /**
     * Builds a request only when the remote candidate has both a username and a password;
     * otherwise it logs which one is missing and returns null. The local candidate must be an
     * ICEUdpCandidate, because its message broker supplies the local preference.
     */
    public STUNBindingRequest createBindingRequest() throws Exception
    {
        if (getRemoteCandidate().getUsername() != null && getRemoteCandidate().getPassword() != null)
        {
            STUNBindingRequest bindingRequest = new STUNBindingRequest();
            // The username is the remote username, a colon, then the local username, which is the
            // order the receiving agent checks for short-term credentials.
            bindingRequest.setUsername(new STUNUsernameAttribute(fm.StringExtensions.format("{0}:{1}", getRemoteCandidate().getUsername(), getLocalCandidate().getUsername())));

            // The controlling side sends ICE-CONTROLLING plus USE-CANDIDATE on every request, so
            // each successful check also nominates; the controlled side sends only ICE-CONTROLLED.
            // The tie-breaker lets the peers resolve a role conflict.
            if (Global.equals(getLocalCandidate().getRole(), ICEAgentRole.Controlling))
            {
                bindingRequest.setIceControlling(new STUNIceControllingAttribute(getLocalCandidate().getTieBreaker()));
                bindingRequest.setUseCandidate(new STUNUseCandidateAttribute());
            }
            else
            {
                bindingRequest.setIceControlled(new STUNIceControlledAttribute(getLocalCandidate().getTieBreaker()));
            }
            // PRIORITY carries the priority the local candidate would have as a peer-reflexive
            // candidate, so it uses that type preference rather than the candidate's own type.
            bindingRequest.setPriority(new STUNPriorityAttribute(ICECandidate.calculatePriority(Candidate.getPeerReflexiveTypePreference(), ((ICEUdpCandidate)getLocalCandidate()).getMessageBroker().getLocalPreference(), getLocalCandidate().getComponentId())));

            // The key comes from the remote password, because the remote agent verifies this
            // request.
            bindingRequest.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createShortTermKey(getRemoteCandidate().getPassword())));

            bindingRequest.setFingerprint(new STUNFingerprintAttribute());

            return bindingRequest;
        }
        else if (getRemoteCandidate().getUsername() == null && getRemoteCandidate().getPassword() == null)
        {
            Log.warn("Could not create binding request. Remote candidate username and password were null.");
        }
        else if (getRemoteCandidate().getUsername() == null)
        {
            Log.warn("Could not create binding request. Remote candidate username was null.");
        }
        else
        {
            Log.warn("Could not create binding request. Remote candidate password was null.");
        }

        return null;
    }

    /**
     * Reports to the relay-failure handler only while keep-alive is active and the candidate is
     * not closing, so failures that arrive after stopKeepAlive or during shutdown only end here.
     */
    private void createPermissionFailure(ICECreatePermissionFailureArgs e)
    {
        if (_keepAliveActive && !getLocalCandidate().getClosing())
        {
            if (Log.getIsWarnEnabled())
            {
                Log.warn(fm.StringExtensions.format("Could not extend {0} | {1} permission for stream {2}.", getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex())), e.getException());
            }

            getLocalCandidate().getOnRelayFailure().invoke(this);
        }
    }

    /**
     * Moves the expiry five minutes ahead, which means permissionIsExpiring stays false for
     * roughly the next four minutes.
     */
    private void createPermissionSuccess(ICECreatePermissionSuccessArgs e)
    {
        updatePermissionExpiresTimestamp();

        if (Log.getIsDebugEnabled())
        {
            Log.debugFormat("Extended {0} | {1} permission for stream {2}.", new String[] { getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex()) });
        }
    }

    /**
     * Two pairs are equal when their local and remote candidates are equal; priority, state and
     * flags are ignored. hashCode combines the same two candidates, and
     * ICECheckList.findMatchingCandidatePair relies on this test.
     */
    @Override
    public boolean equals(Object obj)
    {
        ICECandidatePair that = (ICECandidatePair)Global.tryCast(obj, ICECandidatePair.class);
        if (that == null)
        {
            return false;
        }
        else
        {
            return that.getLocalCandidate().equals(getLocalCandidate())
                && that.getRemoteCandidate().equals(getRemoteCandidate());
        }
    }

    /**
     * The pair foundation is the local foundation followed directly by the remote one.
     */
    public String getFoundation() throws Exception
    {
        String foundation = fm.StringExtensions.concat(getLocalCandidate().getFoundation(), getRemoteCandidate().getFoundation());
        return foundation;
    }

    public int getKeepAliveInterval()
    {
        return _keepAliveInterval;
    }

    public ICECandidate getLocalCandidate()
    {
        return _localCandidate;
    }

    public boolean getNominated()
    {
        return _nominated;
    }

    public long getPriority()
    {
        return _priority;
    }

    public ICECandidate getRemoteCandidate()
    {
        return _remoteCandidate;
    }

    public ICECandidatePairState getState()
    {
        return _state;
    }

    /**
     * Divides UTC ticks by 10000 to get the millisecond values used by the permission-expiry
     * arithmetic.
     */
    private long getTimestamp()
    {
        long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        long milliseconds = ticks / 10000;
        return milliseconds;
    }

    public boolean getUseCandidateReceived()
    {
        return _useCandidateReceived;
    }

    public boolean getValid()
    {
        return _valid;
    }

    public ICECandidatePair getValidPair()
    {
        return _validPair;
    }

    @Override
    public int hashCode()
    {
        return getLocalCandidate().hashCode() * 31 + getRemoteCandidate().hashCode();
    }

    public ICECandidatePair(ICECandidate localCandidate, ICECandidate remoteCandidate)
    {
        setLocalCandidate(localCandidate);
        setRemoteCandidate(remoteCandidate);
    }

    /**
     * One pass of the keep-alive thread. It sends a binding request to the remote candidate,
     * through the TURN server when the local candidate is relayed, with up to 3 attempts. For
     * relayed candidates, every _refreshEvery-th pass also refreshes the allocation and extends
     * the permission; both finish asynchronously through the callbacks registered here.
     */
    public void keepAlive() throws Exception
    {
        ICEUdpRelayedCandidate relayedCandidate = Global.tryCast(getLocalCandidate(), ICEUdpRelayedCandidate.class);
        STUNBindingRequest bindingRequest = createBindingRequest();
        if (_needsKeepAlive && Log.getIsDebugEnabled())
        {
            Log.debugFormat("Keeping {0} alive for {1} stream.", new String[] { toString(), getLocalCandidate().getSdpMediaType() });
        }

        // Send the binding request, through the TURN server for relayed candidates.
        TransportAddress turnServer = (relayedCandidate != null) ? relayedCandidate.getServerAddress() : null;
        ICESendRequestArgs args = new ICESendRequestArgs(bindingRequest, getRemoteCandidate());
        args.setTurnRelay(turnServer);
        args.setMaxAttempts(3);
        ((ICEUdpCandidate)getLocalCandidate()).getMessageBroker().sendRequest(args);

        // Run TURN-specific operations only once every _refreshEvery iterations.
        if (relayedCandidate != null)
        {
            // The counter is incremented before the comparison, so with _refreshEvery = 15 the
            // first TURN check runs on the 15th pass; at a 1000 interval that is roughly every 15
            // seconds.
            ++_refreshCounter;
            if (_refreshCounter == _refreshEvery)
            {
                _refreshCounter = 0;

                // Refresh allocation if necessary.
                if (relayedCandidate.needsRefresh())
                {
                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Refreshing {0} for stream {1}...", new String[] { getLocalCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex()) });
                    }
                    ICERefreshArgs refreshRelayArgs = new ICERefreshArgs();
                    refreshRelayArgs.setOnFailure(new SingleAction<ICERefreshFailureArgs>()
                    {
                        public void invoke(ICERefreshFailureArgs refreshFailureArgs)
                        {
                            try
                            {
                                refreshFailure(refreshFailureArgs);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    });
                    refreshRelayArgs.setOnSuccess(new SingleAction<ICERefreshSuccessArgs>()
                    {
                        public void invoke(ICERefreshSuccessArgs refreshSuccessArgs)
                        {
                            try
                            {
                                refreshSuccess(refreshSuccessArgs);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    });
                    relayedCandidate.refresh(refreshRelayArgs);
                }

                // Extend remote peer permission if needed.
                if (permissionIsExpiring())
                {
                    if (Log.getIsDebugEnabled())
                    {
                        Log.debugFormat("Extending {0} | {1} permission for stream {2}...", new String[] { getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex()) });
                    }
                    ICECreatePermissionArgs createPermissionArgs = new ICECreatePermissionArgs(getRemoteCandidate());
                    createPermissionArgs.setOnFailure(new SingleAction<ICECreatePermissionFailureArgs>()
                    {
                        public void invoke(ICECreatePermissionFailureArgs createAddPermissionFailureArgs)
                        {
                            try
                            {
                                createPermissionFailure(createAddPermissionFailureArgs);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    });
                    createPermissionArgs.setOnSuccess(new SingleAction<ICECreatePermissionSuccessArgs>()
                    {
                        public void invoke(ICECreatePermissionSuccessArgs createAddPermissionSuccessArgs)
                        {
                            try
                            {
                                createPermissionSuccess(createAddPermissionSuccessArgs);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    });
                    relayedCandidate.createPermission(createPermissionArgs);
                }
            }
        }

        // Reset until data is sent again.
        _needsKeepAlive = true;
    }

    /**
     * Each pass calls keepAlive and logs any exception, so one failed pass does not end the loop.
     * It then halts for the keep-alive interval, using at least 1000 (an interval of 0 waits
     * 1000), unless stopKeepAlive pulses the lock first.
     */
    private void keepAliveLoop(ManagedThread thread) throws Exception
    {
        while (_keepAliveActive)
        {
            thread.loopBegin();

            try
            {
                keepAlive();
            }
            catch (Exception ex)
            {
                Log.warn(fm.StringExtensions.format("Could not keep {0} alive.", toString()), ex);
            }

            synchronized (_keepAliveLock)
            {
                // The flag is checked again under the lock because stopKeepAlive clears it and
                // pulses under the same lock. If the stop landed after the while test, the loop
                // skips the wait instead of halting after the pulse was already sent.
                if (_keepAliveActive)
                {
                    _keepAliveLock.halt(MathAssistant.max(getKeepAliveInterval(), 1000));
                }
            }

            thread.loopEnd();
        }

        // The stop callback runs on this thread before the exited flag is set, so stopKeepAlive
        // returns only after the callback has finished.
        if (_stopKeepAliveCallbackState != null)
        {
            _stopKeepAliveCallbackState.execute();
        }
        _keepAliveThreadExited = true;
    }

    /**
     * Marks that data has gone out on this pair; _needsKeepAlive stays cleared until the next
     * keepAlive pass sets it again.
     */
    public void notifyDataSent()
    {
        synchronized (_keepAliveLock)
        {
            _needsKeepAlive = false;
        }
    }

    /**
     * Returns true once the current time is within 60 seconds of the expiry or past it. Example: a
     * success at time T sets the expiry to T + 300000, so this turns true after T + 240000. With
     * the expiry still at 0 after startKeepAlive, it is true at once, so the first TURN pass
     * requests a permission.
     */
    private boolean permissionIsExpiring()
    {
        long difference = 60 * 1000;    // Refresh 60 seconds before expiration.
        long newExpiryTimestamp = _permissionExpiresTimestamp - difference;
        boolean isExpiring = getTimestamp() > newExpiryTimestamp;
        return isExpiring;
    }

    /**
     * Uses the same gating as createPermissionFailure: only an active pair whose candidate is not
     * closing reports a failed allocation refresh.
     */
    private void refreshFailure(ICERefreshFailureArgs e)
    {
        if (_keepAliveActive && !getLocalCandidate().getClosing())
        {
            if (Log.getIsWarnEnabled())
            {
                Log.warn(fm.StringExtensions.format("Could not refresh {0} for stream {1}.", getLocalCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex())), e.getException());
            }

            getLocalCandidate().getOnRelayFailure().invoke(this);
        }
    }

    private void refreshSuccess(ICERefreshSuccessArgs e)
    {
        if (Log.getIsDebugEnabled())
        {
            Log.debugFormat("Refreshed {0} for stream {1}.", new String[] { getLocalCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex()) });
        }
    }

    /**
     * keepAliveLoop reads this on every pass, so a new value applies from the next wait; values
     * below 1000 are treated as 1000.
     */
    public void setKeepAliveInterval(int value)
    {
        _keepAliveInterval = value;
    }

    private void setLocalCandidate(ICECandidate value)
    {
        _localCandidate = value;
    }

    public void setNominated(boolean value)
    {
        _nominated = value;
    }

    public void setPriority(long value)
    {
        _priority = value;
    }

    private void setRemoteCandidate(ICECandidate value)
    {
        _remoteCandidate = value;
    }

    public void setState(ICECandidatePairState value)
    {
        _state = value;
    }

    public void setUseCandidateReceived(boolean value)
    {
        _useCandidateReceived = value;
    }

    public void setValid(boolean value)
    {
        _valid = value;
    }

    public void setValidPair(ICECandidatePair value)
    {
        _validPair = value;
    }

    /**
     * Returns true after starting the thread. It returns false and changes nothing when keep-alive
     * is already running, was ever stopped, or is disabled by the local candidate. Starting sets
     * the refresh cadence to 15 passes and resets the permission expiry to 0.
     */
    public boolean startKeepAlive() throws Exception
    {
        synchronized (_keepAliveLock)
        {
            if (!_keepAliveStopped && !_keepAliveActive && !getLocalCandidate().getDisableKeepAliveThread())
            {
                // The flags are set before the thread starts, so its first while test already sees
                // keep-alive as active.
                _keepAliveActive = true;
                _needsKeepAlive = true;
                _refreshEvery = 15;
                _permissionExpiresTimestamp = 0;
                _stopKeepAliveCallbackState = null;

                _keepAliveThread = new ManagedThread(new SingleAction<ManagedThread>()
                {
                    public void invoke(ManagedThread managedThread)
                    {
                        try
                        {
                            keepAliveLoop(managedThread);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                });
                _keepAliveThread.setIsBackground(true);

                _keepAliveThread.start();

                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Stops keep-alive permanently and blocks, polling every 1 ms, until the thread has exited. If
     * the loop was running, the callback runs on the keep-alive thread and the result is true.
     * Otherwise (never started, already stopped or disabled), the callback runs here on the
     * caller's thread and the result is false. A null callback is accepted in both cases.
     */
    public boolean stopKeepAlive(CallbackState callbackState)
    {
        boolean stopped = false;
        synchronized (_keepAliveLock)
        {
            _keepAliveStopped = true;
            if (_keepAliveActive)
            {
                stopped = true;
                _stopKeepAliveCallbackState = callbackState;
                _keepAliveActive = false;
                // Wakes the loop if it is halted between passes, so stopping does not wait out the
                // interval.
                _keepAliveLock.pulse();
            }
        }

        if (stopped)
        {
            while (!_keepAliveThreadExited)
            {
                ManagedThread.sleep(1);
            }
            return true;
        }
        else
        {
            if (callbackState != null)
            {
                callbackState.execute();
            }
            return false;
        }
    }

    /**
     * If formatting the candidates' own strings throws, this falls back to plain IP:port text.
     */
    public String toString()
    {
        try
        {
            return fm.StringExtensions.format("{0} | {1} with priority {2}", getLocalCandidate().toString(), getRemoteCandidate().toString(), LongExtensions.toString(getPriority()));
        }
        catch (Exception ex)
        {
            return fm.StringExtensions.format("{0}:{1} | {2}:{3} with priority {4}", new Object[] { getLocalCandidate().getIPAddress(), IntegerExtensions.toString(getLocalCandidate().getPort()), getRemoteCandidate().getIPAddress(), IntegerExtensions.toString(getRemoteCandidate().getPort()), LongExtensions.toString(getPriority()) });
        }
    }

    /**
     * A permission is treated as lasting five minutes from the latest successful extension.
     */
    private void updatePermissionExpiresTimestamp()
    {
        _permissionExpiresTimestamp = getTimestamp() + (60000 * 5);   // 5 minutes.
    }
}
