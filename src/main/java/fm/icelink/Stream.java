/*
 * Describes one media or data stream of a link (type, protocol, formats, encryption modes and
 * SCTP/ICE settings) and converts it to and from the ICE media stream form, SDP media descriptions
 * and JSON. Every public constructor and factory ends in the full constructor, which checks the
 * arrays and applies defaults. fromICEMediaStream and toICEMediaStream copy the same fields in
 * opposite directions, and toICEMediaStream also numbers formats that have no payload type. The
 * doRaiseReceive methods wrap incoming RTP, RTCP or SCTP data with its link context and hand it to
 * the base class's raise methods.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.Global;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * Type, protocol, direction, RTP/RTCP multiplexing, the DTLS offer flag and the receive events
 * come from BaseStream through super calls; this class adds formats, encryption and SCTP settings.
 */
public class Stream extends BaseStream {

    /**
     * Every createRtpStream overload fixes the protocol to Rtp, so the full constructor throws
     * unless at least one format and one encryption mode are given.
     */
    public static Stream createRtpStream(StreamType type, StreamFormat[] formats, EncryptionMode[] encryptionModes) throws Exception {
        return new Stream(type, StreamProtocol.Rtp, formats, encryptionModes);
    }

    /**
     * The single format is wrapped in a one-element array and paired with EncryptionMode.Default.
     */
    public static Stream createRtpStream(StreamType type, StreamFormat format) throws Exception {
        return new Stream(type, StreamProtocol.Rtp, format);
    }

    public static Stream createRtpStream(StreamType type, StreamFormat[] formats, EncryptionMode encryptionMode) throws Exception {
        return new Stream(type, StreamProtocol.Rtp, formats, encryptionMode);
    }

    public static Stream createRtpStream(StreamType type, StreamFormat[] formats) throws Exception {
        return new Stream(type, StreamProtocol.Rtp, formats);
    }

    public static Stream createRtpStream(StreamType type, StreamFormat format, EncryptionMode encryptionMode) throws Exception {
        return new Stream(type, StreamProtocol.Rtp, format, encryptionMode);
    }

    public static Stream createRtpStream(StreamType type, StreamFormat format, EncryptionMode[] encryptionModes) throws Exception {
        return new Stream(type, StreamProtocol.Rtp, format, encryptionModes);
    }

    /**
     * Builds an Application stream with no formats; the SCTP branch of the constructor accepts the
     * empty array, forces the Default encryption mode and turns on the DTLS offer.
     */
    public static Stream createSctpStream(String sctpProtocol) throws Exception {
        Stream stream = new Stream(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[0]);
        // Replaces the "icelink" protocol name that the constructor always assigns.
        stream.setSctpProtocol(sctpProtocol);
        return stream;
    }

    public static Stream createSctpStream() throws Exception {
        return new Stream(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[0]);
    }

    /**
     * Maps a negotiated ICE stream back to a Stream, keeping each format's payload type so later
     * conversions reuse it instead of assigning new ones.
     */
    static Stream fromICEMediaStream(ICEMediaStream iceStream) throws Exception {
        ArrayList<StreamFormat> streamFormats = new ArrayList<StreamFormat>();
        for (ICEMediaFormat iceMediaFormat : iceStream.getMediaFormats()) {
            // The ICE clock rate is narrowed with an int cast before it becomes a StreamFormat
            // clock rate.
            streamFormats.add(new StreamFormat(iceMediaFormat.getRtpPayloadType(), iceMediaFormat.getEncodingName(), (int)iceMediaFormat.getClockRate(), iceMediaFormat.getEncodingParameters()));
        }

        fm.icelink.StreamType streamType;
        // The SDP media type must equal one of the five known values; anything else, null
        // included, ends in the exception below.
        if (Global.equals(iceStream.getSdpMediaType(), SDPMediaType.getAudio())) {
            streamType = fm.icelink.StreamType.Audio;
        }
        else if (Global.equals(iceStream.getSdpMediaType(), SDPMediaType.getVideo())) {
            streamType = fm.icelink.StreamType.Video;
        }
        else if (Global.equals(iceStream.getSdpMediaType(), SDPMediaType.getText())) {
            streamType = fm.icelink.StreamType.Text;
        }
        else if (Global.equals(iceStream.getSdpMediaType(), SDPMediaType.getApplication())) {
            streamType = fm.icelink.StreamType.Application;
        }
        else if (Global.equals(iceStream.getSdpMediaType(), SDPMediaType.getMessage())) {
            streamType = fm.icelink.StreamType.Message;
        }
        else {
            throw new Exception("Stream type not recognized.");
        }

        // The constructor first applies its defaults, and each setter below then replaces one with
        // the ICE stream's value. For an SCTP stream the constructor discards the ICE encryption
        // modes and uses Default; for an RTP stream with no formats it throws.
        Stream stream = new Stream(streamType, iceStream.getProtocol(), streamFormats.toArray(new StreamFormat[0]), iceStream.getEncryptionModes());
        stream.setEncryptionRole(iceStream.getEncryptionRole());
        stream.setRtpMode(iceStream.getRtpMode());
        stream.setDirection(iceStream.getDirection());
        stream.setMultiplexRtpRtcp(iceStream.getMultiplexRtpRtcp());
        stream.setSctpProtocol(iceStream.getSctpProtocol());
        stream.setSctpChannelCount(iceStream.getSctpChannelCount());
        stream.setSctpPort(iceStream.getSctpPort());
        stream.setSctpMaxMessageSize(iceStream.getSctpMaxMessageSize());
        // Reads the ICE stream's field directly; toICEMediaStream writes the same field, so the
        // value survives a round trip.
        stream.setMaxQueuedPackets(iceStream._maxQueuedPackets);
        stream.setDisableKeepAliveThread(iceStream.getDisableKeepAliveThread());
        return stream;
    }

    public static Stream fromJson(String json) throws Exception {
        return Serializer.deserializeStream(json);
    }

    public static Stream[] fromJsonMultiple(String json) throws Exception {
        return Serializer.deserializeStreamArray(json);
    }

    /**
     * Goes through ICEMediaStream, so the SDP input is held to the same type-recognition and
     * format rules as fromICEMediaStream.
     */
    static Stream fromSDPMediaDescription(SDPMediaDescription mediaDescription, SDPMessage message) throws Exception {
        return Stream.fromICEMediaStream(ICEMediaStream.fromSDPMediaDescription(mediaDescription, message, null, 0));
    }

    public Stream(StreamType type, StreamFormat[] formats) throws Exception {
        this(type, StreamProtocol.Rtp, formats);
    }

    public Stream(StreamType type, StreamFormat format) throws Exception {
        this(type, StreamProtocol.Rtp, format);
    }

    public Stream(StreamType type, StreamProtocol protocol, StreamFormat format) throws Exception {
        this(type, protocol, new StreamFormat[] { format }, new EncryptionMode[] { EncryptionMode.Default });
    }

    public Stream(StreamType type, StreamFormat[] formats, EncryptionMode[] encryptionModes) throws Exception {
        this(type, StreamProtocol.Rtp, formats, encryptionModes);
    }

    /**
     * Skips validation and defaults, leaving formats and encryption modes null; getFormat and
     * getEncryptionMode check for this and return null and EncryptionMode.Null.
     */
    Stream() {
        super(StreamType.Application, StreamProtocol.Rtp);
    }

    public Stream(StreamType type, StreamFormat format, EncryptionMode encryptionMode) throws Exception {
        this(type, StreamProtocol.Rtp, format, encryptionMode);
    }

    public Stream(StreamType type, StreamProtocol protocol, StreamFormat[] formats) throws Exception {
        this(type, protocol, formats, new EncryptionMode[] { EncryptionMode.Default });
    }

    public Stream(StreamType type, StreamProtocol protocol, StreamFormat format, EncryptionMode[] encryptionModes) throws Exception {
        this(type, protocol, new StreamFormat[] { format }, encryptionModes);
    }

    public Stream(StreamType type, StreamProtocol protocol, StreamFormat format, EncryptionMode encryptionMode) throws Exception {
        this(type, protocol, new StreamFormat[] { format }, new EncryptionMode[] { encryptionMode });
    }

    public Stream(StreamType type, StreamProtocol protocol, StreamFormat[] formats, EncryptionMode encryptionMode) throws Exception {
        this(type, protocol, formats, new EncryptionMode[] { encryptionMode });
    }

    /**
     * Null arrays become empty first, because setFormats and setEncryptionModes below throw on
     * null.
     */
    public Stream(StreamType type, StreamProtocol protocol, StreamFormat[] formats, EncryptionMode[] encryptionModes) throws Exception {
        super(type, protocol);

        if (formats == null) {
            formats = new StreamFormat[0];
        }
        if (encryptionModes == null) {
            encryptionModes = new EncryptionMode[0];
        }

        // For SCTP the encryption modes passed in are ignored. For example, createSctpStream
        // passes an empty formats array and succeeds here, while an RTP stream with the same empty
        // array throws below.
        if (Global.equals(protocol, StreamProtocol.Sctp)) {
            encryptionModes = new EncryptionMode[] { EncryptionMode.Default };
            super.setOfferDtls(true);
        }
        else {
            if (ArrayExtensions.getLength(formats) < 1) {
                throw new Exception("RTP streams require at least one format.");
            }
            if (ArrayExtensions.getLength(encryptionModes) < 1) {
                throw new Exception("RTP streams require at least one encryption mode.");
            }
        }

        this.setEncryptionModes(encryptionModes);
        this.setFormats(formats);
        // The defaults below apply to every protocol, so an RTP stream also carries SCTP values;
        // fromICEMediaStream overwrites them all.
        this.setRtpMode(RtpMode.Extended);
        super.setDirection(Direction.SendReceive);
        super.setMultiplexRtpRtcp(true);
        this.setSctpProtocol("icelink");
        // Defaults are 65535 channels, port 5000 and a 65536 maximum message size; the maximum
        // queued packets default is -1.
        this.setSctpChannelCount(65535);
        this.setSctpPort(5000);
        this.setSctpMaxMessageSize(65536);
        this.setMaxQueuedPackets(-1);
        this.setDisableKeepAliveThread(false);
    }

    /**
     * Describes the RTCP packets with this locally configured stream, the negotiated stream, both
     * indices and the link's conference, then raises the base event. The link must not be null
     * because its conference is read.
     */
    void doRaiseReceiveRTCP(Link link, RTCPPacket[] packets, int streamIndex, int mediaIndex, Stream negotiatedStream) throws Exception {
        StreamLinkReceiveRTCPArgs rtcpArgs = new StreamLinkReceiveRTCPArgs();
        rtcpArgs.setStream(this);
        rtcpArgs.setStreamIndex(streamIndex);
        rtcpArgs.setMediaIndex(mediaIndex);
        rtcpArgs.setConference(link.getConference());
        rtcpArgs.setLink(link);
        rtcpArgs.setDynamicProperties(super.getDynamicProperties());
        rtcpArgs.setPackets(packets);
        rtcpArgs.setNegotiatedStream(negotiatedStream);

        super.raiseReceiveRTCP(rtcpArgs);
    }

    /**
     * Same as the RTCP case, plus the negotiated format matched to the packet; it raises one
     * packet at a time.
     */
    void doRaiseReceiveRTP(Link link, RTPPacket packet, int streamIndex, int mediaIndex, Stream negotiatedStream, StreamFormat negotiatedFormat) throws Exception {
        StreamLinkReceiveRTPArgs rtpArgs = new StreamLinkReceiveRTPArgs();
        rtpArgs.setStream(this);
        rtpArgs.setStreamIndex(streamIndex);
        rtpArgs.setMediaIndex(mediaIndex);
        rtpArgs.setConference(link.getConference());
        rtpArgs.setLink(link);
        rtpArgs.setDynamicProperties(super.getDynamicProperties());
        rtpArgs.setStreamFormat(negotiatedFormat);
        rtpArgs.setPacket(packet);
        rtpArgs.setNegotiatedStream(negotiatedStream);

        super.raiseReceiveRTP(rtpArgs);
    }
    
    /**
     * Same as the RTCP case, plus the SCTP channel index of the message.
     */
    void doRaiseReceiveSCTP(Link link, SCTPMessage message, int channelIndex, int streamIndex, int mediaIndex, Stream negotiatedStream) throws Exception {
        StreamLinkReceiveSCTPArgs sctpArgs = new StreamLinkReceiveSCTPArgs();
        sctpArgs.setStream(this);
        sctpArgs.setStreamIndex(streamIndex);
        sctpArgs.setMediaIndex(mediaIndex);
        sctpArgs.setConference(link.getConference());
        sctpArgs.setLink(link);
        sctpArgs.setDynamicProperties(super.getDynamicProperties());
        sctpArgs.setMessage(message);
        sctpArgs.setChannelIndex(channelIndex);
        sctpArgs.setNegotiatedStream(negotiatedStream);

        super.raiseReceiveSCTP(sctpArgs);
    }
    
    /**
     * Compares encoding names case-insensitively by upper-casing both and returns the first match
     * in array order, or null. For example, "opus" finds a format named "OPUS"; a null name
     * matches only a format whose name is null.
     */
    public StreamFormat findFormat(String encodingName) {
    	for (StreamFormat format : this.getFormats()) {
            String formatEncodingName = format.getEncodingName();
            if (formatEncodingName != null) {
                formatEncodingName = fm.StringExtensions.toUpper(formatEncodingName);
            }
            if (Global.equals(formatEncodingName, encodingName != null ? fm.StringExtensions.toUpper(encodingName) : encodingName)) {
                return format;
            }
        }
        return null;
    }

    /**
     * The clock rate must also match exactly, so ("PCMU", 8000) skips a PCMU format built with
     * clock rate 0.
     */
    public StreamFormat findFormat(String encodingName, int clockRate) {
    	for (StreamFormat format : this.getFormats()) {
            String formatEncodingName = format.getEncodingName();
            if (formatEncodingName != null) {
                formatEncodingName = fm.StringExtensions.toUpper(formatEncodingName);
            }
            if (Global.equals(formatEncodingName, encodingName != null ? fm.StringExtensions.toUpper(encodingName) : encodingName) && format.getClockRate() == clockRate) {
                return format;
            }
        }
        return null;
    }

    /**
     * Encoding parameters are also compared case-insensitively, and null matches only null, so
     * parameters "2" do not match a format with none.
     */
    public StreamFormat findFormat(String encodingName, int clockRate, String encodingParameters) {
    	for (StreamFormat format : this.getFormats()) {
            String formatEncodingName = format.getEncodingName();
            if (formatEncodingName != null) {
                formatEncodingName = fm.StringExtensions.toUpper(formatEncodingName);
            }
            String upperEncodingName = encodingName != null ? fm.StringExtensions.toUpper(encodingName) : encodingName;
            String formatEncodingParameters = format.getEncodingParameters();
            if (formatEncodingParameters != null) {
                formatEncodingParameters = fm.StringExtensions.toUpper(formatEncodingParameters);
            }
            String upperEncodingParameters = encodingParameters != null ? fm.StringExtensions.toUpper(encodingParameters) : encodingParameters;
            if (Global.equals(formatEncodingName, upperEncodingName) && format.getClockRate() == clockRate && Global.equals(formatEncodingParameters, upperEncodingParameters)) {
                return format;
            }
        }
        return null;
    }

    private EncryptionMode[] __encryptionModes;
    public EncryptionMode[] getEncryptionModes() {
        return __encryptionModes;
    }
    /**
     * Rejects null but accepts an empty array, unlike the constructor's RTP check; the array is
     * stored as given.
     */
    public void setEncryptionModes(EncryptionMode[] value) throws Exception {
        if (value == null) {
            throw new Exception("Encryption modes cannot be null.");
        }
        __encryptionModes = value;
    }

    /**
     * The first mode counts as the primary one; a null or empty list yields EncryptionMode.Null.
     */
    public EncryptionMode getEncryptionMode() {
        EncryptionMode[] modes = this.getEncryptionModes();
        if (modes == null || ArrayExtensions.getLength(modes) == 0) {
            return EncryptionMode.Null;
        }
        return modes[0];
    }
    /**
     * Replaces the whole list with a one-element array.
     */
    public void setEncryptionMode(EncryptionMode value) throws Exception {
        this.setEncryptionModes(new EncryptionMode[] { value });
    }

    private EncryptionRole __encryptionRole = EncryptionRole.Default;
    public EncryptionRole getEncryptionRole() {
        return __encryptionRole;
    }
    public void setEncryptionRole(EncryptionRole value) {
        __encryptionRole = value;
    }

    private StreamFormat[] __formats;
    public StreamFormat[] getFormats() {
        return __formats;
    }
    /**
     * Rejects null but accepts an empty array, which the constructor would reject for an RTP
     * stream.
     */
    public void setFormats(StreamFormat[] value) throws Exception {
        if (value == null) {
            throw new Exception("Formats cannot be null.");
        }
        __formats = value;
    }

    /**
     * The first format counts as the primary one; a null or empty list yields null.
     */
    public StreamFormat getFormat() {
        StreamFormat[] formats = this.getFormats();
        if (formats == null || ArrayExtensions.getLength(formats) == 0) {
            return null;
        }
        return formats[0];
    }
    public void setFormat(StreamFormat value) throws Exception {
        if (value == null) {
            throw new Exception("Format cannot be null.");
        }
        this.setFormats(new StreamFormat[] { value });
    }

    private RtpMode _rtpMode;
    public RtpMode getRtpMode() {
        return _rtpMode;
    }
    public void setRtpMode(RtpMode value) {
        _rtpMode = value;
    }

    private String _sctpProtocol;
    public String getSctpProtocol() {
        return _sctpProtocol;
    }
    public void setSctpProtocol(String value) {
        _sctpProtocol = value;
    }

    private int _sctpChannelCount;
    public int getSctpChannelCount() {
        return _sctpChannelCount;
    }
    public void setSctpChannelCount(int value) {
        _sctpChannelCount = value;
    }

    private int _sctpPort;
    public int getSctpPort() {
        return _sctpPort;
    }
    public void setSctpPort(int value) {
        _sctpPort = value;
    }

    private long _sctpMaxMessageSize;
    public long getSctpMaxMessageSize() {
        return _sctpMaxMessageSize;
    }
    public void setSctpMaxMessageSize(long value) {
        _sctpMaxMessageSize = value;
    }

    /**
     * No constructor or fromICEMediaStream sets this, so it stays 0 until the setter is called;
     * toICEMediaStream passes it on to the ICE stream.
     */
    private long _synchronizationSource;
    public long getSynchronizationSource() {
        return _synchronizationSource;
    }
    public void setSynchronizationSource(long value) {
        _synchronizationSource = value;
    }

    private int _maxQueuedPackets;
    public int getMaxQueuedPackets() {
        return _maxQueuedPackets;
    }
    public void setMaxQueuedPackets(int value) {
        _maxQueuedPackets = value;
    }

    private boolean _disableKeepAliveThread;
    public boolean getDisableKeepAliveThread() {
        return _disableKeepAliveThread;
    }
    public void setDisableKeepAliveThread(boolean value) {
        _disableKeepAliveThread = value;
    }

    /**
     * Starts numbering at 0, so an RTP format whose payload type is negative makes the call throw;
     * only formats with explicit payload types convert. The ending value is read and discarded.
     */
    ICEMediaStream toICEMediaStream(TransportAddress[] localTransportAddresses, int componentsPerStream) throws Exception {
        IntegerHolder dynamicPayloadType = new IntegerHolder(0);
        ICEMediaStream iceMediaStream = Stream.toICEMediaStream(this, 0, dynamicPayloadType, localTransportAddresses, componentsPerStream);
        dynamicPayloadType.getValue();
        return iceMediaStream;
    }

    /**
     * Only RTP streams get media formats; for SCTP the list stays empty and the ending value
     * equals the starting one. Formats keep a payload type of zero or more, and the others take
     * the counter in array order. For example, a start of 96 with types -1, 0, -1 yields 96, 0, 97
     * and an ending value of 98.
     */
    static ICEMediaStream toICEMediaStream(Stream stream, int startingPayloadType, IntegerHolder endingPayloadType, TransportAddress[] localTransportAddresses, int componentsPerStream) throws Exception {
        int currentPayloadType = startingPayloadType;
        ArrayList<ICEMediaFormat> iceMediaFormats = new ArrayList<ICEMediaFormat>();
        if (Global.equals(stream.getProtocol(), StreamProtocol.Rtp)) {
            for (StreamFormat format : stream.getFormats()) {
                int thisPayloadType = format.getPayloadType();

                // Formats without a payload type take the next available one.
                if (thisPayloadType < 0) {
                    // A starting value of 0 turns off dynamic assignment, so a format without a
                    // payload type is an error.
                    if (currentPayloadType == 0) {
                        throw new Exception("Stream payload type was expected but not found.");
                    }
                    else if (currentPayloadType == 127) {
                        throw new Exception("Stream payload type could not be dynamically assigned. No more payload types available.");
                    }

                    thisPayloadType = currentPayloadType;
                    currentPayloadType++;
                }

                ICEMediaFormat mediaFormat = new ICEMediaFormat(thisPayloadType, format.getEncodingName(), format.getClockRate(), format.getEncodingParameters());
                iceMediaFormats.add(mediaFormat);
            }
        }

        // Reports where numbering stopped, so several streams can be numbered in sequence from one
        // counter.
        endingPayloadType.setValue(currentPayloadType);

        String sdpMediaType;
        StreamType streamType = stream.getType();
        // Enum identity comparison; only a null type reaches the exception.
        if (streamType == StreamType.Audio) {
            sdpMediaType = SDPMediaType.getAudio();
        }
        else if (streamType == StreamType.Video) {
            sdpMediaType = SDPMediaType.getVideo();
        }
        else if (streamType == StreamType.Text) {
            sdpMediaType = SDPMediaType.getText();
        }
        else if (streamType == StreamType.Application) {
            sdpMediaType = SDPMediaType.getApplication();
        }
        else if (streamType == StreamType.Message) {
            sdpMediaType = SDPMediaType.getMessage();
        }
        else {
            throw new Exception("Stream type not recognized.");
        }

        // The DTLS offer flag comes from the base class, which the constructor sets to true for
        // SCTP streams.
        ICEMediaStream iceMediaStream = new ICEMediaStream(localTransportAddresses, iceMediaFormats.toArray(new ICEMediaFormat[0]), sdpMediaType, stream.getProtocol(), stream.getRtpMode(), stream.getDirection(), stream.getEncryptionModes(), stream.getEncryptionRole(), stream.getOfferDtls(), stream.getMultiplexRtpRtcp(), stream.getSctpProtocol(), stream.getSctpChannelCount(), stream.getSctpPort(), stream.getSctpMaxMessageSize(), stream.getSynchronizationSource(), componentsPerStream);
        // Written directly to the field that fromICEMediaStream reads, so the setting round-trips.
        iceMediaStream._maxQueuedPackets = stream.getMaxQueuedPackets();
        iceMediaStream.setDisableKeepAliveThread(stream.getDisableKeepAliveThread());
        return iceMediaStream;
    }

    /**
     * JSON conversion in both directions is done entirely by Serializer.
     */
    public static String toJson(Stream stream) {
        return Serializer.serializeStream(stream);
    }

    public String toJson() {
        return Stream.toJson(this);
    }

    public static String toJsonMultiple(Stream[] streams) {
        return Serializer.serializeStreamArray(streams);
    }

    /**
     * Uses no local addresses and starts numbering at 0, so as in the instance toICEMediaStream an
     * RTP format without a payload type throws.
     */
    static SDPMediaDescription toSDPMediaDescription(Stream stream) throws Exception {
        IntegerHolder dynamicPayloadType = new IntegerHolder(0);
        ICEMediaStream iceMediaStream = Stream.toICEMediaStream(stream, 0, dynamicPayloadType, null, 0);
        dynamicPayloadType.getValue();
        return iceMediaStream.toSDPMediaDescription();
    }

    SDPMediaDescription toSDPMediaDescription() throws Exception {
        return Stream.toSDPMediaDescription(this);
    }

}
