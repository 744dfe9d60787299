/*
 * Builds an RTP application stream that carries labelled data channels and a process-wide,
 * lock-guarded registry of data codecs that supplies its formats. The constructor copies the
 * current registrations into stream formats and hooks link init, up and down events. On init, an
 * offer/answer hook writes per-channel SSRC attributes into the local SDP. On link up, negotiated
 * formats are matched against the registry, a remote-to-local SSRC map is stored on the link, and
 * render and capture providers with decoders are started. Each decoded frame is then routed
 * through that map to the matching channel. On link down, the providers and the map are removed
 * from the link.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.DoubleAction;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.LongExtensions;
import fm.LongHolder;
import fm.ParseAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPAttribute;
import fm.icelink.SDPMediaDescription;
import fm.icelink.SDPMediaType;
import fm.icelink.SDPMessage;
import fm.icelink.SDPRtpMapAttribute;
import fm.icelink.SDPSsrcAttribute;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a WebRTC data-channel stream.
 */
public class DataChannelStream extends BaseWebRTCStream
{
	/**
	 * Compared case-insensitively against rtpmap encoding names, both when locating the data media
	 * section and when looking up registrations.
	 */
	private static String __googleDataEncodingName = "google-data";

	/**
	 * Keyed by DataChannelRegistration.getKey(); registering under an existing key replaces the
	 * entry here and removes the old registration from both lists.
	 */
	private static HashMap<String, DataChannelRegistration> _registrationsHash = new HashMap<String, DataChannelRegistration>();
	/**
	 * Non-preferred registrations in registration order. Lookups always return these after every
	 * preferred registration.
	 */
	private static ArrayList<DataChannelRegistration> _registrationsList = new ArrayList<DataChannelRegistration>();
	private static ArrayList<DataChannelRegistration> _preferredRegistrationsList = new ArrayList<DataChannelRegistration>();
	/**
	 * Guards the hash and both lists. Readers copy the matches under this lock and return an
	 * array, so callers can iterate without holding it.
	 */
	private static Object _registrationsLock = new Object();
	
	/**
	 * Runs before any constructor, so the built-in codec is already in the registry when
	 * getStreamFormats builds the first stream's formats.
	 */
	static
	{
		try
		{
			// register Google Data codec
			DataChannelStream.registerCodec(DataChannelStream.getGoogleDataEncodingName(), 90000, new EmptyFunction<DataChannelCodec>()
			{
				public DataChannelCodec invoke()
				{
					// A failure to build the codec makes the factory return null instead of
					// throwing.
					try
					{
						return DataChannelStream.createGoogleDataCodec();
					}
					catch (Exception ex) { return null; }
				}
			});
		}
		catch (Exception ex)
		{
			Log.fatal("Could not register default data stream formats.", ex);
		}
	}

	private static DataChannelCodec createGoogleDataCodec()
	{
		return new GoogleDataCodec();
	}
	
	/**
	 * Create a new data-channel stream.
	 * @param channelInfos Data channel infos representing mixing behavior.
	 */
	public DataChannelStream(DataChannelInfo[] channelInfos) throws Exception
	{
		this(channelInfos, true);
	}
	
	/**
	 * Create a new data-channel stream.
	 * @param channelInfo Data channel info representing mixing behavior.
	 * @param isReceiveEnabled Whether to enable receipt of data on this channel.
	 */
	public DataChannelStream(DataChannelInfo channelInfo, boolean isReceiveEnabled) throws Exception
	{
		this(new DataChannelInfo[] { channelInfo }, isReceiveEnabled);
	}
	
	/**
	 * Create a new data-channel stream.
	 * @param channelInfo Data channel info representing mixing behavior.
	 */
	public DataChannelStream(DataChannelInfo channelInfo) throws Exception
	{
		this(new DataChannelInfo[] { channelInfo });
	}
	
	/**
	 * Create a new data-channel stream.
	 * @param channelInfos Data channel infos representing mixing behavior.
	 * @param isReceiveEnabled Whether to enable receipt of data on this channel.
	 */
	public DataChannelStream(DataChannelInfo[] channelInfos, boolean isReceiveEnabled) throws Exception
	{
		// Formats are taken from the registry at construction time; codecs registered later do not
		// change the formats of streams that already exist.
		super(StreamType.Application, StreamProtocol.Rtp, DataChannelStream.getStreamFormats(), isReceiveEnabled);
		
		if (channelInfos == null)
		{
			throw new Exception("Data channel descriptions cannot be null.");
		}
		
		// The array reference is stored as passed, so changes to its elements affect SSRC mapping
		// and frame routing.
		this.setChannelInfos(channelInfos);

		final DataChannelStream dataChannelStream = this;
		// The handlers log their own failures, so the empty catches only satisfy the checked
		// exception in the signatures.
		super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>()
		{
			public void invoke(StreamLinkInitArgs args)
			{
				try { dataChannelStream.onStreamLinkInit(args); }
				catch (Exception ex) { }
			}
		});
		super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>()
		{
			public void invoke(StreamLinkUpArgs args)
			{
				try { dataChannelStream.onStreamLinkUp(args); }
				catch (Exception ex) { }
			}
		});
		super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>()
		{
			public void invoke(StreamLinkDownArgs args)
			{
				try { dataChannelStream.onStreamLinkDown(args); }
				catch (Exception ex) { }
			}
		});
	}

	/**
	 * Get the data-channel mixing behavior for this stream.
	 */
	private DataChannelInfo[] _channelInfos;
	public DataChannelInfo[] getChannelInfos()
	{
		return _channelInfos;
	}
	private void setChannelInfos(DataChannelInfo[] value)
	{
		_channelInfos = value;
	}
	
	/**
	 * Returns the first application media section that has an rtpmap attribute with the built-in
	 * data encoding name, or null when the SDP has none.
	 */
	private SDPMediaDescription getDataChannelMediaDescription(SDPMessage sdp)
	{
		for (SDPMediaDescription mediaDescription : sdp.getMediaDescriptions())
		{
			if (mediaDescription.getMedia() != null &&
				Global.equals(mediaDescription.getMedia().getMediaType(), SDPMediaType.getApplication()))
			{
				for (SDPAttribute attribute : mediaDescription.getMediaAttributes())
				{
					SDPRtpMapAttribute rtpMapAttribute = Global.tryCast(attribute, SDPRtpMapAttribute.class);
					if (rtpMapAttribute != null &&
						Global.equals(
							StringExtensions.toLower(rtpMapAttribute.getEncodingName()), 
							StringExtensions.toLower(DataChannelStream.getGoogleDataEncodingName())))
					{
						return mediaDescription;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Get the Google data encoding name.
	 */
	public static String getGoogleDataEncodingName()
	{
		return __googleDataEncodingName;
	}
    
	/**
	 * Matches names case-insensitively and puts preferred registrations first. For example, a
	 * preferred and a normal registration with the same name come back in that order. Because
	 * onStreamLinkUp uses the first match, preferred codecs win.
	 */
	static DataChannelRegistration[] getRegistrations(String encodingName)
	{
		ArrayList<DataChannelRegistration> registrations = new ArrayList<DataChannelRegistration>();
		synchronized (_registrationsLock)
		{
			for (DataChannelRegistration preferredRegistration : _preferredRegistrationsList)
			{
				if (Global.equals(
					StringExtensions.toLower(preferredRegistration.getEncodingName()),
					StringExtensions.toLower(encodingName)))
				{
					registrations.add(preferredRegistration);
				}
			}
			for (DataChannelRegistration registration : _registrationsList)
			{
				if (Global.equals(
					StringExtensions.toLower(registration.getEncodingName()),
					StringExtensions.toLower(encodingName)))
				{
					registrations.add(registration);
				}
			}
		}
		return registrations.toArray(new DataChannelRegistration[0]);
	}
	
	/**
	 * Same order as the name-filtered overload: all preferred registrations, then all others.
	 */
	static DataChannelRegistration[] getRegistrations()
	{
		ArrayList<DataChannelRegistration> registrations = new ArrayList<DataChannelRegistration>();
		synchronized (_registrationsLock)
		{
			for (DataChannelRegistration preferredRegistration : _preferredRegistrationsList)
			{
				registrations.add(preferredRegistration);
			}
			for (DataChannelRegistration registration : _registrationsList)
			{
				registrations.add(registration);
			}
		}
		return registrations.toArray(new DataChannelRegistration[0]);
	}
	
	/**
	 * Gives one StreamFormat per registration, in preference order.
	 */
	private static StreamFormat[] getStreamFormats() throws Exception
	{
		ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
        for (DataChannelRegistration registration : DataChannelStream.getRegistrations())
        {
            formats.add(new StreamFormat(
                registration.getStaticPayloadType(),
                registration.getEncodingName(),
                registration.getClockRate(),
                registration.getEncodingParameters()));
        }
        return formats.toArray(new StreamFormat[0]);
	}
	
	/**
	 * For each channel, adds four ssrc attributes keyed by the channel's local SSRC: cname, msid
	 * ("chat chat" for label "chat"), mslabel and label. The peer's
	 * tryGetSynchronizationSourceForLabel reads these to find the SSRC. If the SDP fails to parse,
	 * the error is logged and the offer/answer is left untouched.
	 */
	private void onLinkOfferAnswer(LinkOfferAnswerArgs args) throws Exception
	{
		try
		{
			SDPMessage sdp = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());
	        
			// configure data-channels (with stream identifiers)
	        SDPMediaDescription mediaDescription = this.getDataChannelMediaDescription(sdp);
	        if (mediaDescription != null)
	        {
                for (DataChannelInfo dataChannelInfo : this.getChannelInfos())
                {
                    mediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "cname", dataChannelInfo.getCname()));
                    mediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "msid", StringExtensions.format("{0} {0}", dataChannelInfo.getLabel())));
                    mediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "mslabel", dataChannelInfo.getLabel()));
                    mediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "label", dataChannelInfo.getLabel()));
                }
	        }
	        // Runs even when no data media section was found, so the SDP is always re-serialised
	        // through SDPMessage.toString().
	        args.getOfferAnswer().setSdpMessage(sdp.toString());
		}
		catch (Exception ex)
		{
			Log.error("Could not process data-channel stream link offer/answer event.", ex);
		}
	}
	
	private void onStreamLinkDown(StreamLinkDownArgs args)
	{
		try
		{
			// Removes everything onStreamLinkUp stored on the link. Frames still arriving then
			// find a null SSRC map and are dropped.
			LinkExtensions.unsetRemoteDataChannelRenderProvider(args.getLink());
            LinkExtensions.unsetRemoteDataChannelCaptureProvider(args.getLink());
            LinkExtensions.unsetDataChannelSsrcMap(args.getLink());
		}
		catch (Exception ex)
		{
			Log.error("Could not process data-channel stream link down event.", ex);
		}
	}
	
	private void onStreamLinkInit(StreamLinkInitArgs args) throws Exception
	{
		try
		{
			final DataChannelStream dataChannelStream = this;
			
			// Runs on every link init, so each link gets its own offer/answer hook bound to this
			// stream.
			args.getLink().removeOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>()
			{
				public void invoke(LinkOfferAnswerArgs oaArgs)
				{
					try { dataChannelStream.onLinkOfferAnswer(oaArgs); }
					catch (Exception ex) { }
				}
			});
			args.getLink().addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>()
			{
				public void invoke(LinkOfferAnswerArgs oaArgs)
				{
					try { dataChannelStream.onLinkOfferAnswer(oaArgs); }
					catch (Exception ex) { }
				}
			});
		}
		catch (Exception ex)
		{
			Log.error("Could not process data-channel stream link init event.", ex);
		}
	}
	
	private void onStreamLinkUp(StreamLinkUpArgs args) throws Exception
	{
		try
		{
			// Returning here leaves no SSRC map or providers on the link.
			if (args.getNegotiatedStream() == null)
			{
				Log.error("Could not find negotiated data-channel stream. Perhaps the peer did not include a data-channel stream in their offer/answer.");
				return;
			}
			
			// formats and registrations stay parallel by index: entry i of one matches entry i of
			// the other. A format appears once for each registration with the same name, clock
			// rate and encoding parameters.
			ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
			ArrayList<DataChannelRegistration> registrations = new ArrayList<DataChannelRegistration>();
			for (StreamFormat format : args.getNegotiatedStream().getFormats())
			{
				for (DataChannelRegistration registration : DataChannelStream.getRegistrations(format.getEncodingName()))
				{
					if (registration.getClockRate() == format.getClockRate() &&
						Global.equals(registration.getEncodingParameters(), format.getEncodingParameters()))
					{
						formats.add(format);
						registrations.add(registration);
					}
				}
			}
			
			// map remote SSRC to local SSRC
			SDPMessage sdp = SDPMessage.parse(args.getLink().getRemoteOfferAnswer().getSdpMessage());
			// Keys are remote SSRCs and values are local SSRCs, both as decimal strings. For
			// example, remote 5678 labelled "chat" and local channel "chat" with SSRC 1234 give
			// {"5678": "1234"}.
			HashMap<String, String> dataChannelSsrcMap = new HashMap<String, String>();
			SDPMediaDescription mediaDescription = this.getDataChannelMediaDescription(sdp);
			if (mediaDescription != null)
			{
				for (DataChannelInfo dataChannelInfo : this.getChannelInfos())
				{
					LongHolder ssrcHolder = new LongHolder(0L);
					// Matches on the channel label. Each side must therefore use the same labels
					// for their channels to map to each other.
					boolean ssrcFound = this.tryGetSynchronizationSourceForLabel(dataChannelInfo.getLabel(), mediaDescription, ssrcHolder);
					long ssrc = ssrcHolder.getValue();
					if (ssrcFound)
					{
						HashMapExtensions.getItem(dataChannelSsrcMap)
							.put(LongExtensions.toString(ssrc), LongExtensions.toString(dataChannelInfo.getSynchronizationSource()));
					}
					else
					{
						Log.warnFormat(
							"Could not retrieve SSRC for data-channel '{0}' from media description:{1}{2}",
							new String[] {
								dataChannelInfo.getLabel(),
								"\n",
								mediaDescription.toString() });
					}
				}
			}
			// Stored even when empty or when no data media section exists. In those cases every
			// incoming frame finds no mapping and is dropped.
			LinkExtensions.setDataChannelSsrcMap(args.getLink(), dataChannelSsrcMap);
			
			// at this point, we know the peer supports at least one registered data-channel format
			if (ArrayListExtensions.getCount(registrations) > 0)
			{
				// create remote data render provider
	            RemoteDataChannelRenderProvider remoteDataRenderProvider = new RemoteDataChannelRenderProvider(
	                args.getConference(),
                    args.getLink(),
                    this,
                    ArrayListExtensions.getItem(formats).get(0),
                    ArrayListExtensions.getItem(registrations).get(0));
                // Stored on the link before initialization, so onStreamLinkDown can remove it even
                // if initialization fails.
                LinkExtensions.setRemoteDataChannelRenderProvider(args.getLink(), remoteDataRenderProvider);
                try
                {
                    remoteDataRenderProvider.initializeInternal(new DataChannelRenderInitializeArgs());
                }
                catch (Exception ex)
                {
                    Log.error("Could not initialize remote data render provider.", ex);
                }
	            
	            // create data decoders to decode captured data
                ArrayList<DataChannelCodec> dataDecoders = new ArrayList<DataChannelCodec>();
                // One decoder per matched pair, with the payload type taken from the negotiated
                // format at the same index. A decoder that fails to build is logged and skipped,
                // so the decoder array can be shorter than registrations.
                for (int i = 0; i < ArrayListExtensions.getCount(registrations); i++)
                {
                    Log.infoFormat("Creating data-channel decoder: {0}", new String[] { ArrayListExtensions.getItem(registrations).get(i).getKey() });
                    try
                    {
                        DataChannelCodec dataDecoder = ArrayListExtensions.getItem(registrations).get(i).createCodec(
                            CodecUsage.Decoder,
                            args.getConference(),
                            args.getLink(),
                            args.getLink().getPeerId(),
                            args.getLink().getPeerState());
                        dataDecoder.setPayloadType(ArrayListExtensions.getItem(formats).get(i).getPayloadType());
                        dataDecoders.add(dataDecoder);
                    }
                    catch (Exception ex)
                    {
                        Log.error(StringExtensions.format("Could not create data-channel decoder: {0}", ArrayListExtensions.getItem(registrations).get(i).getKey()), ex);
                    }
                }

                // create remote data capture provider with the decoders and the render provider
                RemoteDataChannelCaptureProvider remoteDataCaptureProvider = new RemoteDataChannelCaptureProvider(
                    args.getLink(),
                    args.getStreamIndex(),
                    dataDecoders.toArray(new DataChannelCodec[0]),
                    remoteDataRenderProvider);
                // Stored before the frame handler is attached and capture starts. Stored providers
                // stay on the link even if startInternal fails.
                LinkExtensions.setRemoteDataChannelCaptureProvider(args.getLink(), remoteDataCaptureProvider);
                final DataChannelStream dataChannelStream = this;
                remoteDataCaptureProvider.addOnFrame(new DoubleAction<DataChannelCaptureProvider, DataChannelBuffer>()
                {
                	public void invoke(DataChannelCaptureProvider provider, DataChannelBuffer frame)
                	{
                		try { dataChannelStream.remoteDataCapture_OnFrame(provider, frame); }
                        catch (Exception ex) { }
                	}
                });
                try
                {
                    remoteDataCaptureProvider.startInternal();
                }
                catch (Exception ex)
                {
                    Log.error("Could not start remote data capture provider.", ex);
                }
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not process data-channel stream link up event.", ex);
		}
	}
	
	/**
	 * Register a data codec that will be used to encode and decode data.
	 * @param encodingName The encoding name.
	 * @param createCodecCallback Creates a new codec instance.
	 */
	public static void registerCodec(String encodingName, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, createCodecCallback, false);
	}
	
	/**
	 * Register a data codec that will be used to encode and decode data.
	 * @param encodingName The encoding name.
	 * @param createCodecCallback Creates a new codec instance.
	 * @param isPreferred Whether this codec is preferred.
	 */
	public static void registerCodec(String encodingName, EmptyFunction<DataChannelCodec> createCodecCallback, boolean isPreferred) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, 90000, createCodecCallback, isPreferred);
	}
	
	/**
	 * Register a data codec that will be used to encode and decode data.
	 * @param encodingName The encoding name.
	 * @param clockRate The clock rate.
	 * @param staticPayloadType The static payload type.
	 * @param createCodecCallback Creates a new codec instance.
	 */
	public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, clockRate, staticPayloadType, createCodecCallback, false);
	}
	
	/**
	 * Register a data codec that will be used to encode and decode data.
	 * @param encodingName The encoding name.
	 * @param clockRate The clock rate.
	 * @param staticPayloadType The static payload type.
	 * @param createCodecCallback Creates a new codec instance.
	 * @param isPreferred Whether this codec is preferred.
	 */
	public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<DataChannelCodec> createCodecCallback, boolean isPreferred) throws Exception
	{
		// Validation happens before the lock is taken, so invalid input never touches the
		// registry.
		if (encodingName == null)
		{
			throw new Exception("Encoding name cannot be null.");
		}
		if (clockRate < 0)
		{
			throw new Exception("Clock rate cannot be negative.");
		}
		// Only an upper bound and the 72–76 band are checked, so the -1 passed by the overloads
		// without a payload type is accepted.
		if (staticPayloadType > 127)
		{
			throw new Exception("Static payload types cannot be greater than 127.");
		}
		if (staticPayloadType >= 72 && staticPayloadType <= 76)
		{
			throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
		}
		
		DataChannelRegistration registration = new DataChannelRegistration();
		registration.setEncodingName(encodingName);
		registration.setClockRate(clockRate);
		registration.setStaticPayloadType(staticPayloadType);
		registration.setCreateCodecCallback(createCodecCallback);
		registration.setPreferred(isPreferred);
		
		synchronized (_registrationsLock)
		{
			Holder<DataChannelRegistration> registrationResult = new Holder<DataChannelRegistration>(null);
			// Assumes getKey() is derived from the fields set above, so the key reflects this
			// call's arguments.
			boolean registrationExists = HashMapExtensions.tryGetValue(_registrationsHash, registration.getKey(), registrationResult);
			DataChannelRegistration existingRegistration = registrationResult.getValue();
			if (registrationExists) 
			{
				Log.warnFormat("Overwriting existing data channel codec registration ({0}).", new String[] { registration.getKey() });
				// Removing from both lists keeps the key unique across them even when the
				// preferred flag changes between registrations.
				_registrationsList.remove(existingRegistration);
				_preferredRegistrationsList.remove(existingRegistration);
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
	
	/**
	 * Register a data codec that will be used to encode and decode data.
	 * @param encodingName The encoding name.
	 * @param clockRate The clock rate.
	 * @param createCodecCallback Creates a new codec instance.
	 */
	public static void registerCodec(String encodingName, int clockRate, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, clockRate, createCodecCallback, false);
	}
	
	/**
	 * Register a data codec that will be used to encode and decode data.
	 * @param encodingName The encoding name.
	 * @param clockRate The clock rate.
	 * @param createCodecCallback Creates a new codec instance.
	 * @param isPreferred Whether this codec is preferred.
	 */
	public static void registerCodec(String encodingName, int clockRate, EmptyFunction<DataChannelCodec> createCodecCallback, boolean isPreferred) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, clockRate, -1, createCodecCallback, isPreferred);
	}

	/**
	 * Looks up the frame's remote SSRC in the link's map, parses the local SSRC back to a long,
	 * and raises receive on the first channel with that SSRC. Continuing the example, a frame from
	 * 5678 maps to 1234 and reaches channel "chat". Frames with unmapped SSRCs are ignored.
	 */
	private void remoteDataCapture_OnFrame(DataChannelCaptureProvider captureProvider, DataChannelBuffer frame) throws Exception
	{
		RemoteDataChannelCaptureProvider remoteDataCaptureProvider = (RemoteDataChannelCaptureProvider)captureProvider;
		
		// map the remote SSRC to a local data channel and raise its receive event
        HashMap<String, String> dataChannelSsrcMap = LinkExtensions.getDataChannelSsrcMap(remoteDataCaptureProvider.getLink());
        if (dataChannelSsrcMap != null)
        {
            long synchronizationSource = frame.getSynchronizationSource();

            Holder<String> localSynchronizationSourceStrHolder = new Holder<String>(StringExtensions.empty);
            boolean localSynchronizationSourceFound = HashMapExtensions.tryGetValue(
        		dataChannelSsrcMap, 
        		LongExtensions.toString(synchronizationSource), 
        		localSynchronizationSourceStrHolder);
            String localSynchronizationSourceStr = localSynchronizationSourceStrHolder.getValue();

            if (localSynchronizationSourceFound)
            {
                long localSynchronizationSource = ParseAssistant.parseLongValue(localSynchronizationSourceStr);
                for (DataChannelInfo dataChannelInfo : this.getChannelInfos())
                {
                	if (dataChannelInfo.getSynchronizationSource() == localSynchronizationSource)
                	{
                		dataChannelInfo.raiseOnReceive(remoteDataCaptureProvider.getLink(), frame.getData());
                		// Stops at the first match, so if two channels share a local SSRC only the
                		// earlier one in the array receives data.
                		break;
                	}
                }
            }
        }
	}
	
	/**
	 * Scans ssrc attributes in SDP order and takes the first one whose label or mslabel value, or
	 * the first space-separated token of msid, equals the label. For example, msid "chat chat"
	 * yields "chat". An empty or absent label never matches. On failure it writes 0 and returns
	 * false.
	 */
	private boolean tryGetSynchronizationSourceForLabel(String label, SDPMediaDescription mediaDescription, LongHolder synchronizationSource)
	{
		for (SDPAttribute attribute : mediaDescription.getMediaAttributes())
		{
			SDPSsrcAttribute ssrcAttribute = Global.tryCast(attribute, SDPSsrcAttribute.class);
			if (ssrcAttribute != null)
			{
				String ssrcLabel = null;
				if (Global.equals(ssrcAttribute.getAttributeName(), "label") ||
					Global.equals(ssrcAttribute.getAttributeName(), "mslabel"))
				{
					ssrcLabel = ssrcAttribute.getAttributeValue();
				}
				else if (Global.equals(ssrcAttribute.getAttributeName(), "msid"))
				{
					ssrcLabel = StringExtensions.split(ssrcAttribute.getAttributeValue(), new char[] { ' ' })[0];
				}
				if (!StringExtensions.isNullOrEmpty(ssrcLabel) && Global.equals(ssrcLabel, label))
				{
					synchronizationSource.setValue(ssrcAttribute.getSynchronizationSource());
	                return true;
				}
			}
		}
		synchronizationSource.setValue(0L);
		return false;
	}
	
}
