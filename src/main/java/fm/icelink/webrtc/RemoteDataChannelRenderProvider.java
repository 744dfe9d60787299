/*
 * Sends local data-channel frames to a remote peer. render encodes a frame with a codec created
 * from the registration, packetizes it, and sends each RTP packet over the link on the configured
 * stream and format. RTCP handed in through enqueueRtcpPackets, as the capture provider does, is
 * queued under a lock and drained at the start of each render, so the codec only sees feedback
 * when a frame is rendered. If codec creation fails, the constructor logs the error and continues,
 * and render then sends nothing.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.Log;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;

import java.util.ArrayList;

class RemoteDataChannelRenderProvider extends DataChannelRenderProvider
{
    private Link _link;
    private Stream _stream;
    private StreamFormat _format;
    private Conference _conference;
    private DataChannelRegistration _registration;
    private DataChannelCodec _codec;
    /**
     * Every read and write of _rtcpPackets holds this lock, so the enqueue and dequeue calls never
     * interleave on the list.
     */
    private Object _rtcpPacketsLock;
    private ArrayList<RTCPPacket> _rtcpPackets;

    public RTCPPacket[] dequeueRtcpPackets()
    {
        synchronized (_rtcpPacketsLock)
        {
            // The copy and the clear happen under one lock. A packet enqueued at the same moment
            // therefore lands either in this array or in the next one, never in both and never in
            // neither.
            RTCPPacket[] rtcpArray = _rtcpPackets.toArray(new RTCPPacket[0]);
            _rtcpPackets.clear();
            return rtcpArray;
        }
    }

    public void enqueueRtcpPackets(RTCPPacket[] rtcpPackets)
    {
        synchronized (_rtcpPacketsLock)
        {
            // Packets are appended in the order given, after any packets not yet drained.
            ArrayListExtensions.addRange(_rtcpPackets, rtcpPackets);
        }
    }

    public Link getLink()
    {
        return _link;
    }

    private void setLink(Link value)
    {
        _link = value;
    }

    public Stream getStream()
    {
        return _stream;
    }

    private void setStream(Stream value)
    {
        _stream = value;
    }

    public StreamFormat getFormat()
    {
        return _format;
    }

    private void setFormat(StreamFormat value)
    {
        _format = value;
    }

    public Conference getConference()
    {
        return _conference;
    }

    private void setConference(Conference value)
    {
        _conference = value;
    }

    public DataChannelRegistration getRegistration()
    {
        return _registration;
    }

    private void setRegistration(DataChannelRegistration value)
    {
        _registration = value;
    }

    public RemoteDataChannelRenderProvider(Conference conference, Link link, Stream stream, StreamFormat format, DataChannelRegistration registration) throws Exception
    {
        _rtcpPackets = new ArrayList<RTCPPacket>();
        _rtcpPacketsLock = new Object();

        setConference(conference);
        setLink(link);
        setStream(stream);
        setFormat(format);
        setRegistration(registration);

        // create the encoder/packetizer
        Log.infoFormat("Creating data-channel encoder/packetizer: {0}", new String[] { registration.getKey() });
        try
        {
            // If creation fails, _codec stays null. render then returns 0 for every frame without
            // sending anything, and destroy does nothing.
            _codec = registration.createCodec(CodecUsage.Packetizer, conference, link, link.getPeerId(), link.getPeerState());
        }
        catch (Exception e)
        {
            Log.error(StringExtensions.format("Could not create data-channel encoder/packetizer: {0}", registration.getKey()), e);
        }
    }

    public void initialize(DataChannelRenderInitializeArgs args)
    {
        // no-op
    }

    @Override
    public int render(DataChannelBuffer frame)
    {
        try
        {
            // grab rtcp packets
            RTCPPacket[] rtcpPackets = dequeueRtcpPackets();

            // if there are rtcp packets to handle...
            if (rtcpPackets != null)
            {
                // check that encoder is not null
                if (_codec != null)
                {
                    // send packets to the encoder
                    _codec.processRTCP(rtcpPackets);
                }
            }

            // render the remote frame
            int bytesSent = 0;
            // encode
            if (_codec != null)
            {
                // A null encoded frame or a null packet array ends rendering with 0, which is
                // distinct from the -1 returned on an exception.
                byte[] encodedFrame = _codec.encodeInternal(frame);
                if (encodedFrame == null)
                {
                    return 0;
                }

                // packetize
                RTPPacket[] rtpPackets = _codec.packetize(encodedFrame, frame);
                if (rtpPackets == null)
                {
                    return 0;
                }

                // send packets
                for (RTPPacket rtpPacket : rtpPackets)
                {
                    // get bytes sent
                    int packetBytesSent = getLink().sendRTP(getStream(), getFormat(), rtpPacket);

                    // exclude the codec's extra bytes
                    int clippedBytesSent = packetBytesSent - _codec.getExtraByteCount();

                    // increase total bytes sent
                    bytesSent += clippedBytesSent;
                }
            }

            // The total counts each packet's sent bytes minus the codec's extra byte count. For
            // example, two packets reported as 120 bytes each, with 12 extra bytes, give 216.
            return bytesSent;
        }
        catch (Exception ex)
        {
            Log.error("Could not render remote data channel frame.", ex);
            // -1 signals a failure, keeping it distinct from 0, which means nothing was sent.
            return -1;
        }
    }

    public void destroy()
    {
        if (_codec != null)
        {
            Log.infoFormat("Destroying data-channel encoder/packetizer: {0}", new String[] { _codec.getKey() });
            try
            {
                _codec.destroyInternal();
            }
            catch (Exception e)
            {
                Log.error(StringExtensions.format("Could not destroy data-channel encoder/packetizer: {0}", _codec.getKey()), e);
            }
        }
    }
}
