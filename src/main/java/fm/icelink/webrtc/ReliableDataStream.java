/*
 * Sets up an SCTP application stream for WebRTC data channels and ties a ReliableDataManager to
 * each link's lifetime. On link up it builds a manager from this stream's channel array, stores it
 * on the link through LinkExtensions, then starts it. On link down it looks that manager up, stops
 * it and clears it. Every link's manager gets the same channel objects.
 */
package fm.icelink.webrtc;

import fm.Global;
import fm.Log;
import fm.SingleAction;
import fm.icelink.EncryptionRole;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

/** 
 * Represents a reliable data stream that sits on top of a DTLS transport.
 * Currently, it is assumed over SCTP.
 */
public class ReliableDataStream extends BaseWebRTCStream
{

    private ReliableDataChannel[] _channels;
    public ReliableDataChannel[] getChannels()
    {
        return _channels;
    }

    private void setChannels(ReliableDataChannel[] value)
    {
        _channels = value;
    }

    private void onStreamLinkDown(StreamLinkDownArgs args) throws Exception
    {
        try
        {
            // The lookup can return null, for example when onStreamLinkUp failed before storing a
            // manager; the entry is unset either way.
            ReliableDataManager relDataManager = LinkExtensions.getReliableDataManager(args.getLink());
            if (relDataManager != null)
                relDataManager.stop();
            LinkExtensions.unsetReliableDataManager(args.getLink());
        }
        catch (Exception ex)
        {
            Log.error("Could not process the reliable data channel onStreamLinkDown event.", ex);
        }
    }

    private void onStreamLinkUp(StreamLinkUpArgs args) throws Exception
    {
        try
        {
            // Take ownership of Reliable data manager control for this channel.
            boolean isDTLSServer = !Global.equals(args.getNegotiatedStream().getEncryptionRole(), EncryptionRole.Active);
            ReliableDataManager reliableDataManager = new ReliableDataManager(isDTLSServer, args.getStream(), args.getStreamIndex(), args.getLink(), getChannels());
            // The manager is stored before start() so that the link-down handler can find and stop
            // it.
            LinkExtensions.setReliableDataManager(args.getLink(), reliableDataManager);
            reliableDataManager.start();
        }
        catch (Exception ex)
        {
            Log.error("IceLink WebRTC: Could not process reliable data channel link up event.", ex);
        }
    }

    /** 
     * Creates a new reliable data stream.
     * @param channel A channel info atom.
     */
    public ReliableDataStream(ReliableDataChannel channel) throws Exception
    {
        this(new ReliableDataChannel[] {channel});
    }

    /** 
     * Creates a new reliable data stream.
     * @param channels An array of channel info atoms.
     */
    public ReliableDataStream(ReliableDataChannel[] channels) throws Exception
    {
        super(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[0], true);

        this.setChannels(channels);

        // The manager puts channel i on SCTP stream 2i+1, so three channels use streams 1, 3 and
        // 5.
        super.setSctpChannelCount(65535);
        // The value is 2^31, one more than the largest int, so the double literal is cast to long.
        super.setSctpMaxMessageSize((long)2147483648d);
        super.setSctpPort(5000);
        super.setSctpProtocol("webrtc-datachannel");

        final ReliableDataStream self = this;
        // invoke declares no checked exceptions, so both wrappers catch and drop what the handlers
        // throw; the handlers log their own failures first.
        super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>()
        {
            public void invoke(StreamLinkUpArgs args)
            {
                try
                {
                    self.onStreamLinkUp(args);
                }
                catch (Exception ex)
                {}
            }
        });
        super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>()
        {
            public void invoke(StreamLinkDownArgs args)
            {
                try
                {
                    self.onStreamLinkDown(args);
                }
                catch (Exception ex)
                {}
            }
        });
    }

}
