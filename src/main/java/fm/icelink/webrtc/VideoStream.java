package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPAttribute;
import fm.icelink.SDPFormatParametersAttribute;
import fm.icelink.SDPMediaDescription;
import fm.icelink.SDPMessage;
import fm.icelink.SDPRtcpFeedbackAttribute;
import fm.icelink.SDPRtpMapAttribute;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

/// <summary>
/// Represents a WebRTC video stream.
/// </summary>
public class VideoStream extends BaseWebRTCStream
{
    private static String __h264EncodingName = "H264";
    private static String __jpegEncodingName = "JPEG";
    private static int __jpegPayloadType = 26;
    private static String __redEncodingName = "red";
    private static String __ulpFecEncodingName = "ulpfec";
    private static String __vp8EncodingName = "VP8";

    private static HashMap<String, VideoRegistration> _registrationsHash = new HashMap<String, VideoRegistration>();
    private static ArrayList<VideoRegistration> _registrationsList = new ArrayList<VideoRegistration>();
    private static ArrayList<VideoRegistration> _preferredRegistrationsList = new ArrayList<VideoRegistration>();
    private static Object _registrationsLock = new Object();

    private static void registerDefaults()
    {
        try
        {
            registerCodec(__redEncodingName, 90000, new EmptyFunction<VideoCodec>() { public VideoCodec invoke() { try { return VideoStream.createRedCodec(); } catch (Exception ex) {} return null; }});
            registerCodec(__ulpFecEncodingName, 90000, new EmptyFunction<VideoCodec>() { public VideoCodec invoke() { try { return VideoStream.createUlpFecCodec(); } catch (Exception ex) {} return null; }});
        }
        catch (Exception ex)
        {
            Log.fatal("Could not register default video stream formats.", ex);
        }
    }

    static { registerDefaults(); }

    private LocalMediaStream _localStream;
    private boolean _bypassDecode;
    private boolean _bypassEncode;
    private boolean _disableFEC;
    private boolean _burstyFEC;
    private boolean _disablePLI;
    private boolean _disableJitterBuffer;
    private boolean _disableNackBuffer;

    public VideoStream(LocalMediaStream localStream) throws Exception
    {
        this(localStream, true);
    }

    public VideoStream(LocalMediaStream localStream, boolean isOutgoing) throws Exception
    {
        this(localStream, isOutgoing, VideoStream.getStreamFormats());
    }

    public VideoStream(LocalMediaStream localStream, boolean isOutgoing, StreamFormat[] streamFormats) throws Exception
    {
        super(StreamType.Video, StreamProtocol.Rtp, streamFormats, isOutgoing);
        if (localStream == null)
        {
            throw new Exception("localStream cannot be null.");
        }
        _localStream = localStream;
        super.setMaxQueuedPackets(30);
        final VideoStream videoStream = this;
        super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>() { public void invoke(StreamLinkInitArgs args) { try { videoStream.onStreamLinkInit(args); } catch (Exception ex) {} } });
        super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>() { public void invoke(StreamLinkUpArgs args) { try { videoStream.onStreamLinkUp(args); } catch (Exception ex) {} } });
        super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>() { public void invoke(StreamLinkDownArgs args) { try { videoStream.onStreamLinkDown(args); } catch (Exception ex) {} } });
        if (DefaultProviders.isMobile())
        {
            this.setBurstyFEC(true);
        }
    }

    /// <summary>
    /// Gets whether FEC should be disabled.
    /// </summary>
    public boolean getDisableFEC()
    {
        return _disableFEC;
    }

    /// <summary>
    /// Sets whether FEC should be disabled.
    /// </summary>
    public void setDisableFEC(boolean value)
    {
        _disableFEC = value;
    }

    /// <summary>
    /// Gets whether FEC will be bursty.
    /// </summary>
    public boolean getBurstyFEC()
    {
        return _burstyFEC;
    }

    /// <summary>
    /// Sets whether FEC should be bursty.
    /// </summary>
    public void setBurstyFEC(boolean value)
    {
        _burstyFEC = value;
    }

    /// <summary>
    /// Gets whether PLI feedback should be disabled.
    /// </summary>
    public boolean getDisablePLI()
    {
        return _disablePLI;
    }

    /// <summary>
    /// Sets whether PLI feedback should be disabled.
    /// </summary>
    public void setDisablePLI(boolean value)
    {
        _disablePLI = value;
    }

    /// <summary>
    /// Gets whether video codecs should be bypassed.
    /// </summary>
    public boolean getBypassCodec()
    {
        return getBypassEncode() || getBypassDecode();
    }

    /// <summary>
    /// Sets whether video codecs should be bypassed.
    /// </summary>
    public void setBypassCodec(boolean value)
    {
        setBypassEncode(value);
        setBypassDecode(value);
    }

    /// <summary>
    /// Gets whether the video codec encoder should be bypassed.
    /// </summary>
    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }

    /// <summary>
    /// Sets whether the video codec encoder should be bypassed.
    /// </summary>
    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    /// <summary>
    /// Gets whether the video jitter buffer should be disabled.
    /// </summary>
    public boolean getDisableJitterBuffer()
    {
        return _disableJitterBuffer;
    }

    /// <summary>
    /// Sets whether the video jitter buffer should be disabled.
    /// </summary>
    public void setDisableJitterBuffer(boolean value)
    {
        _disableJitterBuffer = value;
    }

    /// <summary>
    /// Gets whether the video Nack buffer should be disabled.
    /// </summary>
    public boolean getDisableNackBuffer()
    {
        return _disableNackBuffer;
    }

    /// <summary>
    /// Sets whether the video Nack buffer should be disabled.
    /// </summary>
    public void setDisableNackBuffer(boolean value)
    {
        _disableNackBuffer = value;
    }

    /// <summary>
    /// Gets whether the video codec decoder should be bypassed.
    /// </summary>
    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }

    /// <summary>
    /// Sets whether the video codec decoder should be bypassed.
    /// </summary>
    public void setBypassDecode(boolean value)
    {
        _bypassDecode = value;
    }

    /// <summary>
    /// Gets the outgoing video packet drop probability.
    /// </summary>
    public int getDropPacketProbability()
    {
        return getOutgoingDropPacketProbability();
    }

    /// <summary>
    /// Sets the outgoing video packet drop probability.
    /// </summary>
    public void setDropPacketProbability(int value)
    {
        setOutgoingDropPacketProbability(value);
    }

    /// <summary>
    /// Gets the outgoing video packet drop probability.
    /// </summary>
    public int getOutgoingDropPacketProbability()
    {
        return __outgoingDropPacketProbability;
    }
    private int __outgoingDropPacketProbability = 0;

    /// <summary>
    /// Sets the outgoing video packet drop probability.
    /// </summary>
    public void setOutgoingDropPacketProbability(int value)
    {
        __outgoingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /// <summary>
    /// Gets the incoming video packet drop probability.
    /// </summary>
    public int getIncomingDropPacketProbability()
    {
        return __incomingDropPacketProbability;
    }

    /// <summary>
    /// Sets the incoming video packet drop probability.
    /// </summary>
    public void setIncomingDropPacketProbability(int value)
    {
        __incomingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    private int __incomingDropPacketProbability = 0;

    /// <summary>
    /// Gets the outgoing video packet delay probability.
    /// </summary>
    public int getDelayPacketProbability()
    {
        return getOutgoingDelayPacketProbability();
    }

    /// <summary>
    /// Sets the outgoing video packet delay probability.
    /// </summary>
    public void setDelayPacketProbability(int value)
    {
        setOutgoingDelayPacketProbability(value);
    }

    /// <summary>
    /// Gets the outgoing video packet delay probability.
    /// </summary>
    public int getOutgoingDelayPacketProbability()
    {
        return __outgoingDelayPacketProbability;
    }

    /// <summary>
    /// Sets the outgoing video packet delay probability.
    /// </summary>
    public void setOutgoingDelayPacketProbability(int value)
    {
        __outgoingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    private int __outgoingDelayPacketProbability = 0;

    /// <summary>
    /// Gets the incoming video packet delay probability.
    /// </summary>
    public int getIncomingDelayPacketProbability()
    {
        return __incomingDelayPacketProbability;
    }

    /// <summary>
    /// Sets the incoming video packet delay probability.
    /// </summary>
    public void setIncomingDelayPacketProbability(int value)
    {
        __incomingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    private int __incomingDelayPacketProbability = 0;

    /// <summary>
    /// Gets the maximum length of time to delay an outgoing video packet.
    /// </summary>
    public int getDelayPacketMaximum()
    {
        return getOutgoingDelayPacketMaximum();
    }

    /// <summary>
    /// Sets the maximum length of time to delay an outgoing video packet.
    /// </summary>
    public void setDelayPacketMaximum(int value)
    {
        setOutgoingDelayPacketMaximum(value);
    }

    /// <summary>
    /// Gets the maximum length of time to delay an outgoing video packet.
    /// </summary>
    public int getOutgoingDelayPacketMaximum()
    {
        return __outgoingDelayPacketMaximum;
    }

    /// <summary>
    /// Sets the maximum length of time to delay an outgoing video packet.
    /// </summary>
    public void setOutgoingDelayPacketMaximum(int value)
    {
        __outgoingDelayPacketMaximum = MathAssistant.max(value, 0);
    }
    private int __outgoingDelayPacketMaximum = 0;

    /// <summary>
    /// Gets the maximum length of time to delay an incoming video packet.
    /// </summary>
    public int getIncomingDelayPacketMaximum()
    {
        return __incomingDelayPacketMaximum;
    }

    /// <summary>
    /// Sets the maximum length of time to delay an incoming video packet.
    /// </summary>
    public void setIncomingDelayPacketMaximum(int value)
    {
        __incomingDelayPacketMaximum = MathAssistant.max(value, 0);
    }
    private int __incomingDelayPacketMaximum = 0;

    /// <summary>
    /// Gets whether to delay decoding frames on pending key frame.
    /// </summary>
    public boolean getDelayDecodeOnPendingKeyFrame()
    {
        return __delayDecodeOnPendingKeyFrame;
    }

    /// <summary>
    /// Sets whether to delay decoding frames on pending key frame.
    /// </summary>
    public void setDelayDecodeOnPendingKeyFrame(boolean value)
    {
        __delayDecodeOnPendingKeyFrame = value;
    }
    private boolean __delayDecodeOnPendingKeyFrame = true;

    /// <summary>
    /// Gets the jitter buffer length.
    /// </summary>
    public int getJitterBufferLength()
    {
        return __jitterBufferLength;
    }

    /// <summary>
    /// Sets the jitter buffer length.
    /// </summary>
    public void setJitterBufferLength(int value)
    {
        __jitterBufferLength = MathAssistant.max(value, 0);
    }
    private int __jitterBufferLength = 100;

    /// <summary>
    /// Gets the jitter buffer max length.
    /// </summary>
    public int getJitterBufferMaxLength()
    {
        return __jitterBufferMaxLength;
    }

    /// <summary>
    /// Sets the jitter buffer max length.
    /// </summary>
    public void setJitterBufferMaxLength(int value)
    {
        __jitterBufferMaxLength = MathAssistant.max(value, 0);
    }
    private int __jitterBufferMaxLength = 300;

    /// <summary>
    /// Gets the nack buffer length.
    /// </summary>
    public int getNackBufferLength()
    {
        return __nackBufferLength;
    }

    /// <summary>
    /// Sets the nack buffer length.
    /// </summary>
    public void setNackBufferLength(int value)
    {
        __nackBufferLength = MathAssistant.max(value, 0);
    }
    private int __nackBufferLength = 128;

    /// <summary>
    /// Gets the percent loss to trigger FEC.
    /// </summary>
    public int getPercentLossToTriggerFEC()
    {
        return __percentLossToTriggerFEC;
    }

    /// <summary>
    /// Sets the percent loss to trigger FEC.
    /// </summary>
    public void setPercentLossToTriggerFEC(int value)
    {
        __percentLossToTriggerFEC = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    private int __percentLossToTriggerFEC = 5;

    /// <summary>
    /// Gets the H264 encoding name.
    /// </summary>
    public static String getH264EncodingName()
    {
        return __h264EncodingName;
    }

    /// <summary>
    /// Gets the JPEG encoding name.
    /// </summary>
    public static String getJpegEncodingName()
    {
        return __jpegEncodingName;
    }

    /// <summary>
    /// Gets the JPEG static payload type.
    /// </summary>
    public static int getJpegPayloadType()
    {
        return __jpegPayloadType;
    }

    /// <summary>
    /// Gets the red encoding name.
    /// </summary>
    public static String getRedEncodingName()
    {
        return __redEncodingName;
    }

    /// <summary>
    /// Gets the ulpfec encoding name.
    /// </summary>
    public static String getUlpFecEncodingName()
    {
        return __ulpFecEncodingName;
    }

    /// <summary>
    /// Gets the VP8 encoding name.
    /// </summary>
    public static String getVp8EncodingName()
    {
        return __vp8EncodingName;
    }

    private void onStreamLinkInit(StreamLinkInitArgs args) throws Exception
    {
        try
        {
            final VideoStream videoStream = this;
            args.getLink().removeOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() { public void invoke(LinkOfferAnswerArgs offerAnswerArgs) { try { videoStream.onLinkOfferAnswer(offerAnswerArgs); } catch (Exception ex) {} } });
            args.getLink().addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() { public void invoke(LinkOfferAnswerArgs offerAnswerArgs) { try { videoStream.onLinkOfferAnswer(offerAnswerArgs); } catch (Exception ex) { Log.error("Could not process video stream link offer/answer event.", ex); } } });
            SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> createVideoRender = _localStream.getCreateVideoRenderProvider();
            if (createVideoRender == null)
            {
                Log.error("Video stream initialized for a new peer link, but local media stream has been stopped!");
            }
            else
            {
                CreateVideoRenderProviderArgs createVideoRenderArgs = new CreateVideoRenderProviderArgs();
                createVideoRenderArgs.setPeerId(args.getPeerId());
                createVideoRenderArgs.setPeerState(args.getPeerState());
                VideoRenderProvider videoRenderProvider = createVideoRender.invoke(createVideoRenderArgs);
                if (videoRenderProvider == null)
                {
                    Log.warn("Video stream initialized for a new peer link, but no video render provider could be found. Incoming video will be discarded. GetMediaArgs.CreateVideoRenderProvider must be set to render video media (no default exists for this platform).");
                }
                else
                {
                    LinkExtensions.setLocalVideoRenderProvider(args.getLink(), videoRenderProvider, args.getStreamIndex());
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link init event.", ex);
        }
    }

    private void onStreamLinkUp(StreamLinkUpArgs args) throws Exception
    {
        try
        {
            if (args.getNegotiatedStream() == null)
            {
                Log.error("Could not find negotiated video stream. Perhaps the peer did not include a video stream in their offer/answer.");
            }
            else
            {
                // find the matching stream formats.
                ArrayList<StreamFormat> matchingStreamFormats = new ArrayList<StreamFormat>();
                ArrayList<VideoRegistration> matchingVideoRegistrations = new ArrayList<VideoRegistration>();
                for (StreamFormat negotiatedStreamFormat : args.getNegotiatedStream().getFormats())
                {
                    for (VideoRegistration videoRegistration : VideoStream.getRegistrations(negotiatedStreamFormat.getEncodingName()))
                    {
                        if (videoRegistration.getClockRate() == negotiatedStreamFormat.getClockRate() && Global.equals(videoRegistration.getEncodingParameters(), negotiatedStreamFormat.getEncodingParameters()))
                        {
                            matchingStreamFormats.add(negotiatedStreamFormat);
                            matchingVideoRegistrations.add(videoRegistration);
                        }
                    }
                }
                // initialize the video render provider.
                if (ArrayListExtensions.getCount(matchingVideoRegistrations) > 0)
                {
                    StreamFormat firstMatchingStreamFormat = ArrayListExtensions.getItem(matchingStreamFormats).get(0);
                    VideoRegistration firstMatchingVideoRegistration = ArrayListExtensions.getItem(matchingVideoRegistrations).get(0);
                    MediaStream remoteStream = LinkExtensions.getInsertRemoteStream(args.getLink());
                    RemoteVideoRenderProvider remoteVideoRenderProvider;
                    if (ArrayExtensions.getLength(_localStream.getVideoTracks()) > 0)
                    {
                        remoteVideoRenderProvider = new RemoteVideoRenderProvider(args.getConference(), args.getLink(), this, firstMatchingStreamFormat, matchingStreamFormats.toArray(new StreamFormat[0]), firstMatchingVideoRegistration, getDisableFEC(), getBurstyFEC());
                        remoteVideoRenderProvider.setDropPacketProbability(getOutgoingDropPacketProbability());
                        remoteVideoRenderProvider.setDelayPacketProbability(getOutgoingDelayPacketProbability());
                        remoteVideoRenderProvider.setDelayPacketMaximum(getOutgoingDelayPacketMaximum());
                        remoteVideoRenderProvider.setBypassEncode(getBypassEncode());
                        remoteVideoRenderProvider.setPercentLossToTriggerFEC(getPercentLossToTriggerFEC());
                        LinkExtensions.setRemoteVideoRenderProvider(args.getLink(), remoteVideoRenderProvider, args.getStreamIndex());
                        try
                        {
                            VideoRenderInitializeArgs initArgs = new VideoRenderInitializeArgs();
                            initArgs.setLocalStream(_localStream);
                            initArgs.setRemoteStream(remoteStream);
                            initArgs.setClockRate(firstMatchingVideoRegistration.getClockRate());
                            remoteVideoRenderProvider.initializeInternal(initArgs);
                        }
                        catch (Exception ex)
                        {
                            Log.error("Could not initialize remote video render provider.", ex);
                        }
                        MediaStreamTrack localStreamTrack = _localStream.getVideoTracks()[0];
                        localStreamTrack.addVideoRender(remoteVideoRenderProvider);
                    }
                    else
                    {
                        remoteVideoRenderProvider = null;
                    }
                    // initialize the video capture provider.
                    ArrayList<VideoCodec> videoCodecs = new ArrayList<VideoCodec>();
                    for (int i = 0; i < ArrayListExtensions.getCount(matchingVideoRegistrations); i++)
                    {
                        Log.infoFormat("Creating video decoder: {0}", new String[] { ArrayListExtensions.getItem(matchingVideoRegistrations).get(i).getKey() });
                        try
                        {
                            VideoCodec videoCodec = ArrayListExtensions.getItem(matchingVideoRegistrations).get(i).createCodec(CodecUsage.Decoder, args.getConference(), args.getLink(), args.getLink().getPeerId(), args.getLink().getPeerState());
                            videoCodec.setPayloadType(ArrayListExtensions.getItem(matchingStreamFormats).get(i).getPayloadType());
                            videoCodecs.add(videoCodec);
                        }
                        catch (Exception ex)
                        {
                            Log.error(StringExtensions.format("Could not create video decoder: {0}", ArrayListExtensions.getItem(matchingVideoRegistrations).get(i).getKey()), ex);
                        }
                    }
                    RemoteVideoCaptureProvider remoteVideoCaptureProvider = new RemoteVideoCaptureProvider(args.getLink(), args.getNegotiatedStream(), this, args.getStreamIndex(), videoCodecs.toArray(new VideoCodec[0]), remoteVideoRenderProvider, getJitterBufferLength(), getJitterBufferMaxLength(), getNackBufferLength());
                    remoteVideoCaptureProvider.setDropPacketProbability(getIncomingDropPacketProbability());
                    remoteVideoCaptureProvider.setDelayPacketProbability(getIncomingDelayPacketProbability());
                    remoteVideoCaptureProvider.setDelayPacketMaximum(getIncomingDelayPacketMaximum());
                    remoteVideoCaptureProvider.setDisablePLI(getDisablePLI());
                    remoteVideoCaptureProvider.setBypassDecode(getBypassDecode());
                    remoteVideoCaptureProvider.setDisableJitterBuffer(getDisableJitterBuffer());
                    remoteVideoCaptureProvider.setDisableNackBuffer(getDisableNackBuffer());
                    remoteVideoCaptureProvider.setDelayDecodeOnPendingKeyFrame(getDelayDecodeOnPendingKeyFrame());
                    try
                    {
                        remoteVideoCaptureProvider.startInternal();
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not start remote video capture provider.", ex);
                    }
                    // initialize the local video render provider.
                    VideoRenderProvider localVideoRenderProvider = LinkExtensions.getLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
                    if (localVideoRenderProvider != null)
                    {
                        try
                        {
                            VideoRenderInitializeArgs initArgs = new VideoRenderInitializeArgs();
                            initArgs.setLocalStream(_localStream);
                            initArgs.setRemoteStream(remoteStream);
                            initArgs.setClockRate(firstMatchingVideoRegistration.getClockRate());
                            localVideoRenderProvider.initializeInternal(initArgs);
                        }
                        catch (Exception ex)
                        {
                            Log.error("Could not initialize local video render provider.", ex);
                        }
                    }
                    MediaStreamTrack remoteStreamTrack = MediaStreamTrack.fromVideoCapture(remoteVideoCaptureProvider, false);
                    if (localVideoRenderProvider != null)
                    {
                        remoteStreamTrack.addVideoRender(localVideoRenderProvider);
                    }
                    remoteStream.addVideoTrack(remoteStreamTrack);
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link up event.", ex);
        }
    }

    private void onStreamLinkDown(StreamLinkDownArgs args)
    {
        try
        {
            MediaStream deleteRemoteStream = LinkExtensions.getDeleteRemoteStream(args.getLink());
            if (deleteRemoteStream != null)
            {
                deleteRemoteStream.end();
            }
            if (ArrayExtensions.getLength(_localStream.getVideoTracks()) > 0)
            {
                MediaStreamTrack localStreamTrack = _localStream.getVideoTracks()[0];
                RemoteVideoRenderProvider remoteVideoRenderProvider = LinkExtensions.getRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                if (remoteVideoRenderProvider != null)
                {
                    localStreamTrack.removeVideoRender(remoteVideoRenderProvider);
                    LinkExtensions.unsetRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                    remoteVideoRenderProvider.destroyInternal();
                }
            }
            LinkExtensions.unsetLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link down event.", ex);
        }
    }

    private void onLinkOfferAnswer(LinkOfferAnswerArgs args) throws Exception
    {
        SDPMessage sdpMessage = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());
        for (SDPMediaDescription mediaDescription : sdpMessage.getMediaDescriptions())
        {
            for (SDPAttribute mediaAttribute : mediaDescription.getMediaAttributes())
            {
                SDPRtpMapAttribute rtpMapAttribute = mediaAttribute instanceof SDPRtpMapAttribute ? (SDPRtpMapAttribute)mediaAttribute : null;
                if (rtpMapAttribute != null)
                {
                    if (Global.equals(StringExtensions.toLower(rtpMapAttribute.getEncodingName()), StringExtensions.toLower(VideoStream.getVp8EncodingName())))
                    {
                        mediaDescription.addMediaAttribute(new SDPRtcpFeedbackAttribute(rtpMapAttribute.getPayloadType(), "nack"));
                        mediaDescription.addMediaAttribute(new SDPRtcpFeedbackAttribute(rtpMapAttribute.getPayloadType(), "nack", "pli"));
                    }
                    if (Global.equals(StringExtensions.toLower(rtpMapAttribute.getEncodingName()), StringExtensions.toLower(VideoStream.getH264EncodingName())))
                    {
                        mediaDescription.addMediaAttribute(new SDPRtcpFeedbackAttribute(rtpMapAttribute.getPayloadType(), "nack"));
                        mediaDescription.addMediaAttribute(new SDPRtcpFeedbackAttribute(rtpMapAttribute.getPayloadType(), "nack", "pli"));
                        mediaDescription.addMediaAttribute(new SDPFormatParametersAttribute(IntegerExtensions.toString(rtpMapAttribute.getPayloadType()), "profile-level-id=42e01f;level-asymmetry-allowed=1;in-band-parameter-sets=1;packetization-mode=1"));
                    }
                }
            }
        }
        args.getOfferAnswer().setSdpMessage(sdpMessage.toString());
    }

    static VideoRegistration[] getRegistrations()
    {
        ArrayList<VideoRegistration> videoRegistrations = new ArrayList<VideoRegistration>();
        synchronized (_registrationsLock)
        {
            for (VideoRegistration videoRegistration : _preferredRegistrationsList)
            {
                videoRegistrations.add(videoRegistration);
            }
            for (VideoRegistration videoRegistration : _registrationsList)
            {
                videoRegistrations.add(videoRegistration);
            }
        }
        return videoRegistrations.toArray(new VideoRegistration[0]);
    }

    static VideoRegistration[] getRegistrations(String encodingName)
    {
        ArrayList<VideoRegistration> videoRegistrations = new ArrayList<VideoRegistration>();
        synchronized (_registrationsLock)
        {
            for (VideoRegistration videoRegistration : _preferredRegistrationsList)
            {
                if (Global.equals(StringExtensions.toLower(videoRegistration.getEncodingName()), StringExtensions.toLower(encodingName)))
                {
                    videoRegistrations.add(videoRegistration);
                }
            }
            for (VideoRegistration videoRegistration : _registrationsList)
            {
                if (Global.equals(StringExtensions.toLower(videoRegistration.getEncodingName()), StringExtensions.toLower(encodingName)))
                {
                    videoRegistrations.add(videoRegistration);
                }
            }
        }
        return videoRegistrations.toArray(new VideoRegistration[0]);
    }

    private static StreamFormat[] getStreamFormats() throws Exception
    {
        ArrayList<StreamFormat> streamFormats = new ArrayList<StreamFormat>();
        for (VideoRegistration videoRegistration : VideoStream.getRegistrations())
        {
            streamFormats.add(new StreamFormat(videoRegistration.getStaticPayloadType(), videoRegistration.getEncodingName(), videoRegistration.getClockRate(), videoRegistration.getEncodingParameters()));
        }
        return streamFormats.toArray(new StreamFormat[0]);
    }

    private static VideoCodec createJpegCodec()
    {
        return new JpegCodec();
    }

    private static VideoCodec createRedCodec()
    {
        return new RedCodec();
    }

    private static VideoCodec createUlpFecCodec()
    {
        return new UlpFecCodec();
    }

    /// <summary>
    /// Registers a video codec.
    /// </summary>
    /// <param name="encodingName">The encoding name.</param>
    /// <param name="clockRate">The clock rate.</param>
    /// <param name="staticPayloadType">The static payload type.</param>
    /// <param name="createCodecCallback">The method to invoke to create a new instance of the codec.</param>
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<VideoCodec> createCodecCallback, boolean preferred) throws Exception
    {
        if (encodingName == null)
        {
            throw new Exception("Encoding name cannot be null.");
        }
        if (clockRate < 0)
        {
            throw new Exception("Clock rate cannot be negative.");
        }
        if (staticPayloadType > 127)
        {
            throw new Exception("Static payload types cannot be greater than 127.");
        }
        if (staticPayloadType >= 72 && staticPayloadType <= 76)
        {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }

        VideoRegistration registration = new VideoRegistration();
        registration.setEncodingName(encodingName);
        registration.setClockRate(clockRate);
        registration.setStaticPayloadType(staticPayloadType);
        registration.setCreateCodecCallback(createCodecCallback);
        registration.setPreferred(preferred);

        synchronized (_registrationsLock)
        {
            Holder<VideoRegistration> existingRegistration = new Holder<VideoRegistration>(null);
            if (HashMapExtensions.tryGetValue(_registrationsHash, registration.getKey(), existingRegistration))
            {
                Log.warnFormat("Overwriting existing video codec registration ({0}).", new String[] { registration.getKey() });
                _registrationsList.remove(existingRegistration.getValue());
                _preferredRegistrationsList.remove(existingRegistration.getValue());
            }
            HashMapExtensions.getItem(_registrationsHash).put(registration.getKey(), registration);
            if (registration.getPreferred())
            {
                _preferredRegistrationsList.add(registration);
            }
            else
            {
                _registrationsList.add(registration);
            }
        }
    }

    /// <summary>
    /// Registers a video codec.
    /// </summary>
    /// <param name="encodingName">The encoding name.</param>
    /// <param name="clockRate">The clock rate.</param>
    /// <param name="createCodecCallback">The method to invoke to create a new instance of the codec.</param>
    public static void registerCodec(String encodingName, int clockRate, EmptyFunction<VideoCodec> createCodecCallback, boolean preferred) throws Exception
    {
        registerCodec(encodingName, clockRate, -1, createCodecCallback, preferred);
    }

    /// <summary>
    /// Registers a video codec.
    /// </summary>
    /// <param name="encodingName">The encoding name.</param>
    /// <param name="clockRate">The clock rate.</param>
    /// <param name="staticPayloadType">The static payload type.</param>
    /// <param name="createCodecCallback">The method to invoke to create a new instance of the codec.</param>
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<VideoCodec> createCodecCallback) throws Exception
    {
        registerCodec(encodingName, clockRate, staticPayloadType, createCodecCallback, false);
    }

    /// <summary>
    /// Registers a video codec.
    /// </summary>
    /// <param name="encodingName">The encoding name.</param>
    /// <param name="createCodecCallback">The method to invoke to create a new instance of the codec.</param>
    public static void registerCodec(String encodingName, EmptyFunction<VideoCodec> createCodecCallback, boolean preferred) throws Exception
    {
        registerCodec(encodingName, 90000, createCodecCallback, preferred);
    }

    /// <summary>
    /// Registers a video codec.
    /// </summary>
    /// <param name="encodingName">The encoding name.</param>
    /// <param name="clockRate">The clock rate.</param>
    /// <param name="createCodecCallback">The method to invoke to create a new instance of the codec.</param>
    public static void registerCodec(String encodingName, int clockRate, EmptyFunction<VideoCodec> createCodecCallback) throws Exception
    {
        registerCodec(encodingName, clockRate, createCodecCallback, false);
    }

    /// <summary>
    /// Registers a video codec.
    /// </summary>
    /// <param name="encodingName">The encoding name.</param>
    /// <param name="createCodecCallback">The method to invoke to create a new instance of the codec.</param>
    public static void registerCodec(String encodingName, EmptyFunction<VideoCodec> createCodecCallback) throws Exception
    {
        registerCodec(encodingName, createCodecCallback, false);
    }

    /// <summary>
    /// Registers the JPEG video codec.
    /// </summary>
    public static void registerJpegCodec() throws Exception
    {
        registerCodec(__jpegEncodingName, 90000, __jpegPayloadType, new EmptyFunction<VideoCodec>() { public VideoCodec invoke() { try { return VideoStream.createJpegCodec(); } catch (Exception ex) {} return null; }});
    }
}
