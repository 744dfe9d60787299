package fm.icelink;

import fm.Dynamic;
import fm.SingleAction;

/**
 * Args used for accept.
 */
public class AcceptArgs extends Dynamic {

    private OfferAnswer __offerAnswer;
    private SingleAction<AcceptCompleteArgs> _onComplete;
    private SingleAction<AcceptFailureArgs> _onFailure;
    private SingleAction<AcceptSuccessArgs> _onSuccess;
    /**
     * The remote offer/answer.
     */
    public OfferAnswer getOfferAnswer()
    {
        return __offerAnswer;
    }

    /**
     * Delegate called when the accept operation completes fully, whether succeeded or failed.
     */
    public SingleAction<AcceptCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    /**
     * Delegate called when the accept operation fails.
     */
    public SingleAction<AcceptFailureArgs> getOnFailure() {
        return _onFailure;
    }

    /**
     * Delegate called when the accept operation succeeds.
     */
    public SingleAction<AcceptSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    /**
     * The remote offer/answer.
     */
    public void setOfferAnswer(OfferAnswer value) throws Exception {
        if (value == null)
        {
            throw new Exception("Offer/answer cannot be null.");
        }
        __offerAnswer = value;
    }

    /**
     * Delegate called when the accept operation completes fully, whether succeeded or failed.
     */
    public void setOnComplete(SingleAction<AcceptCompleteArgs> value) {
        _onComplete = value;
    }

    /**
     * Delegate called when the accept operation fails.
     */
    public void setOnFailure(SingleAction<AcceptFailureArgs> value) {
        _onFailure = value;
    }

    /**
     * Delegate called when the accept operation succeeds.
     */
    public void setOnSuccess(SingleAction<AcceptSuccessArgs> value) {
        _onSuccess = value;
    }

    public AcceptArgs(OfferAnswer __offerAnswer) throws Exception {
        setOfferAnswer(__offerAnswer);
    }

    /**
     * Creates an instance from JSON.
     */
    public static AcceptArgs fromJson(final String json) throws Exception {
        return Serializer.deserializeAcceptArgs(json);
    }

    /**
     * Serialize to JSON.
     */
    public String toJson() {
        return AcceptArgs.toJson(this);
    }

    public static String toJson(final AcceptArgs value) {
        return Serializer.serializeAcceptArgs(value);
    }

}
