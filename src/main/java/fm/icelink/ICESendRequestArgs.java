/*
 * Bundles what is needed to send one STUN request: the message and destination, attempt counters,
 * the earliest send time, an optional TURN relay address, and handlers for before-send,
 * completion, failure and success. Any other value a caller needs back in a handler travels in the
 * inherited Dynamic store, as ICECheckThread does with its candidate pair.
 */
package fm.icelink;

import fm.Dynamic;
import fm.SingleAction;

class ICESendRequestArgs extends Dynamic {
    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }
    public void setAddress(TransportAddress value) { _address = value; }

    /**
     * Counts sends of this request starting at 0; ICECheckThread passes 0 for a first check and
     * the previous attempt plus one on a retry.
     */
    private int _attempt;
    public int getAttempt() { return _attempt; }
    public void setAttempt(int value) { _attempt = value; }

    private long _earliestTimeToSend;
    public long getEarliestTimeToSend() { return _earliestTimeToSend; }
    public void setEarliestTimeToSend(long value) { _earliestTimeToSend = value; }

    /**
     * Defaults to 0 from the constructor; ICECheckThread sets it to 7.
     */
    private int _maxAttempts;
    public int getMaxAttempts() { return _maxAttempts; }
    public void setMaxAttempts(int value) { _maxAttempts = value; }

    /**
     * The handler gets a chance to cancel the send; ICECheckThread cancels when it is no longer
     * running.
     */
    private SingleAction<ICESendRequestBeforeSendArgs> _onBeforeSend;
    public SingleAction<ICESendRequestBeforeSendArgs> getOnBeforeSend() { return _onBeforeSend; }
    public void setOnBeforeSend(SingleAction<ICESendRequestBeforeSendArgs> value) { _onBeforeSend = value; }

    private SingleAction<ICESendRequestCompleteArgs> _onComplete;
    public SingleAction<ICESendRequestCompleteArgs> getOnComplete() { return _onComplete; }
    public void setOnComplete(SingleAction<ICESendRequestCompleteArgs> value) { _onComplete = value; }

    private SingleAction<ICESendRequestFailureArgs> _onFailure;
    public SingleAction<ICESendRequestFailureArgs> getOnFailure() { return _onFailure; }
    public void setOnFailure(SingleAction<ICESendRequestFailureArgs> value) { _onFailure = value; }

    private SingleAction<ICESendRequestSuccessArgs> _onSuccess;
    public SingleAction<ICESendRequestSuccessArgs> getOnSuccess() { return _onSuccess; }
    public void setOnSuccess(SingleAction<ICESendRequestSuccessArgs> value) { _onSuccess = value; }

    private STUNMessage _request;
    public STUNMessage getRequest() { return _request; }
    public void setRequest(STUNMessage value) { _request = value; }

    /**
     * Null unless the sending local candidate is relayed, in which case ICECheckThread sets it to
     * that candidate's TURN server address.
     */
    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    public void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    /**
     * Rejects a null request or address with a plain Exception before any field is set.
     */
    public ICESendRequestArgs(STUNMessage request, TransportAddress address) throws Exception {
        if (request == null) throw new Exception("request cannot be null.");
        if (address == null) throw new Exception("address cannot be null.");

        setRequest(request);
        setAddress(address);
        setMaxAttempts(0);
    }
}
