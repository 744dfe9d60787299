package fm.icelink;

/**
 * An SDP offer or answer (RFC 3264) with the tie-breaker that settles which side offers when
 * both do at once.
 */
public class OfferAnswer extends fm.Dynamic
{
    private String _sdpMessage;
    private String _tieBreaker;
    private boolean _isOffer;

    public OfferAnswer()
    {
    }

    /**
     * Gets the SDP message text.
     */
    public String getSdpMessage()
    {
        return _sdpMessage;
    }

    public void setSdpMessage(String value)
    {
        _sdpMessage = value;
    }

    /**
     * Gets the tie-breaker value.
     */
    public String getTieBreaker()
    {
        return _tieBreaker;
    }

    public void setTieBreaker(String value)
    {
        _tieBreaker = value;
    }

    /**
     * Gets whether this is an offer (true) or an answer (false).
     */
    public boolean getIsOffer()
    {
        return _isOffer;
    }

    public void setIsOffer(boolean value)
    {
        _isOffer = value;
    }

    /**
     * Creates an instance from JSON.
     */
    public static OfferAnswer fromJson(String json) throws Exception
    {
        return Serializer.deserializeOfferAnswer(json);
    }

    /**
     * Serializes to JSON.
     */
    public String toJson()
    {
        return OfferAnswer.toJson(this);
    }

    public static String toJson(OfferAnswer value)
    {
        return Serializer.serializeOfferAnswer(value);
    }
}
