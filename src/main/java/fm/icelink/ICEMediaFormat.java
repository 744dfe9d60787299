/*
 * Holds one RTP media format description (payload type, encoding name, clock rate and optional
 * encoding parameters), set once through a chain of constructors and read back through getters
 * only, since the setters are private.
 */
package fm.icelink;

class ICEMediaFormat {
    private int _rtpPayloadType;
    public int getRtpPayloadType() { return _rtpPayloadType; }

    private String _encodingName;
    public String getEncodingName() { return _encodingName; }

    private long _clockRate;
    public long getClockRate() { return _clockRate; }

    private String _encodingParameters;
    public String getEncodingParameters() { return _encodingParameters; }

    /**
     * The shorter constructors fill the missing values with defaults; for example, new
     * ICEMediaFormat(96, name) ends up with clock rate 0 and null encoding parameters.
     */
    public ICEMediaFormat(int rtpPayloadType, String encodingName) {
        this(rtpPayloadType, encodingName, 0);
    }

    public ICEMediaFormat(int rtpPayloadType, String encodingName, long clockRate) {
        this(rtpPayloadType, encodingName, clockRate, null);
    }

    public ICEMediaFormat(int rtpPayloadType, String encodingName, long clockRate, String encodingParameters) {
        setRtpPayloadType(rtpPayloadType);
        setEncodingName(encodingName);
        setClockRate(clockRate);
        setEncodingParameters(encodingParameters);
    }

    private void setClockRate(long clockRate) { _clockRate = clockRate; }

    private void setEncodingName(String encodingName) { _encodingName = encodingName; }

    private void setEncodingParameters(String encodingParameters) { _encodingParameters = encodingParameters; }

    private void setRtpPayloadType(int rtpPayloadType) { _rtpPayloadType = rtpPayloadType; }
}
