/*
 * Common part of a codec registration: the encoding name and clock rate a codec is offered
 * under, its static payload type, and whether it is preferred. Subclasses add the factory and
 * the key that identifies the registration.
 */
package fm.icelink.webrtc;

abstract class Registration
{
    public Registration()
    {
    }

    private String _encodingName;
    public String getEncodingName()
    {
        return _encodingName;
    }
    public void setEncodingName(String value)
    {
        _encodingName = value;
    }

    private int _clockRate;
    public int getClockRate()
    {
        return _clockRate;
    }
    public void setClockRate(int value)
    {
        _clockRate = value;
    }

    private int _staticPayloadType = -1;
    public int getStaticPayloadType()
    {
        return _staticPayloadType;
    }
    public void setStaticPayloadType(int value)
    {
        _staticPayloadType = value;
    }

    private boolean _preferred;
    public boolean getPreferred()
    {
        return _preferred;
    }
    public void setPreferred(boolean value)
    {
        _preferred = value;
    }

    public abstract String getKey();

    public abstract String getEncodingParameters();
}
