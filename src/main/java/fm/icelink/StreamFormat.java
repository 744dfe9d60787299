package fm.icelink;

import fm.ArrayExtensions;
import fm.Dynamic;
import fm.Global;
import fm.IntegerExtensions;
import fm.Log;

/**
 * <p>
 * Represents an IceLink {@link fm.icelink.Stream Stream} media format.
 * </p>
 */
public class StreamFormat extends Dynamic {

    public static StreamFormat fromJson(String serializedStreamFormat) throws Exception {
        return Serializer.deserializeStreamFormat(serializedStreamFormat);
    }

    public static StreamFormat[] fromJsonMultiple(String serializedStreamFormats) throws Exception {
        return Serializer.deserializeStreamFormatArray(serializedStreamFormats);
    }

    /**
     * Creates a new instance of StreamFormat.
     * @param encodingName Encoding name.
     * @throws Exception Thrown if the encoding name is null.
     */
    public StreamFormat(String encodingName) throws Exception {
        this(-1, encodingName, 0, null);
    }

    /**
     * Creates a new instance of StreamFormat.
     * @param encodingName Encoding name.
     * @param clockRate Clock rate.
     * @throws Exception Thrown if the encoding name is null or the clock rate is negative.
     */
    public StreamFormat(String encodingName, int clockRate) throws Exception {
        this(-1, encodingName, clockRate, null);
    }

    /**
     * Creates a new instance of StreamFormat.
     * @param encodingName Encoding name.
     * @param clockRate Clock rate.
     * @param encodingParameters Encoding parameters.
     * @throws Exception Thrown if the encoding name is null or the clock rate is negative.
     */
    public StreamFormat(String encodingName, int clockRate, String encodingParameters) throws Exception {
        this(-1, encodingName, clockRate, encodingParameters);
    }

    /**
     * Creates a new instance of StreamFormat.
     * @param payloadType Payload type.
     * @param encodingName Encoding name.
     * @throws Exception Thrown if the encoding name is null or the payload type is disallowed.
     */
    public StreamFormat(int payloadType, String encodingName) throws Exception {
        this(payloadType, encodingName, 0, null);
    }

    /**
     * Creates a new instance of StreamFormat.
     * @param payloadType Payload type.
     * @param encodingName Encoding name.
     * @param clockRate Clock rate.
     * @throws Exception Thrown if the encoding name is null or the payload type is disallowed.
     */
    public StreamFormat(int payloadType, String encodingName, int clockRate) throws Exception {
        this(payloadType, encodingName, clockRate, null);
    }

    /**
     * Creates a new instance of StreamFormat.
     * @param payloadType Payload type.
     * @param encodingName Encoding name. Required.
     * @param clockRate Clock rate.
     * @param encodingParameters Encoding parameters.
     * @throws Exception Thrown if the encoding name is null, the clock rate is negative or the payload type is disallowed.
     */
    public StreamFormat(int payloadType, String encodingName, int clockRate, String encodingParameters) throws Exception {
        if (payloadType > 127) {
            throw new Exception("Payload types greater than 127 are not allowed.");
        }
        else if (payloadType >= 72 && payloadType <= 76) {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }
        if (encodingName == null) {
            throw new Exception("Encoding name cannot be null.");
        }
        if (clockRate < 0) {
            throw new Exception("Clock rate cannot be negative.");
        }

        this.setPayloadType(payloadType);
        this.setEncodingName(encodingName);
        this.setClockRate(clockRate);
        this.setEncodingParameters(encodingParameters);
    }

    StreamFormat() {}

    private int _payloadType;

    /**
     * <p>
     * Payload type.
     * </p>
     *
     * @return
     * <p>
     * Payload type.
     * </p>
     */
    public int getPayloadType() {
        return _payloadType;
    }
    void setPayloadType(int value) {
        _payloadType = value;
    }

    private String _encodingName;

    /**
     * <p>
     * Encoding name.
     * </p>
     *
     * @return
     * <p>
     * Encoding name.
     * </p>
     */
    public String getEncodingName() {
        return _encodingName;
    }
    void setEncodingName(String value) {
        _encodingName = value;
    }

    private int _clockRate;

    /**
     * <p>
     * Clock rate.
     * </p>
     *
     * @return
     * <p>
     * Clock rate.
     * </p>
     */
    public int getClockRate() {
        return _clockRate;
    }
    void setClockRate(int value) {
        _clockRate = value;
    }

    private String _encodingParameters;

    /**
     * <p>
     * Encoding parameters.
     * </p>
     *
     * @return
     * <p>
     * encoding parameters.
     * </p>
     */
    public String getEncodingParameters() {
        return _encodingParameters;
    }
    void setEncodingParameters(String value) {
        _encodingParameters = value;
    }

    /**
     * Determines whether this stream format equals another stream format.
     * @param streamFormat Stream format.
     * @return True if equal, false otherwise.
     */
    public boolean isEquivalent(StreamFormat streamFormat) {
        if (streamFormat == null) {
            return false;
        }

        return Global.equals(streamFormat.getEncodingName(), this.getEncodingName()) && streamFormat.getClockRate() == this.getClockRate() && Global.equals(streamFormat.getEncodingParameters(), this.getEncodingParameters());
    }

    StreamFormat getMatchingNegotiatedFormat(StreamFormat[] negotiatedFormats) {
        if (negotiatedFormats != null) {
            for (StreamFormat negotiatedFormat : negotiatedFormats) {
                if (negotiatedFormat.isEquivalent(this)) {
                    return negotiatedFormat;
                }
            }

            Log.warnFormat("Could not find a matching negotiated stream format ({0} stream formats compared).", new String[] { IntegerExtensions.toString(Integer.valueOf(ArrayExtensions.getLength(negotiatedFormats))) });
        }
        else {
            Log.warn("Could not find any negotiated stream formats for comparison.");
        }

        return null;
    }

    /**
     * <p>
     * Convert the <code>StreamFormat</code> to JSON.
     * </p>
     *
     * @return
     * <p>
     * the <code>StreamFormat</code> serialized as JSON.
     * </p>
     */
    public String toJson() {
        return StreamFormat.toJson(this);
    }

    /**
     * <p>
     * Convert a StreamFormat to JSON.
     * </p>
     *
     * @param streamFormat
     * <p>
     * StreamFormat to encode.
     * </p>
     * @return
     * <p>
     * StreamFormat serialized as JSON.
     * </p>
     */
    public static String toJson(StreamFormat streamFormat) {
        return Serializer.serializeStreamFormat(streamFormat);
    }

    /**
     * <p>
     * Convert multiple <code>StreamFormat</code> objects to JSON.
     * </p>
     *
     * @param streamFormats
     * <p>
     * <code>StreamFormat</code> objects to encode.
     * </p>
     * @return
     * <p>
     * <code>StreamFormat</code> objects serialized as JSON.
     * </p>
     */
    public static String toJsonMultiple(StreamFormat[] streamFormats) {
        return Serializer.serializeStreamFormatArray(streamFormats);
    }

}
