/*
 * Drives one connection between two endpoints through its life: initialize, create an offer or
 * answer, accept the peer's, exchange remote candidates, come up, go down and close. Public
 * methods check their inputs and the state flags, then pass the transport work to abstract
 * *Internal methods that a subclass implements. The subclass reports back through wrapped
 * callbacks and the package-visible raise* methods, which update the flags under _stateLock and
 * notify the handlers registered through the add/remove pairs. initialize must finish before
 * create or accept. Remote candidates are buffered until both create and accept have succeeded,
 * and _raisedLock lets init, up and down fire at most once each, with down only after init.
 */
package fm.icelink;

import fm.AsyncException;
import fm.Delegate;
import fm.EmptyAction;
import fm.Global;
import fm.Guid;
import fm.IntegerExtensions;
import fm.Log;
import fm.LongExtensions;
import fm.SingleAction;
import fm.StringExtensions;

import java.util.ArrayList;

/**
 * Represents a connection between two endpoints.
 */
public abstract class BaseLink extends BaseConference
{
    /**
     * Assigned only through the package-visible setConference and null until then. Every event
     * args object built in this class copies whatever value it holds at the time of the event.
     */
    private Conference _conference;

    /**
     * Gets the parent conference.
     */
    public Conference getConference()
    {
        return _conference;
    }

    void setConference(Conference value)
    {
        _conference = value;
    }

    private String _peerId;

    /**
     * Gets or sets an application-defined identifier associated with the peer.
     */
    public String getPeerId()
    {
        return _peerId;
    }
    public void setPeerId(String value)
    {
        _peerId = value;
    }

    private Object _peerState;

    /**
     * Gets or sets an application-defined object associated with the peer.
     */
    public Object getPeerState()
    {
        return _peerState;
    }
    public void setPeerState(Object value)
    {
        _peerState = value;
    }

    /**
     * A random GUID string made once per instance and never changed afterwards. onCreateSuccess
     * stamps it onto the offer/answer it produces, so every description this link creates carries
     * the same value.
     */
    private String __tieBreaker = Guid.newGuid().toString();

    /**
     * Returns the tie breaker used during offer/answer generation.
     *
     * @return The tie breaker value.
     */
    public String getTieBreaker()
    {
        return __tieBreaker;
    }

    /**
     * Indicates whether the link is the controlling agent.
     */
    private boolean __controlling;

    /**
     * Returns whether or not the link is the controlling agent.
     */
    public boolean getControlling()
    {
        // Written by create under _stateLock: true when reached through createOffer, false through
        // createAnswer. It stays at the field default of false until either is called, and
        // onCreateSuccess copies it into the offer/answer's isOffer flag.
        return __controlling;
    }

    private boolean __isCreating = false;
    /**
     * Indicates whether the link is creating an offer or answer.
     */
    public boolean getIsCreating()
    {
        return __isCreating;
    }

    private boolean __hasCreated = false;
    /**
     * Indicates whether the link has created an offer or answer.
     */
    public boolean getHasCreated()
    {
        return __hasCreated;
    }

    private boolean __isAccepting = false;
    /**
     * Indicates whether the link is accepting an offer or answer.
     */
    public boolean getIsAccepting()
    {
        return __isAccepting;
    }

    private boolean __hasAccepted = false;
    /**
     * Indicates whether the link has accepted an offer or answer.
     */
    public boolean getHasAccepted()
    {
        return __hasAccepted;
    }

    private boolean __isClosing = false;
    /**
     * Indicates whether the link is closing.
     */
    public boolean getIsClosing()
    {
        return __isClosing;
    }

    private boolean __hasClosed = false;
    /**
     * Indicates whether the link has closed.
     */
    public boolean getHasClosed()
    {
        return __hasClosed;
    }


    /**
     * The opening flags follow the event sequence. raiseInit sets isOpening. raiseUp clears it and
     * sets isOpened and hasOpened. raiseDown clears isOpening and isOpened but leaves hasOpened,
     * so hasOpened stays true once the link has ever come up.
     */
    private boolean __isOpening = false;
    /**
     * Indicates whether the link is opening.
     */
    public boolean getIsOpening()
    {
        return __isOpening;
    }

    private boolean __hasOpened = false;
    /**
     * Indicates whether the link has opened.
     */
    public boolean getHasOpened()
    {
        return __hasOpened;
    }

    /**
     * sendRTCP, sendRTP and sendSCTP all refuse to send while this is false or while the link is
     * closing or closed. RTP and RTCP return -1, and SCTP reports a failure.
     */
    private boolean __isOpened = false;
    /**
     * Indicates whether the link is open.
     */
    public boolean getIsOpened()
    {
        return __isOpened;
    }



    /**
     * Indicates whether the link reached the server.
     */
    private boolean __reachedServer;

    /**
     * Gets whether the link was able to establish a connection to the server.
     */
    public boolean getReachedServer()
    {
        // Once true it stays true, because raiseOfferAnswer and raiseCandidate only OR new
        // evidence into it. It becomes true when a server-reflexive or relay candidate appears in
        // the local SDP or among gathered candidates, even one that suppression later hides.
        return __reachedServer;
    }

    /**
     * Indicates whether the link reached its peer.
     */
    private boolean __reachedPeer;

    /**
     * Gets whether the link was able to establish a connection to its peer.
     */
    public boolean getReachedPeer()
    {
        // Set to true in accept as soon as a remote offer/answer is handed in, before
        // acceptInternal runs. Nothing in this class resets it.
        return __reachedPeer;
    }

    private OfferAnswer __localOfferAnswer;

    /**
     * Gets the local offer/answer.
     */
    public OfferAnswer getLocalOfferAnswer()
    {
        // Assigned by raiseOfferAnswer before the candidate filtering. The filtering rewrites that
        // same object's SDP, so this getter returns the filtered text.
        return __localOfferAnswer;
    }

    private OfferAnswer __remoteOfferAnswer;

    /**
     * Gets the remote offer/answer.
     */
    public OfferAnswer getRemoteOfferAnswer()
    {
        // Assigned in accept only after the OnRemoteOfferAnswer handlers have run, so those
        // handlers still see the earlier value here.
        return __remoteOfferAnswer;
    }

    /**
     * Package-visible and not assigned anywhere in this class. While it is null, sendRTP returns
     * -1, and raiseUp passes whatever it holds to LinkUpArgs.
     */
    Stream[] __negotiatedStreams = null;

    /**
     * Gets the negotiated streams.
     */
    public Stream[] getNegotiatedStreams()
    {
        return __negotiatedStreams;
    }

    private boolean __wasUp;

    /**
     * Gets whether the link was once up.
     */
    public boolean getWasUp()
    {
        // Set by raiseUp and never cleared, so unlike getIsOpened it stays true after raiseDown.
        return __wasUp;
    }

    /**
     * Registry of announced local candidates, guarded by its own lock and not by _stateLock.
     * raiseCandidate appends to it only when an OnCandidate handler is registered, so with no
     * handler it stays empty.
     */
    private ArrayList<Candidate> __allLocalCandidates = new ArrayList<Candidate>();
    private Object __allLocalCandidatesLock = new Object();

    /**
     * Returns the local candidate registry.
     */
    public Candidate[] getAllLocalCandidates()
    {
        synchronized (__allLocalCandidatesLock)
        {
            // toArray into a fresh array returns a snapshot. Later additions do not appear in it,
            // and callers cannot change the registry through it.
            return __allLocalCandidates.toArray(new Candidate[0]);
        }
    }

    /**
     * Returns the local candidate types.
     */
    public CandidateType[] getAllLocalCandidateTypes()
    {
        // Works from a snapshot, so concurrent additions cannot disturb the loop. Order and
        // duplicates are kept: two host candidates and one relay give [Private, Private, Relay].
        ArrayList<CandidateType> allCandidateTypes = new ArrayList<CandidateType>();
        for (Candidate candidate : getAllLocalCandidates())
        {
            allCandidateTypes.add(candidate.getType());
        }
        return allCandidateTypes.toArray(new CandidateType[0]);
    }

    private void cacheLocalCandidate(Candidate candidate)
    {
        synchronized (__allLocalCandidatesLock)
        {
            __allLocalCandidates.add(candidate);
        }
    }

    /**
     * Remote candidates from addRemoteCandidate, recorded only when an OnRemoteCandidate handler
     * is registered at that moment. The snapshot and locking rules are the same as for the local
     * registry.
     */
    private ArrayList<Candidate> __allRemoteCandidates = new ArrayList<Candidate>();
    private Object __allRemoteCandidatesLock = new Object();

    /**
     * Returns the remote candidate registry.
     */
    public Candidate[] getAllRemoteCandidates()
    {
        synchronized (__allRemoteCandidatesLock)
        {
            return __allRemoteCandidates.toArray(new Candidate[0]);
        }
    }

    /**
     * Returns the remote candidate types.
     */
    public CandidateType[] getAllRemoteCandidateTypes()
    {
        ArrayList<CandidateType> allCandidateTypes = new ArrayList<CandidateType>();
        for (Candidate candidate : getAllRemoteCandidates())
        {
            allCandidateTypes.add(candidate.getType());
        }
        return allCandidateTypes.toArray(new CandidateType[0]);
    }

    private void cacheRemoteCandidate(Candidate candidate)
    {
        synchronized (__allRemoteCandidatesLock)
        {
            __allRemoteCandidates.add(candidate);
        }
    }

    // state

    private boolean _initialized = false;
    /**
     * Each args object is kept from the start of its operation. The completion callbacks arrive
     * later with no args of their own, so they read these fields to reach the caller's success,
     * failure and complete handlers.
     */
    private CreateArgs _createArgs = null;
    private AcceptArgs _acceptArgs = null;
    private CloseArgs _closeArgs = null;

    /**
     * Holds remote candidates that arrive before both create and accept have succeeded. It is only
     * touched under _stateLock. Whichever of onCreateSuccess and onAcceptSuccess finishes second
     * replays the list into addRemoteCandidateInternal.
     */
    private ArrayList<Candidate> _earlyCandidates = new ArrayList<Candidate>();

    // sync

    private Object _stateLock = new Object();

    // initialization

    private SingleAction<Link> _initializeCallback = null;

    /**
     * Initializes the link.
     *
     * @param serverAddresses Any STUN/ICE or TURN server addresses that the link should use.
     * @param relayUsernames Any TURN usernames.
     * @param relayPasswords Any TURN passwords.
     * @param relayRealms Any TURN realms.
     * @param streams Any streams that the link should use.
     * @param callback A method to invoke when the link has finished initializing.
     */
    public void initialize(
            String[] serverAddresses,
            String[] relayUsernames,
            String[] relayPasswords,
            String[] relayRealms,
            Stream[] streams,
            SingleAction<Link> callback) throws Exception
    {
        // The settings are stored on the base conference before initializeInternal runs, so the
        // subclass can read them while it initializes.
        super.setServerAddresses(serverAddresses);
        super.setRelayUsernames(relayUsernames);
        super.setRelayPasswords(relayPasswords);
        super.setRelayRealms(relayRealms);
        super.setStreams(streams);

        _initializeCallback = callback;

        final BaseLink baseLink = this;
        // The subclass only ever gets this wrapper, never the private method. The wrapper swallows
        // any exception, including one thrown by the application callback, so that exception never
        // reaches the code that reported completion.
        final SingleAction<Link> initializeComplete = new SingleAction<Link>()
        {
            public void invoke(Link link)
            {
                try
                {
                    baseLink.initializeComplete(link);
                }
                catch (Exception ex)
                {
                    // swallow
                }
            }
        };
        initializeInternal(initializeComplete);
    }

    private void initializeComplete(Link link)
    {
        SingleAction<Link> callback = _initializeCallback;

        // Set before the application callback runs, so the callback can call createOffer,
        // createAnswer or accept at once without failing the "must be initialized" check.
        _initialized = true;

        if (callback != null)
        {
            callback.invoke(link);
        }
    }

    abstract void initializeInternal(SingleAction<Link> initializeComplete);

    // create

    private void create(CreateArgs createArgs, boolean controlling) throws Exception
    {
        // These checks throw straight to the caller, and no createArgs callback fires. For
        // example, an RTP minimum port of 5000 with a maximum of 4000 fails here. Only failures
        // after this point reach createArgs' failure and complete handlers.
        if (createArgs == null)
        {
            throw new Exception("createArgs cannot be null.");
        }
        if (super.getRtpPortMin() > super.getRtpPortMax())
        {
            throw new Exception("RTPPortMin cannot be greater than RTPPortMax.");
        }
        if (super.getSctpPortMin() > super.getSctpPortMax())
        {
            throw new Exception("SCTPPortMin cannot be greater than SCTPPortMax.");
        }
        if (!_initialized)
        {
            throw new Exception("Link must be initialized before an offer/answer can be created.");
        }

        try
        {
            synchronized (_stateLock)
            {
                // A second create, whether the first is still pending or already done, is dropped
                // with a warning and none of its callbacks fire. After a failure, onCreateFailure
                // clears both flags, so create can run again.
                if (this.getIsCreating() || this.getHasCreated())
                {
                    Log.warn("Create can only be invoked once.");
                    return;
                }

                __controlling = controlling;
                _createArgs = createArgs;
                __isCreating = true;
                __hasCreated = false;
            }

            final BaseLink baseLink = this;
            // Both wrappers swallow exceptions from the private handlers they call. An exception
            // raised by the application's create callbacks therefore never propagates back into
            // the subclass that invoked the wrapper.
            final SingleAction<OfferAnswer> onCreateSuccess = new SingleAction<OfferAnswer>()
            {
                public void invoke(OfferAnswer offerAnswer)
                {
                    try
                    {
                        baseLink.onCreateSuccess(offerAnswer);
                    }
                    catch (Exception ex)
                    {
                        // swallow
                    }
                }
            };
            final SingleAction<Exception> onCreateFailure = new SingleAction<Exception>()
            {
                public void invoke(Exception ex)
                {
                    try
                    {
                        baseLink.onCreateFailure(ex);
                    }
                    catch (Exception ex2)
                    {
                        // swallow
                    }
                }
            };

            createInternal(createArgs, onCreateSuccess, onCreateFailure);
        }
        catch (Exception ex)
        {
            // Reached when createInternal or the setup throws synchronously. The caller gets
            // failure and then complete, the same pair as an asynchronous failure.
            Log.error("Could not create offer/answer.", ex);
            raiseCreateFailure(createArgs, ex);
            raiseCreateComplete(createArgs);
        }
    }

    /**
     * Creates an answer.
     *
     * @param createArgs An object containing parameters for the create operation.
     */
    public void createAnswer(CreateArgs createArgs) throws Exception
    {
        // The answering side does not take the controlling role, so the answer it produces has
        // isOffer set to false.
        create(createArgs, false);
    }

    /**
     * Creates an offer.
     *
     * @param createArgs An object containing parameters for the create operation.
     */
    public void createOffer(CreateArgs createArgs) throws Exception
    {
        // The offering side takes the controlling role, so the description it produces is marked
        // as an offer.
        create(createArgs, true);
    }

    abstract void createInternal(CreateArgs createArgs, SingleAction<OfferAnswer> onCreateSuccess, SingleAction<Exception> onCreateFailure) throws Exception;

    private void onCreateSuccess(OfferAnswer offerAnswer) throws Exception
    {
        CreateArgs createArgs = _createArgs;

        synchronized (_stateLock)
        {
            __isCreating = false;
            __hasCreated = true;

            // If accept has already succeeded, this is the second of the two and replays the
            // buffered candidates; otherwise onAcceptSuccess does it later. A candidate that fails
            // is logged, and the remaining ones are still tried.
            if (this.getHasAccepted())
            {
                for (Candidate candidate : _earlyCandidates)
                {
                    try
                    {
                        addRemoteCandidateInternal(candidate);
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not add early remote candidate.", ex);
                    }
                }
            }
        }

        // The description is marked as an offer exactly when it was created in controlling mode,
        // and it gets the link's tie breaker, before raiseOfferAnswer filters, publishes and logs
        // it.
        offerAnswer.setIsOffer(getControlling());
        offerAnswer.setTieBreaker(getTieBreaker());

        // raiseOfferAnswer runs before the success callback. OnOfferAnswer handlers and
        // createArgs' OnSuccess receive the same object, already filtered for suppressed candidate
        // types.
        raiseOfferAnswer(offerAnswer);

        // _createArgs is null only if create never stored it. In that case the offer/answer is
        // still published, but no create callbacks run.
        if (createArgs != null)
        {
            raiseCreateSuccess(createArgs, offerAnswer);
            raiseCreateComplete(createArgs);
        }
    }

    private void onCreateFailure(Exception ex)
    {
        CreateArgs createArgs = _createArgs;

        synchronized (_stateLock)
        {
            // Both flags are cleared so that a later create is allowed to start again.
            __isCreating = false;
            __hasCreated = false;
        }

        if (createArgs != null)
        {
            raiseCreateFailure(createArgs, ex);
            raiseCreateComplete(createArgs);
        }
    }

    // accept

    /**
     * Accepts an answer or offer.
     *
     * @param acceptArgs An object containing settings for the accept operation.
     */
    public void accept(AcceptArgs acceptArgs) throws Exception
    {
        // As with create, these checks throw to the caller without invoking any acceptArgs
        // callback, and that includes a missing offer/answer.
        if (acceptArgs == null)
        {
            throw new Exception("acceptArgs cannot be null.");
        }
        if (super.getRtpPortMin() > super.getRtpPortMax())
        {
            throw new Exception("RTPPortMin cannot be greater than RTPPortMax.");
        }
        if (super.getSctpPortMin() > super.getSctpPortMax())
        {
            throw new Exception("SCTPPortMin cannot be greater than SCTPPortMax.");
        }
        if (!_initialized)
        {
            throw new Exception("Link must be initialized before an offer/answer can be accepted.");
        }

        OfferAnswer offerAnswer = acceptArgs.getOfferAnswer();
        if (offerAnswer == null)
        {
            throw new Exception("An offer/answer must be present.");
        }

        try
        {
            synchronized (_stateLock)
            {
                // A second accept, pending or done, is dropped with a warning and none of its
                // callbacks fire. A failed accept clears both flags, so it can be retried.
                if (this.getIsAccepting() || this.getHasAccepted())
                {
                    Log.warn("Accept can only be invoked once.");
                    return;
                }

                _acceptArgs = acceptArgs;
                __isAccepting = true;
                __hasAccepted = false;
                __reachedPeer = true;
            }

            // raise on remote offer/answer
            LinkOfferAnswerArgs onRemoteOfferAnswerArgs = new LinkOfferAnswerArgs();
            onRemoteOfferAnswerArgs.setLink((Link)this);
            onRemoteOfferAnswerArgs.setConference(this.getConference());
            onRemoteOfferAnswerArgs.setOfferAnswer(offerAnswer);
            onRemoteOfferAnswerArgs.setDynamicProperties(super.getDynamicProperties());
            // The remote-description handlers run synchronously before acceptInternal. An
            // exception from them goes to the unhandled-exception handler, or else to
            // AsyncException.asyncThrow, and does not abort the accept.
            SingleAction<LinkOfferAnswerArgs> onRemoteOfferAnswer = _onRemoteOfferAnswer;
            if (onRemoteOfferAnswer != null)
            {
                try
                {
                    onRemoteOfferAnswer.invoke(onRemoteOfferAnswerArgs);
                }
                catch (Exception ex)
                {
                    if (!raiseUnhandledException(ex))
                    {
                        AsyncException.asyncThrow(ex, "Link -> OnRemoteOfferAnswer");
                    }
                }
            }

            __remoteOfferAnswer = offerAnswer;

            if (Log.getIsDebugEnabled())
            {
                // The false flag makes logOfferAnswer label the description as Remote.
                logOfferAnswer(offerAnswer, false);
            }

            final BaseLink baseLink = this;
            final EmptyAction onAcceptSuccess = new EmptyAction()
            {
                public void invoke()
                {
                    try
                    {
                        baseLink.onAcceptSuccess();
                    }
                    catch (Exception ex)
                    {
                        // swallow
                    }
                }
            };
            final SingleAction<Exception> onAcceptFailure = new SingleAction<Exception>()
            {
                public void invoke(Exception ex)
                {
                    try
                    {
                        baseLink.onAcceptFailure(ex);
                    }
                    catch (Exception ex2)
                    {
                        // swallow
                    }
                }
            };

            acceptInternal(acceptArgs, onAcceptSuccess, onAcceptFailure);
        }
        catch (Exception ex)
        {
            // A synchronous failure of acceptInternal or the handler setup reports failure and
            // then complete, the same pair as the asynchronous path.
            Log.error("Could not accept offer/answer.", ex);
            raiseAcceptFailure(acceptArgs, ex);
            raiseAcceptComplete(acceptArgs);
        }
    }

    abstract void acceptInternal(AcceptArgs acceptArgs, EmptyAction onAcceptSuccess, SingleAction<Exception> onAcceptFailure) throws Exception;

    private void onAcceptSuccess()
    {
        AcceptArgs acceptArgs = _acceptArgs;

        synchronized (_stateLock)
        {
            __isAccepting = false;
            __hasAccepted = true;

            // Mirrors onCreateSuccess. If create has already succeeded, accept is the second to
            // finish and replays the buffered remote candidates here.
            if (this.getHasCreated())
            {
                for (Candidate candidate : _earlyCandidates)
                {
                    try
                    {
                        addRemoteCandidateInternal(candidate);
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not add early remote candidate.", ex);
                    }
                }
            }
        }

        // _acceptArgs is null only if accept never stored it, and then no accept callbacks run.
        if (acceptArgs != null)
        {
            raiseAcceptSuccess(acceptArgs);
            raiseAcceptComplete(acceptArgs);
        }
    }

    private void onAcceptFailure(Exception ex)
    {
        AcceptArgs acceptArgs = _acceptArgs;

        synchronized (_stateLock)
        {
            __isAccepting = false;
            // Both flags are cleared so that accept may be tried again.
            __hasAccepted = false;
        }

        if (acceptArgs != null)
        {
            raiseAcceptFailure(acceptArgs, ex);
            raiseAcceptComplete(acceptArgs);
        }
    }

    // remote candidates

    abstract void addRemoteCandidateInternal(Candidate candidate) throws Exception;

    /**
     * Adds a remote candidate.
     *
     * @param candidate The candidate to add.
     */
    public void addRemoteCandidate(Candidate candidate) throws Exception
    {
        // The steps are: check for null, notify the OnRemoteCandidate handlers (and record and log
        // the candidate only if any are registered), then either buffer the candidate or pass it
        // straight to the subclass.
        if (candidate == null)
        {
            throw new Exception("candidate cannot be null.");
        }

        LinkCandidateArgs onRemoteCandidateArgs = new LinkCandidateArgs();
        onRemoteCandidateArgs.setLink((Link)this);
        onRemoteCandidateArgs.setConference(this.getConference());
        onRemoteCandidateArgs.setCandidate(candidate);
        onRemoteCandidateArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkCandidateArgs> onRemoteCandidate = _onRemoteCandidate;

        if (onRemoteCandidate != null)
        {
            cacheRemoteCandidate(candidate);

            try
            {
                onRemoteCandidate.invoke(onRemoteCandidateArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnRemoteCandidate");
                }
            }

            if (Log.getIsDebugEnabled())
            {
                logCandidate(candidate, false);
            }
        }

        synchronized (_stateLock)
        {
            // The check and the add happen under the same lock as the success handlers' flag
            // updates and replay. So a candidate is either buffered before the replay or arrives
            // after it. For example, one arriving after createOffer succeeded but before accept
            // finished is buffered and replayed by onAcceptSuccess.
            if (!this.getHasCreated() || !this.getHasAccepted())
            {
                _earlyCandidates.add(candidate);
                return;
            }
        }

        // Reached only once both create and accept have succeeded, and called outside the lock.
        addRemoteCandidateInternal(candidate);
    }

    /**
     * sdpAddr true labels the line Local and false labels it Remote. Any type other than Private
     * or Relay is labelled public.
     */
    private void logCandidate(Candidate candidate, boolean sdpAddr)
    {
        String candidateType;

        if (Global.equals(candidate.getType(), CandidateType.Private))
        {
            candidateType = " (private)";
        }
        else if (Global.equals(candidate.getType(), CandidateType.Relay))
        {
            candidateType = " (relay)";
        }
        else
        {
            candidateType = " (public)";
        }

        String streamDesc = "";
        // The stream number is appended only when the candidate carries a media index; an index of
        // 1 gives " 1".
        if (candidate.getSdpMediaIndex().getHasValue())
        {
            streamDesc = StringExtensions.concat(" ", IntegerExtensions.toString(Integer.valueOf(candidate.getSdpMediaIndex().getValue())));
        }

        String candidateAttr = candidate.getSdpCandidateAttribute();
        // Trailing newlines are removed one at a time so the attribute ends the log line; "…\n\n"
        // loses both.
        while (candidateAttr.endsWith("\n"))
        {
            candidateAttr = StringExtensions.substring(candidateAttr, 0, StringExtensions.getLength(candidateAttr) - 1);
        }

        Log.debugFormat("{0} SDP candidate{1} for stream{2}: {3}", new String[] { sdpAddr ? "Local" : "Remote", candidateType, streamDesc, candidateAttr });
    }

    // close

    /**
     * Closes the connection between the two endpoints.
     *
     * @param closeArgs An object containing parameters for the close operation.
     */
    public void close(CloseArgs closeArgs) throws Exception
    {
        // Only a null closeArgs throws. Every later problem, a second close included, is reported
        // through closeArgs' complete handler instead.
        if (closeArgs == null)
        {
            throw new Exception("closeArgs cannot be null.");
        }

        try
        {
            // Fills in a default reason, so raiseCloseComplete always passes a non-empty reason to
            // the handler.
            if (StringExtensions.isNullOrEmpty(closeArgs.getReason()))
            {
                closeArgs.setReason("Close invoked.");
            }

            synchronized (_stateLock)
            {
                if (this.getIsClosing() || this.getHasClosed())
                {
                    // Throwing inside the try sends the repeat call to the catch below, so its
                    // complete handler receives this exception. The first close is not affected.
                    throw new Exception("Close can only be invoked once.");
                }

                _closeArgs = closeArgs;
                __isClosing = true;
            }

            final BaseLink baseLink = this;
            final SingleAction<Exception> onCloseComplete = new SingleAction<Exception>()
            {
                public void invoke(Exception ex)
                {
                    try
                    {
                        baseLink.onCloseComplete(ex);
                    }
                    catch (Exception ex2)
                    {
                        // swallow
                    }
                }
            };

            closeInternal(closeArgs, onCloseComplete);
        }
        catch (Exception ex)
        {
            // Also receives exceptions thrown synchronously by closeInternal, and passes them to
            // the complete handler as the error.
            raiseCloseComplete(closeArgs, ex);
        }
    }

    /**
     * Closes the connection between the two endpoints.
     */
    public void close() throws Exception
    {
        // Uses a fresh CloseArgs, so the reason becomes the default and there is no complete
        // handler to notify.
        this.close(new CloseArgs());
    }

    abstract void closeInternal(CloseArgs closeArgs, SingleAction<Exception> onCloseComplete) throws Exception;

    /**
     * The link is marked closed whether or not error is null. The error is only passed through to
     * the complete handler.
     */
    private void onCloseComplete(Exception error)
    {
        CloseArgs closeArgs = _closeArgs;

        synchronized (_stateLock)
        {
            __isClosing = false;
            __hasClosed = true;
        }

        if (closeArgs != null)
        {
            raiseCloseComplete(closeArgs, error);
        }
    }

    // networking

    /**
     * Sends an RTCP packet over the connection.
     *
     * @param stream The stream to associate with the given RTCP packet.
     * @param packet The RTCP packet to send.
     * @return The result of the send, or -1 if the packet was not sent.
     */
    public int sendRTCP(Stream stream, RTCPPacket packet) throws Exception
    {
        // Wraps the single packet in a one-element array and relies on the array overload's checks
        // and its -1 returns.
        return this.sendRTCP(stream, new RTCPPacket[] { packet });
    }

    /**
     * Sends a RTCP packet(s) over the connection.
     *
     * @param stream The stream to associate with the given RTCP packet(s).
     * @param packets The RTCP packet(s) to send.
     * @return The result of the send, or -1 if the packets were not sent.
     */
    public int sendRTCP(Stream stream, RTCPPacket[] packets) throws Exception
    {
        // A closed or not-yet-open link returns -1 before the null check on the array. A null
        // array on such a link is therefore not reported as an error.
        if (!getIsOpened() || getIsClosing() || getHasClosed())
        {
            return -1; // silently discard
        }
        if (packets == null)
        {
            throw new Exception("Packets cannot be null.");
        }

        if (stream == null)
        {
            return -1;
        }

        // A linear search with Global.equals over the configured streams, which gives the stream's
        // overall position; the third stream gives 2. If nothing matches, the loop ends with
        // streamIndex equal to the array length.
        int streamIndex = 0;
        Stream[] streams = super.getStreams();
        for (Stream currentStream : streams)
        {
            if (Global.equals(currentStream, stream)) break;
            streamIndex++;
        }

        if (streamIndex == streams.length)
        {
            Log.warn("Could not send RTCP. Unrecognized stream.");
            return -1;
        }

        return sendRTCPInternal(packets, streamIndex);
    }

    /**
     * Sends an RTP packet over the connection.
     *
     * @param stream The stream to associate with the given RTP packet.
     * @param format The format of the RTP packet.
     * @param packet The RTP packet to send.
     * @return The result of the send, or -1 if the packet was not sent.
     */
    public int sendRTP(Stream stream, StreamFormat format, RTPPacket packet) throws Exception
    {
        // Gated the same way as sendRTCP: a link that is not open, closing or closed returns -1
        // before the null check on the packet.
        if (!getIsOpened() || getIsClosing() || getHasClosed())
        {
            return -1; // silently discard
        }
        if (packet == null)
        {
            throw new Exception("Packet cannot be null.");
        }

        if (stream == null)
        {
            return -1;
        }

        int streamIndex = 0;
        Stream[] streams = super.getStreams();
        for (Stream currentStream : streams)
        {
            if (Global.equals(currentStream, stream)) break;
            streamIndex++;
        }
        if (streamIndex == streams.length)
        {
            Log.warn("Could not send RTP. Unrecognized stream.");
            return -1;
        }

        // With configured streams [Audio, Video] and a negotiated array of length 1, a video
        // packet has index 1, which is outside the array, so the call returns -1. It also returns
        // -1 while nothing has been negotiated.
        Stream[] negotiatedStreams = getNegotiatedStreams();
        if (negotiatedStreams == null || streamIndex >= negotiatedStreams.length) return -1;

        Stream negotiatedStream = negotiatedStreams[streamIndex];
        if (negotiatedStream == null) return -1;

        if (format == null) return -1;
        // The caller's format is matched against the negotiated stream's formats. The payload type
        // sent comes from that negotiated match, not from the caller's format.
        StreamFormat negotiatedFormat = format.getMatchingNegotiatedFormat(negotiatedStream.getFormats());
        if (negotiatedFormat == null) return -1;

        int payloadType = negotiatedFormat.getPayloadType();
        // The accepted range is 0 to 127 without 72 to 76, so 96 passes and 74 throws. These cases
        // throw instead of returning -1.
        if (payloadType > 127) throw new Exception("Payload types greater than 127 are not allowed.");
        if (payloadType < 0) throw new Exception("Payload types less than 0 are not allowed.");
        if (payloadType >= 72 && payloadType <= 76) throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");

        // streamIndex goes into raiseSendRTP's mediaIndex parameter, and that method works out the
        // per-type position from it. The send event fires before the packet is handed to
        // sendRTPInternal.
        raiseSendRTP(packet, stream, streamIndex, negotiatedStream, format);

        return sendRTPInternal(packet, payloadType, streamIndex);
    }

    /**
     * Sends an SCTP message over the connection.
     *
     * @param sendSCTPArgs An object containing settings for the send operation.
     */
    public void sendSCTP(SendSCTPArgs sendSCTPArgs) throws Exception
    {
        // Unlike RTP and RTCP, problems here reach the caller through sendSCTPArgs' failure
        // callback, not through a return code or exception. The only silent exit is an
        // unrecognized stream, which only logs a warning.
        try
        {
            if (!getIsOpened() || getIsClosing() || getHasClosed())
            {
                throw new Exception("Link is not open.");
            }
            if (sendSCTPArgs.getMessage() == null)
            {
                throw new Exception("Message cannot be null.");
            }
            if (sendSCTPArgs.getStream() == null)
            {
                throw new Exception("Stream cannot be null.");
            }

            int streamIndex = 0;
            Stream[] streams = super.getStreams();
            for (Stream currentStream : streams)
            {
                if (Global.equals(currentStream, sendSCTPArgs.getStream())) break;
                streamIndex++;
            }
            if (streamIndex == streams.length)
            {
                Log.warn("Could not send SCTP. Unrecognized stream.");
                return;
            }

            // The accepted payload types run from 0 to 4294967295 inclusive, compared as longs.
            if (sendSCTPArgs.getMessage().getPayloadType() > 4294967295L) throw new Exception(StringExtensions.format("Payload types greater than {0} are not allowed.", LongExtensions.toString(Long.valueOf(4294967295L))));
            if (sendSCTPArgs.getMessage().getPayloadType() < 0L) throw new Exception("Payload types less than 0 are not allowed.");

            // The internal args carry the caller's channel index and message but this link's own
            // success and failure callbacks. The caller's args travel with them as a dynamic
            // value.
            final SendSCTPArgs internalSendSCTPArgs = new SendSCTPArgs(null, sendSCTPArgs.getChannelIndex(), sendSCTPArgs.getMessage());

            final BaseLink baseLink = this;
            internalSendSCTPArgs.setOnSuccess(new SingleAction<SendSCTPSuccessArgs>()
            {
                public void invoke(SendSCTPSuccessArgs e)
                {
                    try
                    {
                        baseLink.onSendSCTPSuccess(e);
                    }
                    catch (Exception ex)
                    {
                        // swallow
                    }
                }
            }
            );
            internalSendSCTPArgs.setOnFailure(new SingleAction<SendSCTPFailureArgs>()
            {
                public void invoke(SendSCTPFailureArgs e)
                {
                    try
                    {
                        baseLink.onSendSCTPFailure(e);
                    }
                    catch (Exception ex)
                    {
                        // swallow
                    }
                }
            }
            );
            // This key has to match the one onSendSCTPSuccess and onSendSCTPFailure read, or those
            // callbacks cannot find the caller's args.
            internalSendSCTPArgs.setDynamicValue("fm.icelink.baselink.sendSCTPArgs", sendSCTPArgs);

            sendSCTPInternal(internalSendSCTPArgs, streamIndex);
        }
        catch (Exception ex)
        {
            sendSCTPArgs.raiseFailure(this.getConference(), (Link)this, ex);
        }
    }

    abstract int sendRTCPInternal(RTCPPacket[] packets, int streamIndex) throws Exception;

    abstract int sendRTPInternal(RTPPacket packet, int payloadType, int streamIndex) throws Exception;

    abstract void sendSCTPInternal(SendSCTPArgs sendSCTPArgs, int streamIndex) throws Exception;

    /**
     * Finds the caller's args through the shared key and reports success to them together with
     * this link and its conference.
     */
    private void onSendSCTPSuccess(SendSCTPSuccessArgs e)
    {
        SendSCTPArgs sendSCTPArgs = Global.tryCast(e.getDynamicValue("fm.icelink.baselink.sendSCTPArgs"), SendSCTPArgs.class);
        sendSCTPArgs.raiseSuccess(this.getConference(), (Link)this);
    }

    /**
     * Finds the caller's args the same way and passes on the exception that the subclass put in
     * the failure args.
     */
    private void onSendSCTPFailure(SendSCTPFailureArgs e)
    {
        SendSCTPArgs sendSCTPArgs = Global.tryCast(e.getDynamicValue("fm.icelink.baselink.sendSCTPArgs"), SendSCTPArgs.class);
        sendSCTPArgs.raiseFailure(this.getConference(), (Link)this, e.getException());
    }

    // events

    private SingleAction<LinkCandidateArgs> _onCandidate;

    /**
     * Registers a method to be invoked when a local candidate was gathered.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkCandidateArgs> addOnCandidate(SingleAction<LinkCandidateArgs> value)
    {
        // Delegate.combine chains the new handler onto those already registered. The argument
        // itself is returned so the caller can hand it to removeOnCandidate later. Every
        // add/remove pair below works the same way.
        _onCandidate = Delegate.combine(_onCandidate, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnCandidate.
     *
     * @param value The method to unregister.
     */
    public void removeOnCandidate(SingleAction<LinkCandidateArgs> value)
    {
        _onCandidate = Delegate.remove(_onCandidate, value);
    }

    /**
     * Invoked by raiseDown after each configured stream has received its own down notification.
     */
    private SingleAction<LinkDownArgs> _onDown;

    /**
     * Registers a method to be invoked when the connection between the two endpoints has been closed.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkDownArgs> addOnDown(SingleAction<LinkDownArgs> value)
    {
        _onDown = Delegate.combine(_onDown, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnDown.
     *
     * @param value The method to unregister.
     */
    public void removeOnDown(SingleAction<LinkDownArgs> value)
    {
        _onDown = Delegate.remove(_onDown, value);
    }

    /**
     * Invoked by raiseInit after each configured stream has received its own init notification
     * with its indexes.
     */
    private SingleAction<LinkInitArgs> _onInit;

    /**
     * Registers a method to be invoked when the link starts opening a connection.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkInitArgs> addOnInit(SingleAction<LinkInitArgs> value)
    {
        _onInit = Delegate.combine(_onInit, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnInit.
     *
     * @param value The method to unregister.
     */
    public void removeOnInit(SingleAction<LinkInitArgs> value)
    {
        _onInit = Delegate.remove(_onInit, value);
    }

    /**
     * Consulted by raiseLocalAddresses, whose return value is read from the args after this
     * handler has run.
     */
    private SingleAction<LinkLocalAddressesArgs> _onLocalAddresses;

    /**
     * Registers a method to be invoked when the local addresses are being determined.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkLocalAddressesArgs> addOnLocalAddresses(SingleAction<LinkLocalAddressesArgs> value)
    {
        _onLocalAddresses = Delegate.combine(_onLocalAddresses, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnLocalAddresses.
     *
     * @param value The method to unregister.
     */
    public void removeOnLocalAddresses(SingleAction<LinkLocalAddressesArgs> value)
    {
        _onLocalAddresses = Delegate.remove(_onLocalAddresses, value);
    }

    /**
     * Invoked by raiseOfferAnswer after the SDP has been filtered for suppressed candidate types.
     */
    private SingleAction<LinkOfferAnswerArgs> _onOfferAnswer;

    /**
     * Registers a method to be invoked when an offer or answer has been created.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkOfferAnswerArgs> addOnOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
    {
        _onOfferAnswer = Delegate.combine(_onOfferAnswer, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnOfferAnswer.
     *
     * @param value The method to unregister.
     */
    public void removeOnOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
    {
        _onOfferAnswer = Delegate.remove(_onOfferAnswer, value);
    }

    /**
     * Invoked by raiseReceiveRTCP with the indexes and negotiated stream the subclass passes in.
     */
    private SingleAction<LinkReceiveRTCPArgs> _onReceiveRTCP;

    /**
     * Registers a method to be invoked when an RTCP packet was received over the connection.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkReceiveRTCPArgs> addOnReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value)
    {
        _onReceiveRTCP = Delegate.combine(_onReceiveRTCP, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnReceiveRTCP.
     *
     * @param value The method to unregister.
     */
    public void removeOnReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value)
    {
        _onReceiveRTCP = Delegate.remove(_onReceiveRTCP, value);
    }

    private SingleAction<LinkReceiveRTPArgs> _onReceiveRTP;

    /**
     * Registers a method to be invoked when an RTP packet was received over the connection.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkReceiveRTPArgs> addOnReceiveRTP(SingleAction<LinkReceiveRTPArgs> value)
    {
        _onReceiveRTP = Delegate.combine(_onReceiveRTP, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnReceiveRTP.
     *
     * @param value The method to unregister.
     */
    public void removeOnReceiveRTP(SingleAction<LinkReceiveRTPArgs> value)
    {
        _onReceiveRTP = Delegate.remove(_onReceiveRTP, value);
    }

    private SingleAction<LinkReceiveSCTPArgs> _onReceiveSCTP;

    /**
     * Registers a method to be invoked when an SCTP message was received over the connection.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkReceiveSCTPArgs> addOnReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> value)
    {
        _onReceiveSCTP = Delegate.combine(_onReceiveSCTP, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnReceiveSCTP.
     *
     * @param value The method to unregister.
     */
    public void removeOnReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> value)
    {
        _onReceiveSCTP = Delegate.remove(_onReceiveSCTP, value);
    }

    /**
     * Invoked by addRemoteCandidate. Whether any handler is registered also decides whether the
     * candidate is recorded and logged.
     */
    private SingleAction<LinkCandidateArgs> _onRemoteCandidate;

    /**
     * Registers a method to be invoked when a remote candidate was added.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkCandidateArgs> addOnRemoteCandidate(SingleAction<LinkCandidateArgs> value)
    {
        _onRemoteCandidate = Delegate.combine(_onRemoteCandidate, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnRemoteCandidate.
     *
     * @param value The method to unregister.
     */
    public void removeOnRemoteCandidate(SingleAction<LinkCandidateArgs> value)
    {
        _onRemoteCandidate = Delegate.remove(_onRemoteCandidate, value);
    }

    /**
     * Invoked by accept before the remote description is stored and before acceptInternal runs.
     */
    private SingleAction<LinkOfferAnswerArgs> _onRemoteOfferAnswer;

    /**
     * Registers a method to be invoked when a remote offer or answer was added.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkOfferAnswerArgs> addOnRemoteOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
    {
        _onRemoteOfferAnswer = Delegate.combine(_onRemoteOfferAnswer, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnRemoteOfferAnswer.
     *
     * @param value The method to unregister.
     */
    public void removeOnRemoteOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
    {
        _onRemoteOfferAnswer = Delegate.remove(_onRemoteOfferAnswer, value);
    }

    private SingleAction<LinkSendRTCPArgs> _onSendRTCP;

    /**
     * Registers a method to be invoked when an RTCP packet was sent over the connection.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkSendRTCPArgs> addOnSendRTCP(SingleAction<LinkSendRTCPArgs> value)
    {
        _onSendRTCP = Delegate.combine(_onSendRTCP, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnSendRTCP.
     *
     * @param value The method to unregister.
     */
    public void removeOnSendRTCP(SingleAction<LinkSendRTCPArgs> value)
    {
        _onSendRTCP = Delegate.remove(_onSendRTCP, value);
    }

    /**
     * Invoked by raiseSendRTP, which sendRTP calls before handing the packet to sendRTPInternal.
     */
    private SingleAction<LinkSendRTPArgs> _onSendRTP;

    /**
     * Registers a method to be invoked when an RTP packet was sent over the connection.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkSendRTPArgs> addOnSendRTP(SingleAction<LinkSendRTPArgs> value)
    {
        _onSendRTP = Delegate.combine(_onSendRTP, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnSendRTP.
     *
     * @param value The method to unregister.
     */
    public void removeOnSendRTP(SingleAction<LinkSendRTPArgs> value)
    {
        _onSendRTP = Delegate.remove(_onSendRTP, value);
    }

    /**
     * Consulted by raiseUnhandledException. The Handled flag it leaves decides whether other
     * handler exceptions are passed to AsyncException.asyncThrow.
     */
    private SingleAction<UnhandledExceptionArgs> _onUnhandledException;

    /**
     * Registers a method to be invoked when an internal exception could not be handled automatically.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
    {
        _onUnhandledException = Delegate.combine(_onUnhandledException, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnUnhandledException.
     *
     * @param value The method to unregister.
     */
    public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
    {
        _onUnhandledException = Delegate.remove(_onUnhandledException, value);
    }

    /**
     * Invoked by raiseUp after each configured stream has received its own up notification.
     */
    private SingleAction<LinkUpArgs> _onUp;

    /**
     * Registers a method to be invoked when a connection has been established between the two endpoints.
     *
     * @param value The method to register.
     * @return The method that was registered.
     */
    public SingleAction<LinkUpArgs> addOnUp(SingleAction<LinkUpArgs> value)
    {
        _onUp = Delegate.combine(_onUp, value);
        return value;
    }

    /**
     * Unregisters a method that was previously registered with addOnUp.
     *
     * @param value The method to unregister.
     */
    public void removeOnUp(SingleAction<LinkUpArgs> value)
    {
        _onUp = Delegate.remove(_onUp, value);
    }

    // raise

    String[] raiseLocalAddresses(String[] addrs) throws Exception
    {
        // The subclass supplies the address list. The handler sees it on the args object along
        // with the link, conference and dynamic properties.
        LinkLocalAddressesArgs linkLocalAddressesArgs = new LinkLocalAddressesArgs(addrs);
        linkLocalAddressesArgs.setLink((Link)this);
        linkLocalAddressesArgs.setConference(this.getConference());
        linkLocalAddressesArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkLocalAddressesArgs> localAddressesSingleAction = _onLocalAddresses;

        if (localAddressesSingleAction != null)
        {
            try
            {
                localAddressesSingleAction.invoke(linkLocalAddressesArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnLocalAddresses");
                }
            }
        }

        // Returns the addresses as the args hold them after any handler has run, not the array
        // that was passed in.
        return linkLocalAddressesArgs.getLocalAddresses();
    }

    void raiseOfferAnswer(OfferAnswer offerAnswer) throws Exception
    {
        __localOfferAnswer = offerAnswer;

        // A plain substring search over the whole SDP text: any line containing "typ srflx" or
        // "typ relay" counts.
        boolean hasSrflx = StringExtensions.indexOf(offerAnswer.getSdpMessage(), "typ srflx") > -1;
        boolean hasRelay = StringExtensions.indexOf(offerAnswer.getSdpMessage(), "typ relay") > -1;
        __reachedServer = __reachedServer || hasSrflx || hasRelay;

        // The SDP is rewritten only when at least one suppression flag is set; otherwise the text
        // is left exactly as it was.
        if (super.getSuppressPrivateCandidates() || super.getSuppressPublicCandidates() || super.getSuppressRelayCandidates())
        {
            // Splits on '\n' and later joins with '\n'. Lines that are not candidate lines pass
            // through unchanged and in order.
            String[] sdpLines = StringExtensions.split(offerAnswer.getSdpMessage(), new char[]{ '\n' });
            ArrayList<String> newSdpLines = new ArrayList<String>();
            for (String sdpLine : sdpLines)
            {
                if (sdpLine.startsWith("a=candidate"))
                {
                    boolean isHost = StringExtensions.indexOf(sdpLine, "typ host") > -1;
                    boolean isSrflx = StringExtensions.indexOf(sdpLine, "typ srflx") > -1;
                    boolean isRelay = StringExtensions.indexOf(sdpLine, "typ relay") > -1;
                    // A candidate line is kept only if its type is unsuppressed. With relay
                    // suppression on, a "typ relay" line fails all three checks and is skipped,
                    // while a "typ host" line is kept. A candidate line with none of the three
                    // types is dropped whenever any flag is set.
                    if (!(isHost && !super.getSuppressPrivateCandidates()) &&
                        !(isSrflx && !super.getSuppressPublicCandidates()) &&
                        !(isRelay && !super.getSuppressRelayCandidates()))
                    {
                        continue;
                    }
                }

                newSdpLines.add(sdpLine);
            }

            offerAnswer.setSdpMessage(StringExtensions.join("\n", newSdpLines.toArray(new String[0])));
        }

        LinkOfferAnswerArgs onOfferAnswerArgs = new LinkOfferAnswerArgs();
        onOfferAnswerArgs.setLink((Link)this);
        onOfferAnswerArgs.setConference(this.getConference());
        onOfferAnswerArgs.setOfferAnswer(offerAnswer);
        onOfferAnswerArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkOfferAnswerArgs> onOfferAnswer = _onOfferAnswer;

        if (onOfferAnswer != null)
        {
            try
            {
                onOfferAnswer.invoke(onOfferAnswerArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnOfferAnswer");
                }
            }
        }

        if (Log.getIsDebugEnabled())
        {
            logOfferAnswer(offerAnswer, true);
        }
    }

    private void logOfferAnswer(OfferAnswer offerAnswer, boolean sdpAddr)
    {
        String sdpMessage = offerAnswer.getSdpMessage();
        while (sdpMessage.endsWith("\n"))
        {
            sdpMessage = StringExtensions.substring(sdpMessage, 0, StringExtensions.getLength(sdpMessage) - 1);
        }

        Log.debugFormat("{0} SDP {1}:{2}{3}", new String[] { sdpAddr ? "Local" : "Remote", offerAnswer.getIsOffer() ? "offer" : "answer", "\n", sdpMessage });
    }

    /**
     * Returns true only on the first call, and only if down has not already fired. False means no
     * flags changed and nobody was notified.
     */
    boolean raiseInit(boolean initiator) throws Exception
    {
        synchronized (_raisedLock)
        {
            if (_raisedInit) return false;
            _raisedInit = true;

            // If down fired first, init is still marked as raised, so every later raiseInit also
            // returns false.
            if (_raisedDown) return false;
        }

        synchronized (_stateLock)
        {
            __isOpening = true;
        }

        LinkInitArgs initArgs = new LinkInitArgs();
        initArgs.setLink((Link)this);
        initArgs.setConference(this.getConference());
        initArgs.setInitiator(initiator);
        initArgs.setDynamicProperties(super.getDynamicProperties());

        int streamIndex = 0;
        int audioStreamIndex = 0;
        int videoStreamIndex = 0;
        int textStreamIndex = 0;
        int applicationStreamIndex = 0;
        int messageStreamIndex = 0;
        // mediaIndex counts streams of the same type and streamIndex counts all streams. [Audio,
        // Video, Audio] gives mediaIndex 0, 0, 1 and streamIndex 0, 1, 2. A type outside the five
        // listed gets mediaIndex 0 and no counter moves.
        for (Stream stream : super.getStreams())
        {
            int mediaIndex = 0;

            StreamType type = stream.getType();
            if (type == StreamType.Audio)
            {
                mediaIndex = audioStreamIndex++;
            }
            else if (type == StreamType.Video)
            {
                mediaIndex = videoStreamIndex++;
            }
            else if (type == StreamType.Text)
            {
                mediaIndex = textStreamIndex++;
            }
            else if (type == StreamType.Application)
            {
                mediaIndex = applicationStreamIndex++;
            }
            else if (type == StreamType.Message)
            {
                mediaIndex = messageStreamIndex++;
            }

            // Each stream is notified before the link-level OnInit handlers run.
            stream.raiseInit(initArgs, mediaIndex, streamIndex);

            streamIndex++;
        }

        SingleAction<LinkInitArgs> onInit = _onInit;

        if (onInit != null)
        {
            try
            {
                onInit.invoke(initArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnInit");
                }
            }
        }

        return true;
    }

    /**
     * Private maps to host, Public to server-reflexive and Relay to relay. A suppressed type is
     * dropped without notice but still counts toward reachedServer. A type outside these three is
     * never announced.
     */
    void raiseCandidate(Candidate candidate) throws Exception
    {
        CandidateType type = candidate.getType();
        boolean hostCandidate = Global.equals(type, CandidateType.Private);
        boolean srflxCandidate = Global.equals(type, CandidateType.Public);
        boolean relayCandidate = Global.equals(type, CandidateType.Relay);
        __reachedServer = __reachedServer || srflxCandidate || relayCandidate;

        if ((hostCandidate && !super.getSuppressPrivateCandidates()) || (srflxCandidate && !super.getSuppressPublicCandidates()) || (relayCandidate && !super.getSuppressRelayCandidates()))
        {
            LinkCandidateArgs onCandidateArgs = new LinkCandidateArgs();
            onCandidateArgs.setLink((Link)this);
            onCandidateArgs.setConference(this.getConference());
            onCandidateArgs.setCandidate(candidate);
            onCandidateArgs.setDynamicProperties(super.getDynamicProperties());

            SingleAction<LinkCandidateArgs> onCandidate = _onCandidate;

            if (onCandidate != null)
            {
                // The candidate is recorded and logged only when a handler is registered, so the
                // registry lists exactly the candidates that were delivered to handlers.
                cacheLocalCandidate(candidate);

                try
                {
                    onCandidate.invoke(onCandidateArgs);
                }
                catch (Exception ex)
                {
                    if (!raiseUnhandledException(ex))
                    {
                        AsyncException.asyncThrow(ex, "Link -> OnCandidate");
                    }
                }

                if (Log.getIsDebugEnabled())
                {
                    logCandidate(candidate, true);
                }
            }
        }
    }

    /**
     * Guards only against a repeat call. It does not check whether init or down has fired, so up
     * can be raised on its own.
     */
    boolean raiseUp() throws Exception
    {
        synchronized (_raisedLock)
        {
            if (_raisedUp) return false;
            _raisedUp = true;
        }

        synchronized (_stateLock)
        {
            __isOpening = false;
            __isOpened = true;
            __hasOpened = true;
        }

        LinkUpArgs upArgs = new LinkUpArgs();
        upArgs.setLink((Link)this);
        upArgs.setConference(this.getConference());
        upArgs.setNegotiatedStreams(this.getNegotiatedStreams());
        upArgs.setDynamicProperties(super.getDynamicProperties());

        // Set outside _stateLock and never cleared, unlike isOpened.
        __wasUp = true;

        int streamIndex = 0;
        int audioStreamIndex = 0;
        int videoStreamIndex = 0;
        int textStreamIndex = 0;
        int applicationStreamIndex = 0;
        int messageStreamIndex = 0;
        for (Stream stream : super.getStreams())
        {
            int mediaIndex = 0;

            StreamType type = stream.getType();
            if (type == StreamType.Audio)
            {
                mediaIndex = audioStreamIndex++;
            }
            else if (type == StreamType.Video)
            {
                mediaIndex = videoStreamIndex++;
            }
            else if (type == StreamType.Text)
            {
                mediaIndex = textStreamIndex++;
            }
            else if (type == StreamType.Application)
            {
                mediaIndex = applicationStreamIndex++;
            }
            else if (type == StreamType.Message)
            {
                mediaIndex = messageStreamIndex++;
            }

            // The same per-type and overall counting as raiseInit, so each stream gets matching
            // indexes for init, up and down.
            stream.raiseUp(upArgs, mediaIndex, streamIndex);

            streamIndex++;
        }

        SingleAction<LinkUpArgs> onUp = _onUp;

        if (onUp != null)
        {
            try
            {
                onUp.invoke(upArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnUp");
                }
            }
        }

        return true;
    }

    /**
     * The one-shot markers for init, up and down. They are read and written only under this lock,
     * and none of them is ever reset.
     */
    private Object _raisedLock = new Object();

    private boolean _raisedInit = false;
    private boolean _raisedUp = false;
    private boolean _raisedDown = false;

    /**
     * The detection flags map onto LinkDownArgs: conflictDetected becomes IsSwitchingRoles and
     * renegotiationDetected becomes NewOfferReceived. The others keep their names.
     */
    boolean raiseDown(Exception error, String reason, boolean timeoutDetected, boolean conflictDetected, boolean deadStreamDetected, boolean relayFailureDetected, boolean renegotiationDetected) throws Exception
    {
        synchronized (_raisedLock)
        {
            if (_raisedDown) return false;
            _raisedDown = true;

            // Down before init uses up the down and returns false. No stream or handler is
            // notified and the opening flags are left alone.
            if (!_raisedInit) return false;
        }

        synchronized (_stateLock)
        {
            // hasOpened and the close flags are left untouched, so a link that was up still
            // reports hasOpened after this.
            __isOpening = false;
            __isOpened = false;
        }

        LinkDownArgs downArgs = new LinkDownArgs();
        downArgs.setLink((Link)this);
        downArgs.setConference(this.getConference());
        downArgs.setException(error);
        downArgs.setReason(reason);
        downArgs.setTimedOut(timeoutDetected);
        downArgs.setIsSwitchingRoles(conflictDetected);
        downArgs.setDeadStreamDetected(deadStreamDetected);
        downArgs.setRelayFailureDetected(relayFailureDetected);
        downArgs.setNewOfferReceived(renegotiationDetected);
        downArgs.setDynamicProperties(super.getDynamicProperties());

        int streamIndex = 0;
        int audioStreamIndex = 0;
        int videoStreamIndex = 0;
        int textStreamIndex = 0;
        int applicationStreamIndex = 0;
        int messageStreamIndex = 0;
        for (Stream stream : super.getStreams())
        {
            int mediaIndex = 0;

            StreamType type = stream.getType();
            if (type == StreamType.Audio)
            {
                mediaIndex = audioStreamIndex++;
            }
            else if (type == StreamType.Video)
            {
                mediaIndex = videoStreamIndex++;
            }
            else if (type == StreamType.Text)
            {
                mediaIndex = textStreamIndex++;
            }
            else if (type == StreamType.Application)
            {
                mediaIndex = applicationStreamIndex++;
            }
            else if (type == StreamType.Message)
            {
                mediaIndex = messageStreamIndex++;
            }

            stream.raiseDown(downArgs, mediaIndex, streamIndex);

            streamIndex++;
        }

        SingleAction<LinkDownArgs> onDown = _onDown;

        if (onDown != null)
        {
            try
            {
                onDown.invoke(downArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnDown");
                }
            }
        }

        return true;
    }

    /**
     * The receive raise methods pass the indexes and negotiated stream from the subclass through
     * unchanged, without any lookup of their own.
     */
    void raiseReceiveRTCP(RTCPPacket[] packets, Stream stream, int streamIndex, int mediaIndex, Stream negotiatedStream) throws Exception
    {
        LinkReceiveRTCPArgs receiveRTCPArgs = new LinkReceiveRTCPArgs();
        receiveRTCPArgs.setLink((Link)this);
        receiveRTCPArgs.setConference(this.getConference());
        receiveRTCPArgs.setPackets(packets);
        receiveRTCPArgs.setStream(stream);
        receiveRTCPArgs.setStreamIndex(streamIndex);
        receiveRTCPArgs.setMediaIndex(mediaIndex);
        receiveRTCPArgs.setNegotiatedStream(negotiatedStream);
        receiveRTCPArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveRTCPArgs> onReceiveRTCP = _onReceiveRTCP;

        if (onReceiveRTCP != null)
        {
            try
            {
                onReceiveRTCP.invoke(receiveRTCPArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnReceiveRTCP");
                }
            }
        }
    }

    void raiseReceiveRTP(RTPPacket packet, Stream stream, int streamIndex, int mediaIndex, Stream negotiatedStream, StreamFormat streamFormat) throws Exception
    {
        LinkReceiveRTPArgs receiveRTPArgs = new LinkReceiveRTPArgs();
        receiveRTPArgs.setLink((Link)this);
        receiveRTPArgs.setConference(this.getConference());
        receiveRTPArgs.setPacket(packet);
        receiveRTPArgs.setStream(stream);
        receiveRTPArgs.setStreamIndex(streamIndex);
        receiveRTPArgs.setMediaIndex(mediaIndex);
        receiveRTPArgs.setNegotiatedStream(negotiatedStream);
        receiveRTPArgs.setStreamFormat(streamFormat);
        receiveRTPArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveRTPArgs> onReceiveRTP = _onReceiveRTP;

        if (onReceiveRTP != null)
        {
            try
            {
                onReceiveRTP.invoke(receiveRTPArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnReceiveRTP");
                }
            }
        }
    }

    void raiseReceiveSCTP(SCTPMessage message, int channelIndex, Stream stream, int streamIndex, int mediaIndex, Stream negotiatedStream) throws Exception
    {
        LinkReceiveSCTPArgs receiveSCTPArgs = new LinkReceiveSCTPArgs();
        receiveSCTPArgs.setLink((Link)this);
        receiveSCTPArgs.setConference(this.getConference());
        receiveSCTPArgs.setMessage(message);
        receiveSCTPArgs.setChannelIndex(channelIndex);
        receiveSCTPArgs.setStream(stream);
        receiveSCTPArgs.setStreamIndex(streamIndex);
        receiveSCTPArgs.setMediaIndex(mediaIndex);
        receiveSCTPArgs.setNegotiatedStream(negotiatedStream);
        receiveSCTPArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveSCTPArgs> onReceiveSCTP = _onReceiveSCTP;

        if (onReceiveSCTP != null)
        {
            try
            {
                onReceiveSCTP.invoke(receiveSCTPArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnReceiveSCTP");
                }
            }
        }
    }

    void raiseSendRTCP(RTCPPacket[] packets, Stream stream, int streamIndex, int mediaIndex, Stream negotiatedStream) throws Exception
    {
        LinkSendRTCPArgs sendRTCPArgs = new LinkSendRTCPArgs();
        sendRTCPArgs.setLink((Link)this);
        sendRTCPArgs.setConference(this.getConference());
        sendRTCPArgs.setPackets(packets);
        sendRTCPArgs.setStream(stream);
        sendRTCPArgs.setStreamIndex(streamIndex);
        sendRTCPArgs.setMediaIndex(mediaIndex);
        sendRTCPArgs.setNegotiatedStream(negotiatedStream);
        sendRTCPArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkSendRTCPArgs> onSendRTCP = _onSendRTCP;

        if (onSendRTCP != null)
        {
            try
            {
                onSendRTCP.invoke(sendRTCPArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnSendRTCP");
                }
            }
        }
    }

    void raiseSendRTP(RTPPacket packet, Stream stream, int mediaIndex, Stream negotiatedStream, StreamFormat streamFormat) throws Exception
    {
        SingleAction<LinkSendRTPArgs> onSendRTP = _onSendRTP;

        if (onSendRTP != null)
        {
            // count only the preceding streams of the same type
            int streamIndex = mediaIndex;
            // The incoming mediaIndex is the overall position, and each earlier stream of another
            // type lowers it by one. For streams [Audio, Video, Video] and overall index 2, stream
            // 0 differs, so the result is 1, the count of earlier videos.
            Stream[] streams = super.getStreams();
            for (int i=0;i<mediaIndex;i++)
            {
                if (!Global.equals(streams[i].getType(), stream.getType()))
                {
                    streamIndex--;
                }
            }

            LinkSendRTPArgs sendRTPArgs = new LinkSendRTPArgs();
            sendRTPArgs.setLink((Link)this);
            sendRTPArgs.setConference(this.getConference());
            sendRTPArgs.setPacket(packet);
            sendRTPArgs.setStream(stream);
            // After the adjustment StreamIndex carries the per-type count and MediaIndex carries
            // the overall position.
            sendRTPArgs.setStreamIndex(streamIndex);
            sendRTPArgs.setMediaIndex(mediaIndex);
            sendRTPArgs.setNegotiatedStream(negotiatedStream);
            sendRTPArgs.setStreamFormat(streamFormat);
            sendRTPArgs.setDynamicProperties(super.getDynamicProperties());

            try
            {
                onSendRTP.invoke(sendRTPArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Link -> OnSendRTP");
                }
            }
        }
    }

    /**
     * Exceptions from the application callback are not caught here. On the asynchronous path the
     * wrapper swallows them; when create's catch calls this, they leave create.
     */
    private void raiseCreateSuccess(CreateArgs createArgs, OfferAnswer offerAnswer)
    {
        if (createArgs.getOnSuccess() != null)
        {
            CreateSuccessArgs createSuccessArgs = new CreateSuccessArgs();
            createSuccessArgs.setLink((Link)this);
            createSuccessArgs.setDynamicProperties(createArgs.getDynamicProperties());
            createSuccessArgs.setOfferAnswer(offerAnswer);

            createArgs.getOnSuccess().invoke(createSuccessArgs);
        }
    }

    private void raiseCreateFailure(CreateArgs createArgs, Exception error)
    {
        if (createArgs.getOnFailure() != null)
        {
            CreateFailureArgs createFailureArgs = new CreateFailureArgs();
            createFailureArgs.setLink((Link)this);
            createFailureArgs.setDynamicProperties(createArgs.getDynamicProperties());
            createFailureArgs.setException(error);

            createArgs.getOnFailure().invoke(createFailureArgs);
        }
    }

    /**
     * Runs after both success and failure, and only when the caller registered an OnComplete
     * handler.
     */
    private void raiseCreateComplete(CreateArgs createArgs)
    {
        if (createArgs.getOnComplete() != null)
        {
            CreateCompleteArgs createCompleteArgs = new CreateCompleteArgs();
            createCompleteArgs.setLink((Link)this);
            createCompleteArgs.setDynamicProperties(createArgs.getDynamicProperties());

            createArgs.getOnComplete().invoke(createCompleteArgs);
        }
    }

    /**
     * The success, failure and complete args all carry the offer/answer that was passed to accept,
     * not the one the subclass produced.
     */
    private void raiseAcceptSuccess(AcceptArgs acceptArgs)
    {
        if (acceptArgs.getOnSuccess() != null)
        {
            AcceptSuccessArgs acceptSuccessArgs = new AcceptSuccessArgs();
            acceptSuccessArgs.setLink((Link)this);
            acceptSuccessArgs.setOfferAnswer(acceptArgs.getOfferAnswer());
            acceptSuccessArgs.setDynamicProperties(acceptArgs.getDynamicProperties());

            acceptArgs.getOnSuccess().invoke(acceptSuccessArgs);
        }
    }

    private void raiseAcceptFailure(AcceptArgs acceptArgs, Exception error)
    {
        if (acceptArgs.getOnFailure() != null)
        {
            AcceptFailureArgs acceptFailureArgs = new AcceptFailureArgs();
            acceptFailureArgs.setLink((Link)this);
            acceptFailureArgs.setOfferAnswer(acceptArgs.getOfferAnswer());
            acceptFailureArgs.setDynamicProperties(acceptArgs.getDynamicProperties());
            acceptFailureArgs.setException(error);

            acceptArgs.getOnFailure().invoke(acceptFailureArgs);
        }
    }

    private void raiseAcceptComplete(AcceptArgs acceptArgs)
    {
        if (acceptArgs.getOnComplete() != null)
        {
            AcceptCompleteArgs acceptCompleteArgs = new AcceptCompleteArgs();
            acceptCompleteArgs.setLink((Link)this);
            acceptCompleteArgs.setOfferAnswer(acceptArgs.getOfferAnswer());
            acceptCompleteArgs.setDynamicProperties(acceptArgs.getDynamicProperties());

            acceptArgs.getOnComplete().invoke(acceptCompleteArgs);
        }
    }

    /**
     * Used for normal completion, repeat calls and synchronous failures alike; the error is null
     * only when the subclass reported none.
     */
    private void raiseCloseComplete(CloseArgs closeArgs, Exception error)
    {
        if (closeArgs.getOnComplete() != null)
        {
            CloseCompleteArgs closeCompleteArgs = new CloseCompleteArgs();
            closeCompleteArgs.setLink((Link)this);
            closeCompleteArgs.setDynamicProperties(closeArgs.getDynamicProperties());
            closeCompleteArgs.setReason(closeArgs.getReason());
            closeCompleteArgs.setException(error);

            closeArgs.getOnComplete().invoke(closeCompleteArgs);
        }
    }

    /**
     * Returns false when no handler is registered. An exception thrown by the handler goes
     * straight to AsyncException.asyncThrow, and the method still returns whatever Handled value
     * the handler left.
     */
    boolean raiseUnhandledException(Exception exception) throws Exception
    {
        SingleAction<UnhandledExceptionArgs> onUnhandledException = _onUnhandledException;

        if (onUnhandledException != null)
        {
            UnhandledExceptionArgs unhandledExceptionArgs = new UnhandledExceptionArgs();
            unhandledExceptionArgs.setException(exception);

            try
            {
                onUnhandledException.invoke(unhandledExceptionArgs);
            }
            catch (Exception ex)
            {
                AsyncException.asyncThrow(ex, "Link -> OnUnhandledException");
            }

            return unhandledExceptionArgs.getHandled();
        }

        return false;
    }

    // constructor

    protected BaseLink()
    {
    }
}
