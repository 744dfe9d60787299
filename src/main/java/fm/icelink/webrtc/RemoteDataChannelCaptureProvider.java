/*
 * Receives application-stream RTP and RTCP from a link and turns matching RTP packets into decoded
 * data-channel frames that it raises to listeners. The constructor indexes the codecs by payload
 * type and builds two handler objects. start attaches those handlers to the link and stop detaches
 * them, so the same instances must be kept for removal to match. An RTP packet is filtered by
 * stream type and stream index, matched to a codec by payload type, depacketized, decoded and
 * passed to raiseFrame. RTCP goes to every codec and is also queued on the render provider when
 * one was given.
 */
package fm.icelink.webrtc;

import fm.ByteExtensions;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteDataChannelCaptureProvider extends DataChannelCaptureProvider
{
    /**
     * Maps each payload type, held as text, to its codec. It is filled once in the constructor and
     * only read after that, by onLinkReceiveRTP.
     */
    private HashMap<String, DataChannelCodec> _codecHash;
    private RemoteDataChannelRenderProvider _renderProvider;
    private int _streamIndex;
    private Link _link;
    private DataChannelCodec[] _codecs;
    /**
     * These handler instances are created once and reused, so stop removes exactly the objects
     * that start added.
     */
    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;

    public DataChannelCodec[] getCodecs()
    {
        return _codecs;
    }

    private void setCodecs(DataChannelCodec[] value)
    {
        _codecs = value;
    }

    public Link getLink()
    {
        return _link;
    }

    private void setLink(Link value)
    {
        _link = value;
    }

    public RemoteDataChannelRenderProvider getRenderProvider()
    {
        return _renderProvider;
    }

    private void setRenderProvider(RemoteDataChannelRenderProvider value)
    {
        _renderProvider = value;
    }

    public int getStreamIndex()
    {
        return _streamIndex;
    }

    private void setStreamIndex(int value)
    {
        _streamIndex = value;
    }

    private void onLinkReceiveRTCP(LinkReceiveRTCPArgs e)
    {
        try
        {
            // RTCP is filtered only by stream type, not by stream index as RTP is, so every codec
            // and the render provider see all application-stream RTCP.
            if (Global.equals(e.getStream().getType(), StreamType.Application))
            {
                // loop through data channel codecs
                for (DataChannelCodec codec : getCodecs())
                {
                    // handle RTCP packets
                    codec.processRTCP(e.getPackets());
                }

                // if we have a render provider...
                if (getRenderProvider() != null)
                {
                    // send rtcp packets to the render provider
                    getRenderProvider().enqueueRtcpPackets(e.getPackets());
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not capture remote data channel RTCP frame.", ex);
        }
    }

    private void onLinkReceiveRTP(LinkReceiveRTPArgs e)
    {
        try
        {
            if (Global.equals(e.getStream().getType(), StreamType.Application))
            {
                // Packets from other application streams on the same link are ignored here.
                if (e.getStreamIndex() == getStreamIndex())
                {
                // try and get a codec for the incoming payload type...
                Holder<DataChannelCodec> codecRef1 = new Holder<DataChannelCodec>(null);
                // The lookup key is the payload type byte turned into text, which must match the
                // text written from codec.getPayloadType() in the constructor. A packet whose
                // payload type has no codec is dropped without logging.
                if (HashMapExtensions.tryGetValue(_codecHash, ByteExtensions.toString(e.getPacket().getPayloadType()), codecRef1))
                {
                    DataChannelCodec codec = codecRef1.getValue();

                    // depacketize api
                    byte[] encodedBuffer = codec.depacketize(e.getPacket());
                    // A null from depacketize, or from decodeInternal below, ends handling of this
                    // packet without raising a frame.
                    if (encodedBuffer != null)
                    {
                        // decode to computer-consumable format
                        DataChannelBuffer decodedFrame = codec.decodeInternal(encodedBuffer, e.getPacket());
                        if (decodedFrame != null)
                        {
                            // raise the decoded frame
                            raiseFrame(decodedFrame);
                        }
                    }
                }
                }
            }
        }
        catch (Exception ex)
        {
            // Errors are logged here, and the wrapper built in the constructor discards anything
            // that still escapes, so no exception reaches the link's event dispatch.
            Log.error("Could not capture remote data channel frame.", ex);
        }
    }

    public RemoteDataChannelCaptureProvider(Link link, int streamIndex, DataChannelCodec[] codecs, RemoteDataChannelRenderProvider renderProvider)
    {
        _codecHash = new HashMap<String, DataChannelCodec>();

        setLink(link);
        setStreamIndex(streamIndex);
        setCodecs(codecs);
        setRenderProvider(renderProvider);

        for (DataChannelCodec codec : codecs)
        {
            // If two codecs share a payload type, the later one replaces the earlier one in the
            // map, but getCodecs still returns both.
            HashMapExtensions.getItem(_codecHash).put(IntegerExtensions.toString(codec.getPayloadType()), codec);
        }

        // Any exception thrown by the handler is caught and discarded inside invoke, so it never
        // propagates back into the link.
        _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() { public void invoke(LinkReceiveRTPArgs e) {
            try
            {
                onLinkReceiveRTP(e);
            }
            catch (Exception ignore)
            {
            }
        }};

        _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() { public void invoke(LinkReceiveRTCPArgs e) {
            try
            {
                onLinkReceiveRTCP(e);
            }
            catch (Exception ignore)
            {
            }
        }};
    }

    public void initialize(DataChannelCaptureInitializeArgs args)
    {
        // no-op
    }

    public void start()
    {
        // add RTP/RTCP listeners
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        // Because the handlers are removed just above, a second call to start does not add the
        // same handlers twice.
        getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    }

    public void stop()
    {
        // remove RTP/RTCP listeners
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    }

    public void destroy()
    {
        // destroy all data channel codecs
        for (DataChannelCodec codec : getCodecs())
        {
            Log.infoFormat("Destroying data-channel decoder: {0}", new String[] { codec.getKey() });
            // Each codec is destroyed inside its own try block, so a failure is logged and the
            // remaining codecs are still destroyed.
            try
            {
                codec.destroyInternal();
            }
            catch (Exception e)
            {
                Log.error(StringExtensions.format("Could not destroy data-channel decoder: {0}", codec.getKey()), e);
            }
        }
    }

    public String getLabel()
    {
        // gather encoding names
        ArrayList<String> labels = new ArrayList<String>();
        // The encoding names are joined with ", " in codec order; for example, two codecs named A
        // and B give "Remote Data Channel Capture (A, B)", and no codecs gives empty parentheses.
        String label = "Remote Data Channel Capture";
        for (DataChannelCodec codec : getCodecs())
        {
            labels.add(codec.getEncodingName());
        }

        // return label
        label = StringExtensions.format("{0} ({1})", label, StringExtensions.join(", ", labels.toArray(new String[0])));
        return label;
    }
}
