package fm.icelink;

import fm.Delegate;
import fm.SingleAction;

/**
 * Carries offers, answers and candidates between peers for a conference. A subclass sends
 * them over its own channel and raises what it receives; the conference listens to the
 * received events and answers through sendOfferAnswer and sendCandidate.
 */
public abstract class SignalProvider
{
    private SingleAction<ReceiveOfferAnswerArgs> _receivedOfferAnswer;
    private SingleAction<ReceiveCandidateArgs> _receivedCandidate;

    /**
     * Sends a local offer or answer to a peer.
     */
    public abstract void sendOfferAnswer(SendOfferAnswerArgs args) throws Exception;

    /**
     * Sends a local candidate to a peer.
     */
    public abstract void sendCandidate(SendCandidateArgs args) throws Exception;

    public void addReceivedOfferAnswer(SingleAction<ReceiveOfferAnswerArgs> value)
    {
        _receivedOfferAnswer = Delegate.combine(_receivedOfferAnswer, value);
    }

    public void removeReceivedOfferAnswer(SingleAction<ReceiveOfferAnswerArgs> value)
    {
        _receivedOfferAnswer = Delegate.remove(_receivedOfferAnswer, value);
    }

    public void addReceivedCandidate(SingleAction<ReceiveCandidateArgs> value)
    {
        _receivedCandidate = Delegate.combine(_receivedCandidate, value);
    }

    public void removeReceivedCandidate(SingleAction<ReceiveCandidateArgs> value)
    {
        _receivedCandidate = Delegate.remove(_receivedCandidate, value);
    }

    /**
     * Raises an offer or answer received from a peer.
     */
    protected void raiseReceivedOfferAnswer(OfferAnswer offerAnswer, String peerId, Object peerState)
    {
        SingleAction<ReceiveOfferAnswerArgs> handler = _receivedOfferAnswer;
        if (handler != null)
        {
            ReceiveOfferAnswerArgs args = new ReceiveOfferAnswerArgs();
            args.setOfferAnswer(offerAnswer);
            args.setPeerId(peerId);
            args.setPeerState(peerState);
            handler.invoke(args);
        }
    }

    /**
     * Raises a candidate received from a peer.
     */
    protected void raiseReceivedCandidate(Candidate candidate, String peerId)
    {
        SingleAction<ReceiveCandidateArgs> handler = _receivedCandidate;
        if (handler != null)
        {
            ReceiveCandidateArgs args = new ReceiveCandidateArgs();
            args.setCandidate(candidate);
            args.setPeerId(peerId);
            handler.invoke(args);
        }
    }
}
