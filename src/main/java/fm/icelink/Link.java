/*
 * Wraps a single ICE agent and turns this link's stream settings and server list into the agent's
 * configuration. initializeInternal runs first: it strips any query suffix from each server
 * address, resolves each host through DNS and, once every lookup has called back, calls the
 * completion action. createInternal (as initiator) or acceptInternal (as responder) then builds
 * the agent on first use from the resolved addresses and ICE media streams and subscribes to its
 * events. Agent events come back through the onAgent methods and go out through the BaseLink raise
 * methods and the per-stream handlers. The public getters read per-stream statistics and candidate
 * data from the live agent.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.Dns;
import fm.DoubleAction;
import fm.EmptyAction;
import fm.Global;
import fm.Holder;
import fm.IntegerHolder;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;

import java.util.ArrayList;

/**
 * Configuration comes from the BaseLink getters, and events are reported through its raise
 * methods; this class adds the agent, server resolution and event routing.
 */
public class Link
    extends BaseLink
{


    // Private Members

    private static String _streamKey = "fm.icelink.stream";

    /**
     * Stays null until createInternal or acceptInternal first runs; every later call reuses the
     * same agent. Several methods return an empty array, -1 or an immediate completion while it is
     * null.
     */
    private ICEAgent _agent;
    /**
     * Holds one slot per configured server address, filled by index from the DNS callbacks. A slot
     * stays null when its host could not be resolved.
     */
    private TransportAddress[] _resolvedServerAddresses;
    /**
     * Counts DNS lookups still outstanding; the callback that brings it to zero fires the
     * initialize completion.
     */
    private int _resolvesRemaining;
    /**
     * Guards both the outstanding-resolve counter and the writes into the resolved address slots.
     */
    private Object _resolvesRemainingLock;
    /**
     * Remote DTLS certificates reported by the agent, in arrival order; only read or written while
     * holding the lock below.
     */
    private ArrayList<byte[]> __remoteDtlsCertificates;
    private Object __remoteDtlsCertificatesLock;


    // Constructors

    public Link()
    {
        super();

        __remoteDtlsCertificates = new ArrayList<byte[]>();
        __remoteDtlsCertificatesLock = new Object();
        _agent = null;
        _resolvesRemaining = 0;
        _resolvesRemainingLock = new Object();
    }


    // Accessors

    public long[] getBytesReceivedRTCP()
    {
        // Before an agent exists no streams are known, so this and the other per-stream statistic
        // getters return an empty array instead of failing.
        if (_agent != null)
        {
            // One entry per agent media stream, in the agent's stream order, so index i of every
            // statistics array refers to the same stream.
            long[] values = new long[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getBytesReceivedRTCP();
                i++;
            }

            return values;
        }

        return new long[0];
    }

    public long[] getBytesReceivedRTP()
    {
        if (_agent != null)
        {
            long[] values = new long[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getBytesReceivedRTP();
                i++;
            }

            return values;
        }

        return new long[0];
    }

    public long[] getBytesSentRTCP()
    {
        if (_agent != null)
        {
            long[] values = new long[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getBytesSentRTCP();
                i++;
            }

            return values;
        }

        return new long[0];
    }

    public long[] getBytesSentRTP()
    {
        if (_agent != null)
        {
            long[] values = new long[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getBytesSentRTP();
                i++;
            }

            return values;
        }

        return new long[0];
    }

    private CandidateType getCandidateTypeFromSDP(String sdpCandidateType)
    {
        // Both server-reflexive and peer-reflexive SDP types map to Public, because each describes
        // an address seen from outside the local network.
        if (Global.equals(sdpCandidateType, SDPCandidateType.getServerReflexive()))
        {
            return CandidateType.Public;
        }
        else if (Global.equals(sdpCandidateType, SDPCandidateType.getPeerReflexive()))
        {
            return CandidateType.Public;
        }
        else if (Global.equals(sdpCandidateType, SDPCandidateType.getRelayed()))
        {
            // Relayed candidates are the only type that maps to Relay; getIsStreamRelayed depends
            // on this.
            return CandidateType.Relay;
        }
        else
        {
            // Any other SDP type, including an unrecognised or null value, falls back to Private.
            return CandidateType.Private;
        }
    }

    public int[] getInboundPacketsLostRTP()
    {
        if (_agent != null)
        {
            int[] values = new int[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getInboundPacketsLostRTP();
                i++;
            }

            return values;
        }

        return new int[0];
    }

    public boolean getIsRelayed()
        throws Exception
    {
        // A null array means the local and remote candidate lists had different lengths, so no
        // per-stream answer exists; in that case this returns false.
        boolean[] streams = getIsStreamRelayed();
        if (streams != null)
        {
            for (int i = 0; i < ArrayExtensions.getLength(streams); i++)
            {
                if (streams[i])
                {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean[] getIsStreamRelayed()
        throws Exception
    {
        CandidateType[] localCandidateTypes = getLocalCandidateTypes();
        CandidateType[] remoteCandidateTypes = getRemoteCandidateTypes();

        // Both lists hold one entry per component with an active pair, so their lengths normally
        // match. A mismatch means they cannot be paired by index, and null is returned.
        if (ArrayExtensions.getLength(localCandidateTypes) != ArrayExtensions.getLength(remoteCandidateTypes))
        {
            return null;
        }

        boolean[] streams = new boolean[ArrayExtensions.getLength(localCandidateTypes)];
        for (int i = 0; i < ArrayExtensions.getLength(streams); i++)
        {
            // A stream counts as relayed when either end of its selected pair is a relay
            // candidate; for example, local Private with remote Relay gives true.
            streams[i] = Global.equals(localCandidateTypes[i], CandidateType.Relay) || Global.equals(remoteCandidateTypes[i], CandidateType.Relay);
        }

        return streams;
    }

    public Candidate[] getLocalCandidates()
        throws Exception
    {
        ArrayList<Candidate> result = new ArrayList<Candidate>();

        // Walks every component of every stream. Components without an active pair are skipped, so
        // the result may be shorter than the component count and is empty before negotiation.
        if (_agent != null && _agent.getMediaStreams() != null)
        {
            for (ICEMediaStream mediaStream : _agent.getMediaStreams())
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    // Only the selected (active) pair is reported, not every gathered candidate.
                    if (component.getActiveCandidatePair() != null)
                    {
                        ICECandidate localCandidate = component.getActiveCandidatePair().getLocalCandidate();
                        if (localCandidate != null)
                        {
                            result.add(localCandidate.toCandidate());
                        }
                    }
                }
            }
        }

        return result.toArray(new Candidate[] {});
    }

    public CandidateType[] getLocalCandidateTypes()
        throws Exception
    {
        ArrayList<CandidateType> result = new ArrayList<CandidateType>();

        if (_agent != null && _agent.getMediaStreams() != null)
        {
            for (ICEMediaStream mediaStream : _agent.getMediaStreams())
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    if (component.getActiveCandidatePair() != null)
                    {
                        // Converts the ICE candidate to its SDP type string first and then maps
                        // that string to the coarser CandidateType.
                        result.add(getCandidateTypeFromSDP(SDPCandidateType.getCandidateTypeForCandidate(component.getActiveCandidatePair().getLocalCandidate())));
                    }
                }
            }
        }


        return result.toArray(new CandidateType[] {});
    }

    private StreamFormat getMatchingStreamFormat(Stream stream, ICEMediaFormat iceMediaFormat)
    {
        // Matches on RTP payload type only and returns the first format found. Null means the
        // stream declares no format with that payload type.
        for (StreamFormat streamFormat : stream.getFormats())
        {
            if (streamFormat.getPayloadType() == iceMediaFormat.getRtpPayloadType())
            {
                return streamFormat;
            }
        }

        return null;
    }

    private ICEMediaStream[] getMediaStreams()
        throws Exception
    {
        ArrayList<ICEMediaStream> mediaStreams = new ArrayList<ICEMediaStream>();
        // Dynamic payload numbering starts at 96 and carries across streams. Each call returns the
        // next free number through the holder, and that value becomes the start for the following
        // stream.
        int availablePayloadType = 96;
        int currentStreamIndex = 0;

        for (Stream stream : super.getStreams())
        {
            IntegerHolder nextAvailablePayloadTypeHolder = new IntegerHolder(0);
            // currentStreamIndex++ gives each stream its position, 0, 1, 2 and so on, in the base
            // link's stream order.
            ICEMediaStream iceMediaStream = Stream.toICEMediaStream(stream, availablePayloadType, nextAvailablePayloadTypeHolder, _resolvedServerAddresses, currentStreamIndex++);
            availablePayloadType = nextAvailablePayloadTypeHolder.getValue();

            // SCTP streams take their port range from the SCTP settings and every other protocol
            // takes the RTP settings.
            if (Global.equals(iceMediaStream.getProtocol(), StreamProtocol.Sctp))
            {
                iceMediaStream._portMin = super.getSctpPortMin();
                iceMediaStream._portMax = super.getSctpPortMax();
            }
            else
            {
                iceMediaStream._portMin = super.getRtpPortMin();
                iceMediaStream._portMax = super.getRtpPortMax();
            }
            // The queue limit and keep-alive setting are copied from the configured Stream onto
            // the ICE stream, because the agent works only with ICE streams.
            iceMediaStream._maxQueuedPackets = stream.getMaxQueuedPackets();
            iceMediaStream.setDisableKeepAliveThread(stream.getDisableKeepAliveThread());

            mediaStreams.add(iceMediaStream);
            // Links the ICE stream back to the Stream it was built from so that incoming events
            // can reach that Stream's own handlers through getStream.
            setStream(iceMediaStream, stream);
        }

        return mediaStreams.toArray(new ICEMediaStream[] {});
    }

    public int[] getOutboundPacketsLostRTP()
    {
        if (_agent != null)
        {
            int[] values = new int[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getOutboundPacketsLostRTP();
                i++;
            }

            return values;
        }

        return new int[0];
    }

    public long[] getPacketsReceivedRTCP()
    {
        if (_agent != null)
        {
            long[] values = new long[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getPacketsReceivedRTCP();
                i++;
            }

            return values;
        }

        return new long[0];
    }

    public long[] getPacketsReceivedRTP()
    {
        if (_agent != null)
        {
            long[] values = new long[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getPacketsReceivedRTP();
                i++;
            }

            return values;
        }

        return new long[0];
    }

    public long[] getPacketsSentRTCP()
    {
        if (_agent != null)
        {
            long[] values = new long[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getPacketsSentRTCP();
                i++;
            }

            return values;
        }

        return new long[0];
    }

    public long[] getPacketsSentRTP()
    {
        if (_agent != null)
        {
            long[] values = new long[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getPacketsSentRTP();
                i++;
            }

            return values;
        }

        return new long[0];
    }

    public Candidate[] getRemoteCandidates()
        throws Exception
    {
        ArrayList<Candidate> result = new ArrayList<Candidate>();

        if (_agent != null && _agent.getMediaStreams() != null)
        {
            for (ICEMediaStream mediaStream : _agent.getMediaStreams())
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    if (component.getActiveCandidatePair() != null)
                    {
                        ICECandidate remoteCandidate = component.getActiveCandidatePair().getRemoteCandidate();
                        if (remoteCandidate != null)
                        {
                            result.add(remoteCandidate.toCandidate());
                        }
                    }
                }
            }
        }

        return result.toArray(new Candidate[] {});
    }

    public CandidateType[] getRemoteCandidateTypes()
        throws Exception
    {
        ArrayList<CandidateType> result = new ArrayList<CandidateType>();

        if (_agent != null && _agent.getMediaStreams() != null)
        {
            for (ICEMediaStream mediaStream : _agent.getMediaStreams())
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    if (component.getActiveCandidatePair() != null)
                    {
                        result.add(getCandidateTypeFromSDP(SDPCandidateType.getCandidateTypeForCandidate(component.getActiveCandidatePair().getRemoteCandidate())));
                    }
                }
            }
        }

        return result.toArray(new CandidateType[] {});
    }

    public byte[] getRemoteDtlsCertificate()
    {
        // Returns the first certificate received, or null when none has arrived yet.
        byte[][] certificates = getRemoteDtlsCertificates();

        if (certificates == null || ArrayExtensions.getLength(certificates) == 0)
        {
            return null;
        }

        return certificates[0];
    }

    public byte[][] getRemoteDtlsCertificates()
    {
        synchronized (__remoteDtlsCertificatesLock)
        {
            // Returns a new array built under the lock, so callers iterate a snapshot while the
            // agent may still be appending.
            return __remoteDtlsCertificates.toArray(new byte[][] {});
        }
    }

    public double[] getRoundTripTime()
    {
        if (_agent != null)
        {
            double[] values = new double[(_agent.getMediaStreams()).length];
            int i = 0;

            for (ICEMediaStream stream : _agent.getMediaStreams())
            {
                values[i] = stream.getRoundTripTime();
                i++;
            }

            return values;
        }

        return new double[0];
    }

    private Stream getStream(ICEMediaStream mediaStream)
    {
        // Reads back the Stream that setStream stored under _streamKey.
        return Global.tryCast(mediaStream.getDynamicValue(_streamKey), Stream.class);
    }

    private void setStream(ICEMediaStream mediaStream, Stream stream)
    {
        // The dynamic-value slot on the ICE stream is the only place this Stream association is
        // kept.
        mediaStream.setDynamicValue(_streamKey, stream);
    }


    // Methods

    private void attachEvents()
        throws Exception
    {
        // Removes a handler and then adds one for each of the ten agent events: init, up,
        // candidate, local addresses, RTP, RTCP and SCTP receive, RTCP send, down and remote
        // certificate. Each handler forwards to the matching onAgent method on this link.
        _agent.removeOnInit(
            new SingleAction<ICEAgentInitArgs>()
            {
                public void invoke(final ICEAgentInitArgs args)
                {
                    try
                    {
                        Link.this.onAgentInit(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnUp(
            new SingleAction<ICEAgentUpArgs>()
            {
                public void invoke(final ICEAgentUpArgs args)
                {
                    try
                    {
                        Link.this.onAgentUp(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnCandidate(
            new SingleAction<ICEAgentCandidateArgs>()
            {
                public void invoke(final ICEAgentCandidateArgs args)
                {
                    try
                    {
                        Link.this.onAgentCandidate(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnLocalAddresses(
            new SingleAction<ICEAgentLocalAddressesArgs>()
            {
                public void invoke(final ICEAgentLocalAddressesArgs args)
                {
                    try
                    {
                        Link.this.onAgentLocalAddresses(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnReceiveRTP(
            new SingleAction<ICEAgentReceiveRTPArgs>()
            {
                public void invoke(final ICEAgentReceiveRTPArgs args)
                {
                    try
                    {
                        Link.this.onAgentReceiveRTP(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnReceiveRTCP(
            new SingleAction<ICEAgentReceiveRTCPArgs>()
            {
                public void invoke(final ICEAgentReceiveRTCPArgs args)
                {
                    try
                    {
                        Link.this.onAgentReceiveRTCP(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnReceiveSCTP(
            new SingleAction<ICEAgentReceiveSCTPArgs>()
            {
                public void invoke(final ICEAgentReceiveSCTPArgs args)
                {
                    try
                    {
                        Link.this.onAgentReceiveSCTP(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnSendRTCP(
            new SingleAction<ICEAgentSendRTCPArgs>()
            {
                public void invoke(final ICEAgentSendRTCPArgs args)
                {
                    try
                    {
                        Link.this.onAgentSendRTCP(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnDown(
            new SingleAction<ICEAgentDownArgs>()
            {
                public void invoke(final ICEAgentDownArgs args)
                {
                    try
                    {
                        Link.this.onAgentDown(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.removeOnRemoteCertificate(
            new SingleAction<byte[]>()
            {
                public void invoke(final byte[] certificate)
                {
                    try
                    {
                        Link.this.onAgentRemoteCertificate(certificate);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        // From here on, each agent event is subscribed to the onAgent method of the same name.
        _agent.addOnInit(
            new SingleAction<ICEAgentInitArgs>()
            {
                public void invoke(final ICEAgentInitArgs args)
                {
                    try
                    {
                        Link.this.onAgentInit(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnUp(
            new SingleAction<ICEAgentUpArgs>()
            {
                public void invoke(final ICEAgentUpArgs args)
                {
                    try
                    {
                        Link.this.onAgentUp(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnCandidate(
            new SingleAction<ICEAgentCandidateArgs>()
            {
                public void invoke(final ICEAgentCandidateArgs args)
                {
                    try
                    {
                        Link.this.onAgentCandidate(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnLocalAddresses(
            new SingleAction<ICEAgentLocalAddressesArgs>()
            {
                public void invoke(final ICEAgentLocalAddressesArgs args)
                {
                    try
                    {
                        Link.this.onAgentLocalAddresses(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnReceiveRTP(
            new SingleAction<ICEAgentReceiveRTPArgs>()
            {
                public void invoke(final ICEAgentReceiveRTPArgs args)
                {
                    try
                    {
                        Link.this.onAgentReceiveRTP(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnReceiveRTCP(
            new SingleAction<ICEAgentReceiveRTCPArgs>()
            {
                public void invoke(final ICEAgentReceiveRTCPArgs args)
                {
                    try
                    {
                        Link.this.onAgentReceiveRTCP(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnReceiveSCTP(
            new SingleAction<ICEAgentReceiveSCTPArgs>()
            {
                public void invoke(final ICEAgentReceiveSCTPArgs args)
                {
                    try
                    {
                        Link.this.onAgentReceiveSCTP(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnSendRTCP(
            new SingleAction<ICEAgentSendRTCPArgs>()
            {
                public void invoke(final ICEAgentSendRTCPArgs args)
                {
                    try
                    {
                        Link.this.onAgentSendRTCP(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnDown(
            new SingleAction<ICEAgentDownArgs>()
            {
                public void invoke(final ICEAgentDownArgs args)
                {
                    try
                    {
                        Link.this.onAgentDown(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );

        _agent.addOnRemoteCertificate(
            new SingleAction<byte[]>()
            {
                public void invoke(final byte[] certificate)
                {
                    try
                    {
                        Link.this.onAgentRemoteCertificate(certificate);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );
    }

    private ICEAgent createAgent(boolean initiator, ICEAgentRole agentRole)
        throws Exception
    {

        // Builds the agent from the resolved server addresses and a freshly built set of ICE media
        // streams, plus relay, DTLS, ICE credential, candidate-suppression and timing settings
        // from the base link. The early-candidates flag is true only when the candidate mode is
        // Early.
        return new ICEAgent(
            initiator,
            agentRole,
            _resolvedServerAddresses,
            getMediaStreams(),
            super.getRelayUsernames(),
            super.getRelayRealms(),
            super.getRelayPasswords(),
            super.getDtlsCertificate(),
            super.getDtlsCipherSuites(),
            super.getDtlsServerMinVersion(),
            super.getDtlsServerMaxVersion(),
            super.getDtlsClientVersion(),
            super.getPublicIPAddresses(),
            super.getPrivateIPAddresses(),
            super.getIceUsernameFragment(),
            super.getIcePassword(),
            super.getCname(),
            Global.equals(super.getCandidateMode(), CandidateMode.Early),
            super.getEarlyCandidatesTimeout(),
            super.getVirtualAdapters(),
            super.getSuppressPrivateCandidates(),
            super.getSuppressPublicCandidates(),
            super.getSuppressRelayCandidates(),
            super.getDisableAutomaticReports(),
            super.getKeepAliveInterval(),
            super.getDeadStreamTimeout()
        );
    }

    private void dnsResolveCallback(String[] ipAddresses, Object state)
    {
        // The state object is the LinkInitializeState created for this server in
        // initializeInternal, and it carries the host, port, slot index and completion action.
        LinkInitializeState linkInitializeState = (LinkInitializeState)state;

        // When DNS returns nothing, a host that is already an IP literal is used as-is. Otherwise
        // an error is logged and this server's slot is left null.
        if (ipAddresses == null || ArrayExtensions.getLength(ipAddresses) == 0)
        {
            if (TransportAddress.isIPAddress(linkInitializeState.getHost()))
            {
                ipAddresses = new String[] { linkInitializeState.getHost() };
            }
            else
            {
                Log.errorFormat("Server address '{0}' could not be resolved.", new String[] { linkInitializeState.getHost() });
            }
        }
        // A slot is written only when at least one address is available.
        if (ipAddresses != null)
        {
            for (String ipAddress : ipAddresses)
            {
                // Each resolved IP is paired with the port parsed from the original server
                // address.
                TransportAddress transportAddress = new TransportAddress(ipAddress, linkInitializeState.getPort());

                // Logs only when resolution changed something; an IP literal whose address string
                // equals the host is not logged.
                if (!Global.equals(linkInitializeState.getHost(), transportAddress.toString()))
                {
                    Log.infoFormat("Server address '{0}' resolved to {1}.", new String[] { linkInitializeState.getHost(), transportAddress.toString() });
                }

                synchronized (_resolvesRemainingLock)
                {
                    // Every address in the list is written to the same slot for this server, so
                    // after the loop the slot holds the last one.
                    _resolvedServerAddresses[linkInitializeState.getIndex()] = transportAddress;
                }
            }
        }

        synchronized (_resolvesRemainingLock)
        {
            // Each server's callback decrements the counter exactly once, whether or not
            // resolution succeeded. With three servers the counts go 3 to 2 to 1 to 0, and only
            // the third callback continues past this point.
            _resolvesRemaining--;

            if (_resolvesRemaining > 0)
            {
                return;
            }
        }

        // Completion runs outside the lock, and only from the callback that brought the counter to
        // zero.
        if (linkInitializeState.getComplete() != null)
        {
            linkInitializeState.getComplete().invoke(this);
        }
    }

    private void doRaiseReceiveRTCP(RTCPPacket[] packets, ICEMediaStream iceMediaStream, int streamIndex, int mediaIndex)
        throws Exception
    {
        // Rebuilds a Stream view from the ICE stream for the link-level event.
        Stream stream = Stream.fromICEMediaStream(iceMediaStream);
        Stream negotiatedStream = null;
        // negotiatedStream stays null when negotiation has not finished or mediaIndex falls
        // outside the negotiated list, for example mediaIndex 2 with only two negotiated streams.
        if (super.getNegotiatedStreams() != null && mediaIndex < ArrayExtensions.getLength((super.getNegotiatedStreams())))
        {
            negotiatedStream = (super.getNegotiatedStreams())[mediaIndex];
        }

        // The Stream's own handler is raised first, and then the link-level event with the same
        // indexes.
        getStream(iceMediaStream).doRaiseReceiveRTCP(this, packets, streamIndex, mediaIndex, negotiatedStream);
        super.raiseReceiveRTCP(packets, stream, streamIndex, mediaIndex, negotiatedStream);
    }

    private void doRaiseReceiveRTP(RTPPacket packet, ICEMediaStream iceMediaStream, ICEMediaFormat iceMediaFormat, int streamIndex, int mediaIndex)
        throws Exception
    {
        Stream stream = Stream.fromICEMediaStream(iceMediaStream);
        // The StreamFormat is looked up by the packet's RTP payload type and may be null when the
        // stream has no matching format.
        StreamFormat streamFormat = getMatchingStreamFormat(stream, iceMediaFormat);
        Stream negotiatedStream = null;
        if (super.getNegotiatedStreams() != null && mediaIndex < ArrayExtensions.getLength((super.getNegotiatedStreams())))
        {
            negotiatedStream = (super.getNegotiatedStreams())[mediaIndex];
        }

        getStream(iceMediaStream).doRaiseReceiveRTP(this, packet, streamIndex, mediaIndex, negotiatedStream, streamFormat);
        super.raiseReceiveRTP(packet, stream, streamIndex, mediaIndex, negotiatedStream, streamFormat);
    }

    private void doRaiseReceiveSCTP(SCTPMessage message, int channelIndex, ICEMediaStream iceMediaStream, int streamIndex, int mediaIndex)
        throws Exception
    {
        Stream stream = Stream.fromICEMediaStream(iceMediaStream);
        Stream negotiatedStream = null;
        if (super.getNegotiatedStreams() != null && mediaIndex < ArrayExtensions.getLength((super.getNegotiatedStreams())))
        {
            negotiatedStream = (super.getNegotiatedStreams())[mediaIndex];
        }

        // As with RTP and RTCP, the per-stream SCTP handler runs before the link-level event.
        getStream(iceMediaStream).doRaiseReceiveSCTP(this, message, channelIndex, streamIndex, mediaIndex, negotiatedStream);
        super.raiseReceiveSCTP(message, channelIndex, stream, streamIndex, mediaIndex, negotiatedStream);
    }

    private void doRaiseSendRTCP(RTCPPacket[] packets, ICEMediaStream iceMediaStream, int streamIndex, int mediaIndex)
        throws Exception
    {
        Stream stream = Stream.fromICEMediaStream(iceMediaStream);
        Stream negotiatedStream = null;
        if (super.getNegotiatedStreams() != null && mediaIndex < ArrayExtensions.getLength((super.getNegotiatedStreams())))
        {
            negotiatedStream = (super.getNegotiatedStreams())[mediaIndex];
        }

        // Outgoing RTCP is reported only at the link level; no per-stream handler is raised.
        super.raiseSendRTCP(packets, stream, streamIndex, mediaIndex, negotiatedStream);
    }

    @SuppressWarnings("unchecked")
    void acceptInternal(AcceptArgs args, EmptyAction success, final SingleAction<Exception> failure)
        throws Exception
    {
        // The agent is created once. A second accept, or an accept after create, reuses the
        // existing agent and its role.
        if (_agent == null)
        {
            ICEAgentRole agentRole = ICEAgentRole.Controlled;
            // The answering side is normally Controlled, but an offer whose SDP contains
            // a=ice-lite makes it Controlling.
            if (StringExtensions.indexOf(args.getOfferAnswer().getSdpMessage(), "a=ice-lite") > -1)
            {
                agentRole = ICEAgentRole.Controlling;
            }

            // false marks this side as the non-initiator, which onAcceptInternalFailure uses to
            // pick its message.
            _agent = createAgent(false, agentRole);

            // Events are attached right after the agent is created, before accept starts, so the
            // handlers are in place before the agent raises any events.
            attachEvents();
        }

        // The caller's success and failure actions travel on the args as dynamic values under
        // "success" and "failure"; onAcceptInternalSuccess and onAcceptInternalFailure read them
        // back from there.
        final Link self = this;
        ICEAcceptArgs iceAcceptArgs = new ICEAcceptArgs(args.getOfferAnswer());
        iceAcceptArgs.setOnFailure(
            new SingleAction<ICEAcceptFailureArgs>()
            {
                public void invoke(final ICEAcceptFailureArgs iceAcceptFailureArgs)
                {
                    try
                    {
                        self.onAcceptInternalFailure(iceAcceptFailureArgs);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );
        iceAcceptArgs.setOnSuccess(
            new SingleAction<ICEAcceptSuccessArgs>()
            {
                public void invoke(final ICEAcceptSuccessArgs iceAcceptSuccessArgs)
                {
                    try
                    {
                        self.onAcceptInternalSuccess(iceAcceptSuccessArgs);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );
        iceAcceptArgs.setDynamicValue("success", success);
        iceAcceptArgs.setDynamicValue("failure", failure);
        // The result arrives asynchronously through the success or failure handler set above.
        _agent.accept(iceAcceptArgs);
    }

    @SuppressWarnings("unchecked")
    void addRemoteCandidateInternal(Candidate remoteCandidate)
        throws Exception
    {

        // Requires an agent, which createInternal or acceptInternal creates.
        _agent.addRemoteCandidate(remoteCandidate);
    }

    @SuppressWarnings("unchecked")
    void closeInternal(CloseArgs args, final SingleAction<Exception> complete)
        throws Exception
    {
        // With no agent there is nothing to disconnect, so completion is reported at once with a
        // null exception.
        if (_agent == null)
        {
            complete.invoke(null);
            return;
        }

        final Link self = this;
        ICEDisconnectArgs iceDisconnectArgs = new ICEDisconnectArgs(args.getReason());
        iceDisconnectArgs.setOnComplete(
            new SingleAction<ICEDisconnectCompleteArgs>()
            {
                public void invoke(final ICEDisconnectCompleteArgs iceDisconnectCompleteArgs)
                {
                    try
                    {
                        self.onDisconnectComplete(iceDisconnectCompleteArgs);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );
        // onDisconnectComplete reads this action back from the args and calls it with the
        // disconnect result.
        iceDisconnectArgs.setDynamicValue("complete", complete);
        _agent.disconnect(iceDisconnectArgs);
    }

    @SuppressWarnings("unchecked")
    void createInternal(CreateArgs args, final SingleAction<OfferAnswer> success, final SingleAction<Exception> failure)
        throws Exception
    {
        if (_agent == null)
        {
            // The creating side is always the initiator and always takes the Controlling role.
            _agent = createAgent(true, ICEAgentRole.Controlling);

            attachEvents();
        }

        final Link self = this;
        ICECreateArgs iceCreateArgs = new ICECreateArgs();
        iceCreateArgs.setOnFailure(
            new SingleAction<ICECreateFailureArgs>()
            {
                public void invoke(final ICECreateFailureArgs iceCreateFailureArgs)
                {
                    try
                    {
                        self.onCreateInternalFailure(iceCreateFailureArgs);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );
        iceCreateArgs.setOnSuccess(
            new SingleAction<ICECreateSuccessArgs>()
            {
                public void invoke(final ICECreateSuccessArgs iceCreateSuccessArgs)
                {
                    try
                    {
                        self.onCreateInternalSuccess(iceCreateSuccessArgs);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );
        // The caller's actions ride on the args under the same "success" and "failure" keys used
        // by accept.
        iceCreateArgs.setDynamicValue("success", success);
        iceCreateArgs.setDynamicValue("failure", failure);
        _agent.create(iceCreateArgs);
    }

    public void keepAlive()
        throws Exception
    {

        // Requires an agent, which createInternal or acceptInternal creates.
        _agent.keepAlive();
    }

    @SuppressWarnings("unchecked")
    private void onAcceptInternalFailure(ICEAcceptFailureArgs args)
        throws Exception
    {
        String failureReason;
        // An initiator accepts an answer and a non-initiator accepts an offer, so the message
        // names the SDP that was rejected.
        if (_agent.getInitiator())
        {
            failureReason = "Could not accept answer.";
        }
        else
        {
            failureReason = "Could not accept offer.";
        }

        // The agent is disconnected before the caller hears of the failure.
        _agent.disconnect(new ICEDisconnectArgs(failureReason));

        // Both actions are removed from the args, so after this the args no longer reference
        // either of the caller's actions.
        SingleAction<Exception> failure = (SingleAction<Exception>)args.getDynamicValue("failure");
        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        // The message joins the reason and the inner message with a space, for example "Could not
        // accept offer. " followed by the cause's text, and the original exception is kept as the
        // cause.
        failure.invoke(new Exception(StringExtensions.format("{0} {1}", failureReason, args.getException().getMessage()), args.getException()));
    }

    @SuppressWarnings("unchecked")
    private void onAcceptInternalSuccess(ICEAcceptSuccessArgs args)
    {
        // The failure action is removed along with the success action, so the args drop both.
        EmptyAction success = (EmptyAction)args.getDynamicValue("success");
        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        success.invoke();
    }

    private void onAgentCandidate(ICEAgentCandidateArgs args)
        throws Exception
    {

        // Candidates gathered by the agent go straight to the base link's candidate event.
        super.raiseCandidate(args.getCandidate());
    }

    private void onAgentDown(ICEAgentDownArgs args)
        throws Exception
    {
        // The reason given by the agent is added in parentheses when present; a reason of
        // "timeout" gives "Link closed. (timeout)". A null or empty reason leaves just "Link
        // closed.".
        String reason = "Link closed.";
        if (!StringExtensions.isNullOrEmpty(args.getReason()))
        {
            reason = StringExtensions.concat(reason, " (", args.getReason(), ")");
        }

        // The raw reason is passed as well as the built exception, and the dead-stream and
        // relay-failure flags come from the agent. The remaining boolean arguments are passed as
        // false.
        super.raiseDown(new Exception(reason), args.getReason(), false, false, args.getDeadStreamDetected(), args.getRelayFailureDetected(), false);
    }

    private void onAgentInit(ICEAgentInitArgs args)
        throws Exception
    {

        // Reports whether this side is the initiator to the base link's init event.
        super.raiseInit(args.getInitiator());
    }

    private void onAgentLocalAddresses(ICEAgentLocalAddressesArgs args)
        throws Exception
    {
        // Copies the agent's addresses so they can be matched back after the base link's handlers
        // have had their say.
        ArrayList<ICELocalAddress> iceLocalAddresses = new ArrayList<ICELocalAddress>();
        ArrayListExtensions.<ICELocalAddress>addRange(iceLocalAddresses, args.getLocalAddresses());
        String[] ipAddresses = new String[ArrayListExtensions.getCount(iceLocalAddresses)];
        for (int i = 0; i < ArrayExtensions.getLength(ipAddresses); i++)
        {
            ipAddresses[i] = ((ICELocalAddress)ArrayListExtensions.getItem(iceLocalAddresses).get(i)).getIPAddress();
        }

        // The base link may return a different list of IP strings, and the order and contents of
        // that list decide which local addresses the agent uses.
        ipAddresses = super.raiseLocalAddresses(ipAddresses);

        // Each returned IP is mapped back to the ICELocalAddress with the same IP. An IP with no
        // match leaves a null entry, and when several addresses share an IP the last match wins.
        ICELocalAddress[] localAddresses = new ICELocalAddress[ArrayExtensions.getLength(ipAddresses)];
        for (int i = 0; i < ArrayExtensions.getLength(ipAddresses); i++)
        {
            for (ICELocalAddress iceLocalAddress : iceLocalAddresses)
            {
                if (Global.equals(ipAddresses[i], iceLocalAddress.getIPAddress()))
                {
                    localAddresses[i] = iceLocalAddress;
                }
            }
        }
        // Writing the filtered list back onto the args is how the result reaches the agent.
        args.setLocalAddresses(localAddresses);
    }

    private void onAgentReceiveRTCP(ICEAgentReceiveRTCPArgs args)
        throws Exception
    {

        // Unpacks the event arguments and routes them through doRaiseReceiveRTCP.
        doRaiseReceiveRTCP(args.getPackets(), args.getMediaStream(), args.getStreamIndex(), args.getMediaIndex());
    }

    private void onAgentReceiveRTP(ICEAgentReceiveRTPArgs args)
        throws Exception
    {

        doRaiseReceiveRTP(args.getPacket(), args.getMediaStream(), args.getMediaFormat(), args.getStreamIndex(), args.getMediaIndex());
    }

    private void onAgentReceiveSCTP(ICEAgentReceiveSCTPArgs args)
        throws Exception
    {

        doRaiseReceiveSCTP(args.getMessage(), args.getChannelIndex(), args.getMediaStream(), args.getStreamIndex(), args.getMediaIndex());
    }

    private void onAgentRemoteCertificate(byte[] certificate)
    {
        synchronized (__remoteDtlsCertificatesLock)
        {
            // Certificates are appended and never removed here, so each certificate reported by
            // the agent stays in the list.
            __remoteDtlsCertificates.add(certificate);
        }
    }

    private void onAgentSendRTCP(ICEAgentSendRTCPArgs args)
        throws Exception
    {

        doRaiseSendRTCP(args.getPackets(), args.getMediaStream(), args.getStreamIndex(), args.getMediaIndex());
    }

    private void onAgentUp(ICEAgentUpArgs args)
        throws Exception
    {
        ArrayList<Stream> streams = new ArrayList<Stream>();
        // Disabled streams are left out, so the negotiated list holds only active streams, in the
        // agent's order.
        for (int i = 0; i < ArrayExtensions.getLength(args.getMediaStreams()); i++)
        {
            ICEMediaStream mediaStream = args.getMediaStreams()[i];
            if (!mediaStream.getDisabled())
            {
                streams.add(Stream.fromICEMediaStream(mediaStream));
            }
        }
        // The negotiated streams are set before raiseUp, so handlers of the up event and later
        // receive events can look them up by media index.
        __negotiatedStreams = streams.toArray(new Stream[] {});

        super.raiseUp();
    }

    @SuppressWarnings("unchecked")
    private void onCreateInternalFailure(ICECreateFailureArgs args)
        throws Exception
    {
        String failureReason;
        // An initiator creates an offer and a non-initiator creates an answer, which sets the
        // wording of the message.
        if (_agent.getInitiator())
        {
            failureReason = "Could not create offer.";
        }
        else
        {
            failureReason = "Could not create answer.";
        }

        // As with accept failures, the agent is disconnected before the caller's failure action
        // runs.
        _agent.disconnect(new ICEDisconnectArgs(failureReason));

        SingleAction<Exception> failure = (SingleAction<Exception>)args.getDynamicValue("failure");
        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        // The message is built the same way as in onAcceptInternalFailure: reason, a space, then
        // the inner message, with the original exception as the cause.
        failure.invoke(new Exception(StringExtensions.format("{0} {1}", failureReason, args.getException().getMessage()), args.getException()));
    }

    @SuppressWarnings("unchecked")
    private void onCreateInternalSuccess(ICECreateSuccessArgs args)
    {
        // The success action receives the offer or answer that the agent produced.
        SingleAction<OfferAnswer> success = (SingleAction<OfferAnswer>)args.getDynamicValue("success");
        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        success.invoke(args.getOfferAnswer());
    }

    @SuppressWarnings("unchecked")
    private void onDisconnectComplete(ICEDisconnectCompleteArgs args)
    {
        // The exception passed on may be null, which is how a disconnect with no error is
        // reported.
        SingleAction<Exception> complete = (SingleAction<Exception>)args.getDynamicValue("complete");
        args.unsetDynamicValue("complete");

        complete.invoke(args.getException());
    }

    int sendRTCPInternal(RTCPPacket[] packets, int streamIndex)
        throws Exception
    {
        // -1 is returned when no agent exists yet; otherwise the agent's own return value is
        // passed through.
        if (_agent == null)
        {
            return -1;
        }

        return _agent.sendRTCP(packets, streamIndex);
    }

    int sendRTPInternal(RTPPacket packet, int track, int streamIndex)
        throws Exception
    {
        if (_agent == null)
        {
            return -1;
        }

        // track is narrowed to a byte, so values above 127 wrap; for example 200 becomes -56.
        return _agent.sendRTP(packet, (byte)track, streamIndex);
    }

    void sendSCTPInternal(SendSCTPArgs args, int streamId)
        throws Exception
    {

        // Requires an agent, which createInternal or acceptInternal creates.
        _agent.sendSCTP(args, streamId);
    }

    @SuppressWarnings("unchecked")
    void initializeInternal(final SingleAction<Link> complete)
    {
        Log.info("Link initializing with LAN/WAN support.");

        // The loop below writes the trimmed values back into this array in place.
        String[] serverAddresses = super.getServerAddresses();
        if (serverAddresses != null)
        {
            for (int i = 0; i < ArrayExtensions.getLength(serverAddresses); i++)
            {
                String serverAddress = serverAddresses[i];
                // Everything from the first '?' onward is dropped; for example "a:1?b" becomes
                // "a:1".
                int transportIndex = StringExtensions.indexOf(serverAddress, "?");
                if (transportIndex > -1)
                {
                    serverAddresses[i] = StringExtensions.substring(serverAddress, 0, transportIndex);
                }
            }
        }

        if (serverAddresses != null && ArrayExtensions.getLength(serverAddresses) != 0)
        {
            // resolve server addresses
            _resolvesRemaining = ArrayExtensions.getLength(serverAddresses);
            // One slot per configured server, filled by index from the DNS callbacks.
            _resolvedServerAddresses = new TransportAddress[ArrayExtensions.getLength(serverAddresses)];

            // The counter is set to the full count before any lookup starts, so a callback that
            // runs early cannot bring it to zero while other lookups are still pending.
            for (int i = 0; i < ArrayExtensions.getLength(serverAddresses); i++)
            {
                final String serverAddress = serverAddresses[i];

                Holder<String> hostHolder = new Holder<String>(null);
                IntegerHolder portHolder = new IntegerHolder(0);

                // An address that cannot be parsed is still sent for resolution with a null host
                // and port 0, so it still decrements the counter and completion still fires.
                boolean parsed = BaseConference.parseAddress(serverAddress, hostHolder, portHolder);
                String host = hostHolder.getValue();
                int port = portHolder.getValue();
                if (!parsed)
                {
                    Log.errorFormat("Could not parse server address '{0}'.", new String[] { serverAddress });
                    host = null;
                    port = 0;
                }

                // Carries everything the callback needs to fill this server's slot and to fire
                // completion.
                LinkInitializeState initializeState = new LinkInitializeState();
                initializeState.setComplete(complete);
                initializeState.setHost(host);
                initializeState.setPort(port);
                initializeState.setIndex(i);

                final Link self = this;
                // The state object comes back as the callback's second argument.
                Dns.resolve(host,
                    new DoubleAction<String[], Object>()
                    {
                        public void invoke(final String[] addresses, final Object state)
                        {
                            try
                            {
                                self.dnsResolveCallback(addresses, state);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    },
                    initializeState);
            }
        }
        else
        {
            // With no server addresses there is nothing to resolve, so the agent gets an empty
            // address array and completion runs immediately on this thread.
            _resolvesRemaining = 0;
            _resolvedServerAddresses = new TransportAddress[0];

            if (complete != null)
            {
                complete.invoke(this);
            }
        }
    }

}
