package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Encoding;
import fm.Global;
import fm.HashMapExtensions;
import fm.IntegerExtensions;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveSCTPArgs;
import fm.icelink.SCTPMessage;
import fm.icelink.SendSCTPArgs;
import fm.icelink.Stream;

import java.util.ArrayList;
import java.util.HashMap;

class ReliableDataManager
{
    /* This is the object where the state of all of the channels is stored. */
    private HashMap<String, InternalReliableDataChannel> _channelsByGuidMap;
    private HashMap<String, InternalReliableDataChannel> _channelBySCTPIDMap;

    private boolean _isDTLSServer;
    private int _streamIndex;
    private Stream _stream;
    private Link _link;
    private SingleAction<LinkReceiveSCTPArgs> _receiveSCTPHandler;

    private void onLinkReceiveSCTP(LinkReceiveSCTPArgs args) throws Exception
    {
        try
        {
            if (args.getStreamIndex() == _streamIndex)
            {
                receiveMessage(args);
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not capture remote reliable data frame.", ex);
        }
    }

    public void openChannel(InternalReliableDataChannel activeChannel) throws Exception
    {
        Log.debugFormat("IceLink WebRTC: requesting to open channel {0}", IntegerExtensions.toString(activeChannel.getSCTPChannelIndex()));
        activeChannel.setState(ReliableChannelState.Requested);
        // this assumes that we are opening the channel over sctp
        byte regularChannelType = ReliableChannelType.getDataChannelReliable(); // normal channel, not dealing with timing

        byte attemptedChannelType = regularChannelType;
        if (activeChannel.getChannelInfo().getUnordered())
            attemptedChannelType = ReliableChannelType.getDataChannelReliableUnordered();
        WebRTCDCEPDataChannelOpen open = new WebRTCDCEPDataChannelOpen(attemptedChannelType, activeChannel.getChannelInfo().getLabel(), activeChannel.getChannelInfo().getSubprotocol());
        // 50 is the DCEP payload type
        sendSCTP(open.getBytes(), activeChannel.getSCTPChannelIndex(), false, 50L);

        // send the data which was previously queued. While the channel is still requested, data is sent ordered.
        for (ReliableMessage reliableMessage : activeChannel.getOutgoingBuffer())
        {
            sendSCTP(reliableMessage.getPayload(), activeChannel.getSCTPChannelIndex(), false, reliableMessage.getPPI());
        }
        activeChannel.setOutgoingBuffer(new ArrayList<ReliableMessage>());
    }

    public void processChannelOpenAck(WebRTCDCEPDataChannelAck ack, int sctpChannelIdx) throws Exception
    {

        InternalReliableDataChannel c = _channelBySCTPIDMap.get(IntegerExtensions.toString(sctpChannelIdx));
        if (!Global.equals(c.getState(), ReliableChannelState.Requested))
        {
            throw new Exception(StringExtensions.format("Received channel open acknowledgement on channel {0}, but this channel is not in the channel requested state.", IntegerExtensions.toString(sctpChannelIdx)));
        }
        else
        {
            c.setState(ReliableChannelState.Open);
        }
    }

    public void receiveMessage(LinkReceiveSCTPArgs args) throws Exception
    {
        try
        {
            // first, check to ensure that the channel is properly assigned.
            if (!_channelBySCTPIDMap.containsKey(IntegerExtensions.toString(args.getChannelIndex())))
            {
                // we have no channel on this channel ID. *ANY* data packets on channel ID which has not been negotiated are dropped.
                Log.debugFormat("IceLink WebRTC: attempt to communicate on an unassigned channel {0}", IntegerExtensions.toString(args.getChannelIndex()));
            }
            else
            {
                InternalReliableDataChannel theChannel = _channelBySCTPIDMap.get(IntegerExtensions.toString(args.getChannelIndex()));

                if (theChannel == null)
                {
                    throw new Exception(StringExtensions.format("IceLink WebRTC: Channel ID {0} could not be retrieved.", args.getChannelIndex()));
                }
                else
                {
                    if (Global.equals(theChannel.getState(), ReliableChannelState.Open))
                    {
                        // Channel is open. This statement will deliver both binary and string messages. the payload type will indicate the difference.
                        String stringData = null;
                        byte[] binaryData = null;

                        // payload types: 56 empty string, 51 string, 57 empty binary, 53 binary, 50 DCEP
                        if (args.getMessage().getPayloadType() == 56L)
                        {
                            stringData = "";
                        }
                        else if (args.getMessage().getPayloadType() == 51L)
                        {
                            stringData = Encoding.getUTF8().getString(args.getMessage().getPayload(), 0, ArrayExtensions.getLength(args.getMessage().getPayload()));
                        }
                        else if (args.getMessage().getPayloadType() == 57L)
                        {
                            binaryData = new byte[0];
                        }
                        else if (args.getMessage().getPayloadType() == 53L)
                        {
                            binaryData = args.getMessage().getPayload();
                        }
                        else if (args.getMessage().getPayloadType() == 50L)
                        {
                            throw new Exception("IceLinkWebRTC: received a webrtc dcep message on an open channel. This scenario is not supported.");
                        }
                        else
                        {
                            throw new Exception("IceLinkWebRTC: received a webrtc message of an unknown type.");
                        }

                        if (stringData != null)
                        {
                            theChannel.getChannelInfo().raiseOnReceiveString(_link, stringData);
                        }
                        else
                        {
                            theChannel.getChannelInfo().raiseOnReceiveBytes(_link, binaryData);
                        }
                    }
                    else if (Global.equals(theChannel.getState(), ReliableChannelState.Closed))
                    {
                        // The remote party wants to open the channel for communication. Respond.
                        if (args.getMessage().getPayloadType() == 50L)
                        {
                            WebRTCDCEPMessage message = WebRTCDCEPMessage.parseBytes(args.getMessage().getPayload(), 0);
                            // 3 is a channel open message
                            if (message != null && message.getMessageType() == 3)
                            {
                                try
                                {
                                    Log.debugFormat("IceLink WebRTC: received request to open a reliable channel {0}. Responding.", IntegerExtensions.toString(args.getChannelIndex()));

                                    respondToOpenChannelRequest((WebRTCDCEPDataChannelOpen)message, args.getChannelIndex());
                                }
                                catch (Exception ex)
                                {
                                    Log.error(StringExtensions.format("IceLink WebRTC: could not process incoming channel open request: {0}", ex.getMessage()));
                                }
                            }
                            else
                            {
                                throw new Exception("IceLink WebRTC: received an invalid webrtc message");
                            }
                        }
                    }
                    else if (Global.equals(theChannel.getState(), ReliableChannelState.Requested))
                    {
                        if (args.getMessage().getPayloadType() == 50L)
                        {
                            WebRTCDCEPMessage message = WebRTCDCEPMessage.parseBytes(args.getMessage().getPayload(), 0);
                            // 2 is a channel acknowledgement message
                            if (message != null && message.getMessageType() == 2)
                            {
                                try
                                {
                                    Log.debugFormat("IceLink WebRTC: remote party acknowledged opening reliable channel {0} for communication.", IntegerExtensions.toString(args.getChannelIndex()));

                                    processChannelOpenAck((WebRTCDCEPDataChannelAck)message, args.getChannelIndex());
                                }
                                catch (Exception ex)
                                {
                                    Log.error(StringExtensions.format("IceLink WebRTC: could not process incoming channel open request: {0}", ex.getMessage()));
                                }
                            }
                            else
                            {
                                throw new Exception("IceLinkWebRTC: received an invalid webrtc message");
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process the reliable channel onFrame event.", ex);
        }
    }

    /** 
     * Creates a channel manager.
     * @param isDTLSServer This parameter determines whether or not the peer owns the channel negotiation.
     * @param stream The stream associated with the reliable channel.
     * @param streamIndex The index of the stream associated with the reliable channel.
     * @param link The link associated with the reliable channel.
     * @param channelInfo An array of channel info atoms.
     */
    public ReliableDataManager(boolean isDTLSServer, Stream stream, int streamIndex, Link link, ReliableDataChannel[] channelInfo)
    {
        _channelBySCTPIDMap = new HashMap<String, InternalReliableDataChannel>();
        _channelsByGuidMap = new HashMap<String, InternalReliableDataChannel>();


        _streamIndex = streamIndex;
        _stream = stream;
        _link = link;
        _isDTLSServer = isDTLSServer;

        // ALL channels start out marked as closed.
        // A side changes the channel state to requested when it opens the channel,
        // or to open when an open request is received.

        for (int index = 0; index < ArrayExtensions.getLength(channelInfo); index++)
        {
            ReliableDataChannel rtcChannelInfo = channelInfo[index];

            InternalReliableDataChannel activeChannel = new InternalReliableDataChannel((index * 2) + 1, ReliableChannelState.Closed, rtcChannelInfo); // request initial channel

            _channelsByGuidMap.put(rtcChannelInfo.getIdentifier(), activeChannel);

            // channels are assigned odd SCTP stream numbers.
            _channelBySCTPIDMap.put(IntegerExtensions.toString(activeChannel.getSCTPChannelIndex()), activeChannel);
        }
    }

    // received a channel opening request
    public void respondToOpenChannelRequest(WebRTCDCEPDataChannelOpen open, int sctpChannelIdx) throws Exception
    {
        InternalReliableDataChannel c = _channelBySCTPIDMap.get(IntegerExtensions.toString(sctpChannelIdx));
        if (!Global.equals(c.getState(), ReliableChannelState.Closed))
        {
            throw new Exception(StringExtensions.format("Received channel open request on channel {0}, which is not in closed state. Check channel ownership convention.", IntegerExtensions.toString(sctpChannelIdx)));
        }
        else
        {
            Log.debugFormat("IceLink WebRTC: opening channel {0} on request", IntegerExtensions.toString(sctpChannelIdx));
            _channelBySCTPIDMap.get(IntegerExtensions.toString(sctpChannelIdx)).setState(ReliableChannelState.Open);

            // channel created. channel is now open it be read/written to.
            WebRTCDCEPDataChannelAck ack = new WebRTCDCEPDataChannelAck();

            sendSCTP(ack.getBytes(), sctpChannelIdx, false, 50L);

            // channel is established. any applicable negotiation has been shook.
            // send the data which was previously queued.
            for (ReliableMessage reliableMessage : _channelBySCTPIDMap.get(IntegerExtensions.toString(sctpChannelIdx)).getOutgoingBuffer())
            {
                sendSCTP(reliableMessage.getPayload(), sctpChannelIdx, _channelBySCTPIDMap.get(IntegerExtensions.toString(sctpChannelIdx)).getChannelInfo().getUnordered(), reliableMessage.getPPI());
            }
            _channelBySCTPIDMap.get(IntegerExtensions.toString(sctpChannelIdx)).setOutgoingBuffer(new ArrayList<ReliableMessage>());
        }
    }

    public void sendData(ReliableDataChannel atomInfo, byte[] bytes, long ppid) throws Exception
    {
        boolean reliableOrdered = !atomInfo.getUnordered();

        // Empty string and empty binary data are sent as a single byte with their own payload type.
        if (ppid == 57L || ppid == 56L)
            bytes = new byte[1];

        if (bytes == null || ArrayExtensions.getLength(bytes) == 0)
            throw new Exception("Reliable Data Manager: empty string or binary data must be declared with appropreate ppi.");



        if (Global.equals(_channelsByGuidMap.get(atomInfo.getIdentifier()).getState(), ReliableChannelState.Open) || Global.equals(_channelsByGuidMap.get(atomInfo.getIdentifier()).getState(), ReliableChannelState.Requested))
        {
            // While the channel is still requested, data is sent ordered.

            boolean unordered = (Global.equals(_channelsByGuidMap.get(atomInfo.getIdentifier()).getState(), ReliableChannelState.Requested)) ? false : !reliableOrdered;

            sendSCTP(bytes, _channelsByGuidMap.get(atomInfo.getIdentifier()).getSCTPChannelIndex(), unordered, ppid);
        }

        else
        {
            // Channel not open, not yet requested. Buffer the message until the channel opens.
            ReliableMessage reliableMsg = new ReliableMessage(ppid, bytes);
            _channelsByGuidMap.get(atomInfo.getIdentifier()).getOutgoingBuffer().add(reliableMsg);
        }
    }

    void sendSCTP(byte[] payload, int sctpChannelIndex, boolean unordered, long payloadType) throws Exception
    {
        try
        {
            SCTPMessage sctpMessage = new SCTPMessage(payload);
            sctpMessage.setPayloadType(payloadType);
            sctpMessage.setUnordered(unordered);
            _link.sendSCTP(new SendSCTPArgs(_stream, sctpChannelIndex, sctpMessage));
        }
        catch (Exception ex)
        {
            Log.error("IceLink WebRTC: Could not send data.", ex);
        }
    }

    /* Public Methods */

    public void start() throws Exception
    {
        final ReliableDataManager self = this;
        _link.removeOnReceiveSCTP(new SingleAction<LinkReceiveSCTPArgs>()
        {
            public void invoke(LinkReceiveSCTPArgs args)
            {
                try
                {
                    self.onLinkReceiveSCTP(args);
                }
                catch (Exception ex)
                {}
            }
        });

        final ReliableDataManager _self = this;
        _receiveSCTPHandler = new SingleAction<LinkReceiveSCTPArgs>()
        {
            public void invoke(LinkReceiveSCTPArgs args)
            {
                try
                {
                    _self.onLinkReceiveSCTP(args);
                }
                catch (Exception ex)
                {}
            }
        };
        _link.addOnReceiveSCTP(_receiveSCTPHandler);

        if (_isDTLSServer)
        {
            for (InternalReliableDataChannel value : HashMapExtensions.getValues(_channelBySCTPIDMap))
            {
                openChannel(value);
            }
        }
    }

    public void stop() throws Exception
    {
        if (_receiveSCTPHandler != null)
        {
            _link.removeOnReceiveSCTP(_receiveSCTPHandler);
        }
    }
}
