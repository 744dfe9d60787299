/*
 * Audio media stream that picks codecs from a process-wide registry and, for each peer link, wires
 * local and remote audio through render and capture providers. Static registrations start with
 * PCMU and PCMA and are kept in a hash by key plus a preferred list and an ordinary list. Listing
 * returns preferred entries first, and that order decides both the default offered formats and the
 * codec chosen on link-up. The constructor subscribes to link init, up and down. Init stores a
 * locally created render provider on the link, up matches negotiated formats to registrations and
 * builds providers and decoders, and down tears them apart. Impairment and buffering settings are
 * copied into providers at link-up, so later changes affect only new links.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioStream extends BaseWebRTCStream
{
    private static String __opusEncodingName = "opus";

    private static String __pcmaEncodingName = "PCMA";
    public static String getPcmaEncodingName()
    {
        return __pcmaEncodingName;
    }

    private static int __pcmaPayloadType = 8;
    public static int getPcmaPayloadType()
    {
        return __pcmaPayloadType;
    }

    private static String __pcmuEncodingName = "PCMU";

    private static int __pcmuPayloadType = 0;

    public static int getPcmuPayloadType()
    {
        return __pcmuPayloadType;
    }

    /**
     * Maps registration key to registration, so registering the same key again replaces the old
     * entry. Each registration also sits in exactly one of the two lists below, chosen by its
     * preferred flag.
     */
    private static HashMap<String, AudioRegistration> _registrationsHash = new HashMap<String, AudioRegistration>();
    private static ArrayList<AudioRegistration> _registrationsList = new ArrayList<AudioRegistration>();
    private static ArrayList<AudioRegistration> _preferredRegistrationsList = new ArrayList<AudioRegistration>();
    /**
     * Guards the hash and both lists together.
     */
    private static Object _registrationsLock = new Object();

    /**
     * Runs at class load, so PCMU and PCMA at 8000 Hz mono with their static payload types are
     * always registered as non-preferred. A factory that throws yields a null codec instead of
     * propagating the exception.
     */
    static
    {
        try
        {
            registerCodec(
                __pcmuEncodingName,
                8000,
                1,
                __pcmuPayloadType,
                new EmptyFunction<AudioCodec>()
                {
                    public AudioCodec invoke()
                    {
                        try
                        {
                            return createPcmuCodec();
                        }
                        catch (Exception ex)
                        {
                            return null;
                        }
                    }
                },
                false);

            registerCodec(
                __pcmaEncodingName,
                8000,
                1,
                __pcmaPayloadType,
                new EmptyFunction<AudioCodec>()
                {
                    public AudioCodec invoke()
                    {
                        try
                        {
                            return createPcmaCodec();
                        }
                        catch (Exception ex)
                        {
                            return null;
                        }
                    }
                },
                false);
        }
        catch (Exception ex)
        {
            // A registration failure is logged rather than thrown, so class loading still
            // succeeds.
            Log.fatal("Could not register default audio stream formats.", ex);
        }
    }

    private static AudioCodec createPcmaCodec()
    {
        return new PcmaCodec();
    }

    private static AudioCodec createPcmuCodec()
    {
        return new PcmuCodec();
    }

    /**
     * Copies under the lock, preferred registrations first and then the rest, each in insertion
     * order, so callers can iterate without holding the lock.
     */
    static AudioRegistration[] getRegistrations()
    {
        ArrayList<AudioRegistration> registrations = new ArrayList<AudioRegistration>();
        synchronized (_registrationsLock)
        {
            for (AudioRegistration registration : _preferredRegistrationsList)
            {
                registrations.add(registration);
            }
            for (AudioRegistration registration : _registrationsList)
            {
                registrations.add(registration);
            }
        }
        return registrations.toArray(new AudioRegistration[]{});
    }

    /**
     * Same ordering as the unfiltered overload, filtered by encoding name with both sides lowered
     * first, so "pcmu" matches "PCMU".
     */
    static AudioRegistration[] getRegistrations(String encodingName)
    {
        ArrayList<AudioRegistration> registrations = new ArrayList<AudioRegistration>();
        synchronized (_registrationsLock)
        {
            for (AudioRegistration registration : _preferredRegistrationsList)
            {
                if (Global.equals(
                    StringExtensions.toLower(registration.getEncodingName()),
                    StringExtensions.toLower(encodingName)))
                {
                    registrations.add(registration);
                }
            }
            for (AudioRegistration registration : _registrationsList)
            {
                if (Global.equals(
                    StringExtensions.toLower(registration.getEncodingName()),
                    StringExtensions.toLower(encodingName)))
                {
                    registrations.add(registration);
                }
            }
        }
        return registrations.toArray(new AudioRegistration[]{});
    }

    /**
     * Builds the default format list from every registration, keeping the preferred-first order,
     * so a preferred codec is listed ahead of PCMU and PCMA.
     */
    private static StreamFormat[] getStreamFormats() throws Exception
    {
        ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
        for (AudioRegistration registration : getRegistrations())
        {
            formats.add(new StreamFormat(
                registration.getStaticPayloadType(),
                registration.getEncodingName(),
                registration.getClockRate(),
                registration.getEncodingParameters()));
        }
        return formats.toArray(new StreamFormat[]{});
    }

    private boolean _bypassDecode;

    private boolean _bypassEncode;

    private boolean _disableJitterBuffer;

    private boolean _disablePLC;

    private LocalMediaStream _localStream = null;

    /**
     * Probabilities are percentages clamped to 0..100 by their setters; maxima are clamped to at
     * least 0. Outgoing values go to the render provider that sends local audio to the peer, and
     * incoming values go to the remote capture provider.
     */
    private int __outgoingDropPacketProbability = 0;
    private int __incomingDropPacketProbability = 0;

    private int __outgoingDelayPacketProbability = 0;
    private int __incomingDelayPacketProbability = 0;

    private int __outgoingDelayPacketMaximum = 0;
    private int __incomingDelayPacketMaximum = 0;

    /**
     * Defaults passed to each remote capture provider at link-up.
     */
    private int __jitterBufferLength = 100;
    private int __jitterBufferMaxLength = 300;

    public AudioStream(LocalMediaStream localStream) throws Exception
    {
        this(localStream, true);
    }

    /**
     * Uses the formats of all registrations existing at this moment, so codecs registered later
     * are not offered by this stream.
     */
    public AudioStream(LocalMediaStream localStream, boolean isVideoPreferred) throws Exception
    {
        this(localStream, isVideoPreferred, getStreamFormats());
    }

    /**
     * Throws if localStream is null, and limits the base class to 50 queued packets. The three
     * link handlers discard any exception, and each handler method also logs its own failures.
     */
    public AudioStream(LocalMediaStream localStream, boolean isVideoPreferred, StreamFormat[] formats) throws Exception
    {
        super(StreamType.Audio, StreamProtocol.Rtp, formats, isVideoPreferred);

        if (localStream == null)
        {
            throw new Exception("localStream cannot be null.");
        }
        _localStream = localStream;

        super.setMaxQueuedPackets(50);

        // Captured so the anonymous handlers can call this instance's private link methods.
        final AudioStream audioStream = this;
        super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>()
        {
           public void invoke(StreamLinkInitArgs e)
           {
               try
               {
                   audioStream.onStreamLinkInit(e);
               }
               catch (Exception ex)
               {

               }
           }
        });
        super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>()
        {
            public void invoke(StreamLinkUpArgs e)
            {
                try
                {
                    audioStream.onStreamLinkUp(e);
                }
                catch (Exception ex)
                {

                }
            }
        });
        super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>()
        {
            public void invoke(StreamLinkDownArgs e)
            {
                try
                {
                    audioStream.onStreamLinkDown(e);
                }
                catch (Exception ex)
                {

                }
            }
        });
    }

    /**
     * True if either direction is bypassed; setBypassCodec sets both.
     */
    public boolean getBypassCodec()
    {
        return getBypassEncode() || getBypassDecode();
    }

    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }

    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }

    /**
     * The unprefixed delay and drop properties are aliases for the outgoing ones.
     */
    public int getDelayPacketMaximum()
    {
        return getOutgoingDelayPacketMaximum();
    }

    public int getDelayPacketProbability()
    {
        return getOutgoingDelayPacketProbability();
    }

    public boolean getDisableJitterBuffer()
    {
        return _disableJitterBuffer;
    }

    public boolean getDisablePLC()
    {
        return _disablePLC;
    }

    public int getDropPacketProbability()
    {
        return getOutgoingDropPacketProbability();
    }

    public int getIncomingDelayPacketMaximum()
    {
        return __incomingDelayPacketMaximum;
    }

    public int getIncomingDelayPacketProbability()
    {
        return __incomingDelayPacketProbability;
    }

    public int getIncomingDropPacketProbability()
    {
        return __incomingDropPacketProbability;
    }

    public int getJitterBufferLength()
    {
        return __jitterBufferLength;
    }

    public int getJitterBufferMaxLength()
    {
        return __jitterBufferMaxLength;
    }

    public static String getOpusEncodingName()
    {
        return __opusEncodingName;
    }

    public int getOutgoingDelayPacketMaximum()
    {
        return __outgoingDelayPacketMaximum;
    }

    public int getOutgoingDelayPacketProbability()
    {
        return __outgoingDelayPacketProbability;
    }

    public int getOutgoingDropPacketProbability()
    {
        return __outgoingDropPacketProbability;
    }

    public static String getPcmuEncodingName()
    {
        return __pcmuEncodingName;
    }

    /**
     * Ends and removes the link's remote stream, then detaches from the local track and destroys
     * the render provider that fed this peer. Finally it clears the link's local render provider
     * entry. Any failure is logged, not thrown.
     */
    private void onStreamLinkDown(StreamLinkDownArgs e)
    {
        try
        {
            fm.icelink.webrtc.MediaStream remoteStream = LinkExtensions.getDeleteRemoteStream(e.getLink());
            if (remoteStream != null)
            {
                remoteStream.end();
            }

            // At link-up the remote render provider is attached only to the first local audio
            // track, so only that track needs detaching.
            if (ArrayExtensions.getLength(_localStream.getAudioTracks()) > 0)
            {
                fm.icelink.webrtc.MediaStreamTrack audioTrack = _localStream.getAudioTracks()[0];
                RemoteAudioRenderProvider remoteRenderProvider = LinkExtensions.getRemoteAudioRenderProvider(e.getLink(), e.getStreamIndex());
                if (remoteRenderProvider != null)
                {
                    audioTrack.removeAudioRender(remoteRenderProvider);
                    LinkExtensions.unsetRemoteAudioRenderProvider(e.getLink(), e.getStreamIndex());
                    remoteRenderProvider.destroyInternal();
                }
            }

            LinkExtensions.unsetLocalAudioRenderProvider(e.getLink(), e.getStreamIndex());
        }
        catch (Exception ex)
        {
            Log.error("Could not process audio stream link down event.", ex);
        }
    }

    /**
     * Creates this peer's local render provider through the factory held by the local stream,
     * passing peer id and state. It stores the provider on the link under the stream index, where
     * onStreamLinkUp finds it to initialize it and attach it to the remote track. A null factory
     * or a null provider only logs, and incoming audio then has no local renderer.
     */
    private void onStreamLinkInit(StreamLinkInitArgs e)
    {
        try
        {
            // get audio render provider
            SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> onCreateRenderProvider = _localStream.getCreateAudioRenderProvider();
            if (onCreateRenderProvider != null)
            {
                // create audio render provider
                CreateAudioRenderProviderArgs renderArgs = new CreateAudioRenderProviderArgs();
                renderArgs.setPeerId(e.getPeerId());
                renderArgs.setPeerState(e.getPeerState());
                AudioRenderProvider localRenderProvider = onCreateRenderProvider.invoke(renderArgs);

                // check if audio render provider could not be created
                if (localRenderProvider == null)
                {
                    Log.warn("Audio stream initialized for a new peer link, but no audio render provider could be found. Incoming audio will be discarded. GetMediaArgs.CreateAudioRenderProvider must be set to render audio media (no default exists for this platform).");
                }
                else
                {
                    LinkExtensions.setLocalAudioRenderProvider(e.getLink(), localRenderProvider, e.getStreamIndex());
                }
            }
            else
            {
                Log.error("Audio stream initialized for a new peer link, but local media stream has been stopped!");
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process audio stream link init event.", ex);
        }
    }

    /**
     * Builds the media path for a link once negotiation is done. Every failure inside is logged
     * rather than thrown. A missing negotiated stream, or no matching registration, ends here with
     * only a log entry.
     */
    private void onStreamLinkUp(StreamLinkUpArgs e) throws Exception
    {
        try
        {
            // make sure that a negotiated stream was located
            if (e.getNegotiatedStream() == null)
            {
                Log.error("Could not find negotiated audio stream. Perhaps the peer did not include an audio stream in their offer/answer.");
            }
            else
            {
                // collect the matching formats and audio registrations
                ArrayList<StreamFormat> relatedFormats = new ArrayList<StreamFormat>();
                ArrayList<AudioRegistration> relatedRegistrations = new ArrayList<AudioRegistration>();
                // A format matches a registration when the names match case-insensitively and the
                // clock rate and encoding parameters are equal. relatedFormats and
                // relatedRegistrations stay parallel, index i of one pairing with index i of the
                // other. One format can appear several times if several registrations match it.
                for (StreamFormat streamFormat : e.getNegotiatedStream().getFormats())
                {
                    for (AudioRegistration registration : getRegistrations(streamFormat.getEncodingName()))
                    {
                        if (registration.getClockRate() == streamFormat.getClockRate() &&
                            Global.equals(
                                registration.getEncodingParameters(),
                                streamFormat.getEncodingParameters()))
                        {
                            relatedFormats.add(streamFormat);
                            relatedRegistrations.add(registration);
                        }
                    }
                }
                if (ArrayListExtensions.getCount(relatedRegistrations) <= 0)
                {
                    Log.warn("No matching audio registrations found for active audio stream.");
                }
                else
                {
                    // get matched format and registration
                    StreamFormat matchedFormat = relatedFormats.get(0);
                    AudioRegistration relatedRegistration = relatedRegistrations.get(0);

                    // get the remote stream
                    fm.icelink.webrtc.MediaStream remoteStream = LinkExtensions.getInsertRemoteStream(e.getLink());

                    // if local stream has audio tracks attached
                    RemoteAudioRenderProvider remoteAudioRenderProvider = null;
                    // Without a local audio track there is nothing to send.
                    // remoteAudioRenderProvider then stays null and is handed to the capture
                    // provider as null.
                    if (ArrayExtensions.getLength(_localStream.getAudioTracks()) > 0)
                    {
                        // create remote audio render provider
                        remoteAudioRenderProvider = new RemoteAudioRenderProvider(
                            e.getConference(),
                            e.getLink(),
                            this,
                            matchedFormat,
                            relatedRegistration);
                        // Outgoing impairment settings and encode bypass are copied now, so later
                        // changes to this stream do not reach this link.
                        remoteAudioRenderProvider.setDropPacketProbability(getOutgoingDropPacketProbability());
                        remoteAudioRenderProvider.setDelayPacketProbability(getOutgoingDelayPacketProbability());
                        remoteAudioRenderProvider.setDelayPacketMaximum(getOutgoingDelayPacketMaximum());
                        remoteAudioRenderProvider.setBypassEncode(getBypassEncode());
                        LinkExtensions.setRemoteAudioRenderProvider(e.getLink(), remoteAudioRenderProvider, e.getStreamIndex());

                        // initialize audio render provider
                        try
                        {
                            AudioRenderInitializeArgs initializeArgs = new AudioRenderInitializeArgs();
                            initializeArgs.setLocalStream(_localStream);
                            initializeArgs.setRemoteStream(remoteStream);
                            initializeArgs.setClockRate(relatedRegistration.getClockRate());
                            initializeArgs.setChannels(relatedRegistration.getChannels());
                            remoteAudioRenderProvider.initializeInternal(initializeArgs);
                        }
                        catch (Exception ex)
                        {
                            Log.error("Could not initialize remote audio render provider.", ex);
                        }

                        // render the local audio track to the remote peer
                        _localStream.getAudioTracks()[0].addAudioRender(remoteAudioRenderProvider);
                    }

                    // create the audio decoders
                    ArrayList<AudioCodec> decoders = new ArrayList<AudioCodec>();
                    // Creates one decoder per matched pair, tagged with the payload type the peer
                    // negotiated for that format rather than the registration's static one. A pair
                    // whose creation or setup throws is logged and left out, so there can be fewer
                    // decoders than pairs.
                    for (int i = 0; i < ArrayListExtensions.getCount(relatedRegistrations); i++)
                    {
                        Log.infoFormat("Creating audio decoder: {0}", new String[]{relatedRegistrations.get(i).getKey()});
                        try
                        {
                            AudioCodec decoder = relatedRegistrations.get(i).createCodec(
                                CodecUsage.Decoder,
                                e.getConference(),
                                e.getLink(),
                                e.getLink().getPeerId(),
                                e.getLink().getPeerState());
                            decoder.setPayloadType(relatedFormats.get(i).getPayloadType());
                            decoders.add(decoder);
                        }
                        catch (Exception ex)
                        {
                            Log.error(StringExtensions.format("Could not create audio decoder: {0}", relatedRegistrations.get(i).getKey()), ex);
                        }
                    }

                    // create remote capture provider
                    final RemoteAudioCaptureProvider remoteCaptureProvider = new RemoteAudioCaptureProvider(
                        e.getLink(),
                        e.getNegotiatedStream(),
                        this,
                        e.getStreamIndex(),
                        decoders.toArray(new AudioCodec[]{}),
                        remoteAudioRenderProvider,
                        getJitterBufferLength(),
                        getJitterBufferMaxLength());
                    // Incoming impairment, PLC, decode bypass and jitter buffer settings are
                    // copied at this point and apply only to this link.
                    remoteCaptureProvider.setDropPacketProbability(getIncomingDropPacketProbability());
                    remoteCaptureProvider.setDelayPacketProbability(getIncomingDelayPacketProbability());
                    remoteCaptureProvider.setDelayPacketMaximum(getIncomingDelayPacketMaximum());
                    remoteCaptureProvider.setDisablePLC(getDisablePLC());
                    remoteCaptureProvider.setBypassDecode(getBypassDecode());
                    remoteCaptureProvider.setDisableJitterBuffer(getDisableJitterBuffer());

                    // start remote capture provider
                    try
                    {
                        // Started before the local render provider is initialized and the remote
                        // track is built. A start failure is logged and setup continues.
                        remoteCaptureProvider.startInternal();
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not start remote audio capture provider.", ex);
                    }

                    // if peer has local render provider attached
                    AudioRenderProvider localRenderProvider = LinkExtensions.getLocalAudioRenderProvider(e.getLink(), e.getStreamIndex());
                    if (localRenderProvider != null)
                    {
                        // initialize local render provider
                        try
                        {
                            AudioRenderInitializeArgs initializeArgs = new AudioRenderInitializeArgs();
                            initializeArgs.setLocalStream(_localStream);
                            initializeArgs.setRemoteStream(remoteStream);
                            initializeArgs.setClockRate(relatedRegistration.getClockRate());
                            initializeArgs.setChannels(relatedRegistration.getChannels());
                            localRenderProvider.initializeInternal(initializeArgs);
                        }
                        catch (Exception ex)
                        {
                            Log.error("Could not initialize local audio render provider.", ex);
                        }
                    }

                    // construct remote audio track linked to remote audio capture provider
                    MediaStreamTrack remoteTrack = MediaStreamTrack.fromAudioCapture(
                        remoteCaptureProvider,
                        false);
                    // The remote track, backed by the capture provider, feeds the local render
                    // provider when one exists, and is then published on the link's remote stream.
                    if (localRenderProvider != null)
                    {
                        remoteTrack.addAudioRender(localRenderProvider);
                    }
                    remoteStream.addAudioTrack(remoteTrack);
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process audio stream link up event.", ex);
        }
    }

    /**
     * Registers the codec as non-preferred.
     */
    public static void registerCodec(final String encodingName, int clockRate, int channels, int staticPayloadType, final EmptyFunction<AudioCodec> createCodec) throws Exception
    {
        registerCodec(encodingName, clockRate, channels, staticPayloadType, createCodec, false);
    }

    /**
     * Validates the arguments, then adds or replaces the registration under the lock. An entry
     * with the same key is removed from both lists before the new one goes into the list its
     * preferred flag selects. Re-registering can therefore move a codec between lists and to the
     * end of the order. Negative static payload types pass the checks; only values above 127 and
     * 72 to 76 are refused. Only streams constructed afterwards offer the new codec by default.
     */
    public static void registerCodec(final String encodingName, int clockRate, int channels, int staticPayloadType, final EmptyFunction<AudioCodec> createCodec, boolean preferred) throws Exception
    {
        // validate parameters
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

        // create registration
        AudioRegistration registration = new AudioRegistration();
        registration.setEncodingName(encodingName);
        registration.setClockRate(clockRate);
        registration.setChannels(channels);
        registration.setStaticPayloadType(staticPayloadType);
        registration.setCreateCodecCallback(createCodec);
        registration.setPreferred(preferred);

        // lock the registrations collection for thread safety
        synchronized (_registrationsLock)
        {
            // check if registration already exists
            Holder<AudioRegistration> existingRegistrationHolder = new Holder<AudioRegistration>(null);
            boolean codecAlreadyExists =
                HashMapExtensions.<String, AudioRegistration>tryGetValue(
                    _registrationsHash,
                    registration.getKey(),
                    existingRegistrationHolder);
            if (codecAlreadyExists)
            {
                // warn about overwriting
                Log.warnFormat("Overwriting existing audio codec registration ({0}).", new String[]{registration.getKey()});

                // remove existing registration
                AudioRegistration existingRegistration = existingRegistrationHolder.getValue();
                _registrationsList.remove(existingRegistration);
                _preferredRegistrationsList.remove(existingRegistration);
            }

            // add registration
            HashMapExtensions.<String, AudioRegistration>getItem(_registrationsHash).put(
                registration.getKey(),
                registration);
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

    /**
     * Passes -1 as the static payload type, which clears the range checks.
     */
    public static void registerCodec(final String encodingName, int clockRate, int channels, final EmptyFunction<AudioCodec> createCodec, boolean preferred) throws Exception
    {
        registerCodec(encodingName, clockRate, channels, -1, createCodec, preferred);
    }

    public static void registerCodec(final String encodingName, int clockRate, int channels, final EmptyFunction<AudioCodec> createCodec) throws Exception
    {
        registerCodec(encodingName, clockRate, channels, createCodec, false);
    }

    public void setBypassCodec(boolean value)
    {
        setBypassEncode(value);
        setBypassDecode(value);
    }

    public void setBypassDecode(boolean value)
    {
        _bypassDecode = value;
    }

    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    public void setDelayPacketMaximum(int value)
    {
        setOutgoingDelayPacketMaximum(value);
    }

    public void setDelayPacketProbability(int value)
    {
        setOutgoingDelayPacketProbability(value);
    }

    public void setDisableJitterBuffer(boolean value)
    {
        _disableJitterBuffer = value;
    }

    public void setDisablePLC(boolean value)
    {
        _disablePLC = value;
    }

    public void setDropPacketProbability(int value)
    {
        setOutgoingDropPacketProbability(value);
    }

    /**
     * Clamped to at least 0.
     */
    public void setIncomingDelayPacketMaximum(int value)
    {
        __incomingDelayPacketMaximum = MathAssistant.max(value, 0);
    }

    /**
     * Clamped to 0..100; for example 150 becomes 100 and -5 becomes 0.
     */
    public void setIncomingDelayPacketProbability(int value)
    {
        __incomingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    public void setIncomingDropPacketProbability(int value)
    {
        __incomingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    public void setJitterBufferLength(int value)
    {
        // Clamped to at least 0, independently of the max length.
        __jitterBufferLength = MathAssistant.max(value, 0);
    }

    public void setJitterBufferMaxLength(int value)
    {
        __jitterBufferMaxLength = MathAssistant.max(value, 0);
    }

    public void setOutgoingDelayPacketMaximum(int value)
    {
        __outgoingDelayPacketMaximum = MathAssistant.max(value, 0);
    }

    public void setOutgoingDelayPacketProbability(int value)
    {
        __outgoingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    public void setOutgoingDropPacketProbability(int value)
    {
        __outgoingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
}
