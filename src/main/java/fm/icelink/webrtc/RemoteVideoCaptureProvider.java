/*
 * Turns RTP and RTCP traffic arriving on a Link for one negotiated video stream into video frames.
 * Once start registers the two handlers, each RTP packet can be dropped or held back by simulated
 * loss and delay. It then passes through receive's filter, the NACK buffer (which reorders packets
 * and asks for retransmissions), RED/FEC handling and the jitter buffer. Last comes receivePacket,
 * which finds gaps, depacketizes, holds decoding until a key frame arrives and raises frames.
 * Picture loss indications (PLI) and keyframe tracking are shared state between the decode path
 * and sendPLI. No locking guards the per-packet fields.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.ByteExtensions;
import fm.DateExtensions;
import fm.DoubleAction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.LongExtensions;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTCPGenericNackPacket;
import fm.icelink.RTCPPliPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteVideoCaptureProvider extends VideoCaptureProvider
{

  /**
   * When true, depacketized payloads are raised as encoded frames and are never decoded. Keyframe
   * tracking still runs.
   */
  private boolean _bypassDecode;

  public boolean getBypassDecode()
  {
    return _bypassDecode;
  }

  public void setBypassDecode(boolean value)
  {
    _bypassDecode = value;
  }

  private VideoCodec[] _codecs;

  public VideoCodec[] getCodecs()
  {
    return _codecs;
  }

  private void setCodecs(VideoCodec[] value)
  {
    _codecs = value;
  }

  /**
   * Tick time of the last PLI sent. -1 lets the next sendPLI send at once, and receiveKeyFrame
   * resets it to -1.
   */
  private volatile long _lastPLITimestamp;

  {
    _lastPLITimestamp = -1;
  }

  private boolean __delayDecodeOnPendingKeyFrame;

  public boolean getDelayDecodeOnPendingKeyFrame()
  {
    return __delayDecodeOnPendingKeyFrame;
  }

  public void setDelayDecodeOnPendingKeyFrame(boolean value)
  {
    __delayDecodeOnPendingKeyFrame = value;
  }

  /**
   * True only while the delay option is on and no key frame has been seen since the last sendPLI.
   * While it is true, receivePacket skips decoding.
   */
  private boolean getDelayDecode()
  {
    return getDelayDecodeOnPendingKeyFrame() && !_keyFrameReceived;
  }

  private int __delayPacketMaximum;

  public int getDelayPacketMaximum()
  {
    return __delayPacketMaximum;
  }

  public void setDelayPacketMaximum(int value)
  {
    // Negative values become 0. The maximum is passed to getPacketDelay, and its result is scaled
    // as milliseconds in onLinkReceiveRTP.
    __delayPacketMaximum = MathAssistant.max(value, 0);
  }

  private int __delayPacketProbability;

  public int getDelayPacketProbability()
  {
    return __delayPacketProbability;
  }

  public void setDelayPacketProbability(int value)
  {
    // Kept within 0..100, so 150 becomes 100 and -5 becomes 0. A value of 0 skips the delay check
    // entirely.
    __delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
  }

  @Override
  public String[] getDeviceNames()
  {
    // Without a link there is no device. With a link, the single device name is the peer id.
    if (getLink() == null)
    {
      return new String[] {};
    }
    return new String[] {
      getLink().getPeerId()
    };
  }

  private boolean _disableJitterBuffer;

  public boolean getDisableJitterBuffer()
  {
    return _disableJitterBuffer;
  }

  public void setDisableJitterBuffer(boolean value)
  {
    _disableJitterBuffer = value;
  }

  private boolean _disableNackBuffer;

  public boolean getDisableNackBuffer()
  {
    return _disableNackBuffer;
  }

  public void setDisableNackBuffer(boolean value)
  {
    _disableNackBuffer = value;
  }

  private boolean _disablePLI;

  public boolean getDisablePLI()
  {
    return _disablePLI;
  }

  public void setDisablePLI(boolean value)
  {
    _disablePLI = value;
  }

  private int __dropPacketProbability;

  public int getDropPacketProbability()
  {
    return __dropPacketProbability;
  }

  public void setDropPacketProbability(int value)
  {
    // Kept within 0..100 like the delay probability. A value of 0 skips shouldDropPacket.
    __dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
  }

  @Override
  public String getLabel()
  {
    // Joins every codec's encoding name, so codecs VP8 and H264 give "Remote Video Capture (VP8,
    // H264)".
    ArrayList<String> _strings = new ArrayList<String>();
    VideoCodec[] _codecs = getCodecs();
    for (VideoCodec codec : _codecs)
    {
      _strings.add(codec.getEncodingName());
    }
    String label = StringExtensions.format("Remote Video Capture ({0})", StringExtensions.join(", ", _strings.toArray(new String[] {})));
    return label;
  }

  private Link _link;

  public Link getLink()
  {
    return _link;
  }

  private void setLink(Link value)
  {
    _link = value;
  }

  /**
   * This is the sequence gap that forces processNackBuffer to flush. The buffer itself is built
   * with twice this length in the constructor, so a later change moves only the threshold, not the
   * capacity.
   */
  private int _nackBufferLength;

  public int getNackBufferLength()
  {
    return _nackBufferLength;
  }

  public void setNackBufferLength(int value)
  {
    _nackBufferLength = value;
  }

  private Stream _negotiatedStream;

  public Stream getNegotiatedStream()
  {
    return _negotiatedStream;
  }

  private void setNegotiatedStream(Stream value)
  {
    _negotiatedStream = value;
  }

  private RemoteVideoRenderProvider _renderProvider;

  public RemoteVideoRenderProvider getRenderProvider()
  {
    return _renderProvider;
  }

  private void setRenderProvider(RemoteVideoRenderProvider value)
  {
    _renderProvider = value;
  }

  private VideoStream _stream;

  public VideoStream getStream()
  {
    return _stream;
  }

  private void setStream(VideoStream value)
  {
    _stream = value;
  }

  private int _streamIndex;

  public int getStreamIndex()
  {
    return _streamIndex;
  }

  private void setStreamIndex(int value)
  {
    _streamIndex = value;
  }

  private volatile boolean _keyFrameReceived;
  private HashMap<String, VideoCodec> _codecHash;
  private ArrayList<RemoteCaptureDelayedReceiveArgs> _delayedReceives;
  /**
   * Sequence number the NACK buffer should release next. It is -1 until the first packet arrives
   * and wraps modulo 65536.
   */
  private int _nextNackBufferSequenceNumber;
  private int _nackReportingInterval;
  private int _nacksSentDuringInterval;
  /**
   * Tick time the debug NACK count was last reported, or -1 before the first report.
   */
  private long _lastNackReportTicks;
  /**
   * Absolute change between consecutive round-trip samples. It feeds the smoothed variance that
   * sets the retransmission timeout.
   */
  private double _varianceEstimator;
  private double _smoothedVarianceEstimator;
  private double _smoothedVarianceEstimatorBetaValue;
  private double _lastRoundTripTime;
  /**
   * Sequence number last seen after the jitter buffer, used to detect gaps. It is -1 before the
   * first packet.
   */
  private int _lastSequenceNumber;
  /**
   * Both payload types stay 0 when no codec with the RED or ULPFEC encoding name is negotiated.
   */
  private int _redPayloadType;
  private int _fecPayloadType;
  private RemoteCaptureNackBuffer _nackBuffer;
  private RemoteCaptureJitterBuffer _jitterBuffer;
  private FecReceiver _fecReceiver;
  private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
  private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;

  public RemoteVideoCaptureProvider(Link link, Stream negotiatedStream, VideoStream stream, int streamIndex, VideoCodec[] codecs, RemoteVideoRenderProvider renderProvider, int jitterBufferDelayMs, int jitterBufferSize, int nackBufferLength) throws Exception
  {
    {
      // Defaults: no simulated loss or delay, and decoding held until a key frame arrives.
      __dropPacketProbability = 0;
      __delayPacketProbability = 0;
      __delayPacketMaximum = 0;
      __delayDecodeOnPendingKeyFrame = true;
      _keyFrameReceived = false;
      _codecHash = new HashMap<String, VideoCodec>();
      _delayedReceives = new ArrayList<RemoteCaptureDelayedReceiveArgs>();
      _nextNackBufferSequenceNumber = -1;
      // NACK counts are reported at most once per 1000 ms.
      _nackReportingInterval = 1000;
      _nacksSentDuringInterval = 0;
      _lastNackReportTicks = -1;
      _varianceEstimator = -1;
      _smoothedVarianceEstimator = -1;
      // Weight of the newest variance sample in the smoothed estimate.
      _smoothedVarianceEstimatorBetaValue = 0.25;
      _lastRoundTripTime = -1;
      _lastSequenceNumber = -1;
    }

    setLink(link);
    setNegotiatedStream(negotiatedStream);
    setStream(stream);
    setStreamIndex(streamIndex);
    setCodecs(codecs);
    setRenderProvider(renderProvider);
    setNackBufferLength(nackBufferLength);

    // Keys are payload types as decimal text. receivePacket looks codecs up through
    // ByteExtensions.toString, so both conversions must produce the same text. A duplicate payload
    // type replaces the earlier codec, and the last matching RED or FEC codec wins.
    for (VideoCodec codec : codecs)
    {
      HashMapExtensions.getItem(_codecHash).put(IntegerExtensions.toString(codec.getPayloadType()), codec);

      if (Global.equals(StringExtensions.toLower(codec.getEncodingName()), StringExtensions.toLower(VideoStream.getRedEncodingName())))
      {
        _redPayloadType = codec.getPayloadType();
      }

      if (Global.equals(StringExtensions.toLower(codec.getEncodingName()), StringExtensions.toLower(VideoStream.getUlpFecEncodingName())))
      {
        _fecPayloadType = codec.getPayloadType();
      }
    }

    // nack buffer holds twice the configured length.
    _nackBuffer = new RemoteCaptureNackBuffer("video", getNackBufferLength() * 2);

    // 90000 is the standard RTP video clock rate.
    _jitterBuffer = new RemoteCaptureJitterBuffer("video", 90000, jitterBufferDelayMs, jitterBufferSize);

    final RemoteVideoCaptureProvider outer = this;

    // Packets recovered by FEC re-enter at the jitter buffer stage and skip the NACK buffer.
    _fecReceiver = new FecReceiver(new DoubleAction<FecRawPacket, Boolean>()
    {
      @Override
      public void invoke(FecRawPacket _rtpRawPacket, Boolean _doJitter)
      {
        try
        {
          outer.fecReceiverCallback(_rtpRawPacket, _doJitter);
        }
        catch (Exception ex)
        {
          Log.error("Could not process recovered video packet.", ex);
        }
      }
    });

    // Exceptions thrown by the handler stay here and never reach the link's event dispatch.
    _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>()
    {
      @Override
      public void invoke(LinkReceiveRTPArgs _args)
      {
        try
        {
          outer.onLinkReceiveRTP(_args);
        }
        catch (Exception ex)
        {
        }
      }
    };

    _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>()
    {
      @Override
      public void invoke(LinkReceiveRTCPArgs _args)
      {
        try
        {
          outer.onLinkReceiveRTCP(_args);
        }
        catch (Exception ex)
        {
        }
      }
    };
  }

  @Override
  public void destroy()
  {
    // Each decoder is destroyed on its own. A failure is logged and the loop goes on to the next
    // codec.
    VideoCodec[] _codecs = getCodecs();
    for (VideoCodec codec : _codecs)
    {
      Log.infoFormat("Destroying video decoder: {0}", new String[] { codec.getKey() });

      try
      {
        codec.destroyInternal();
      }
      catch (Exception ex)
      {
        Log.error(StringExtensions.format("Could not destroy video decoder: {0}", codec.getKey()), ex);
      }
    }
  }

  private void fecReceiverCallback(FecRawPacket rtpRawPacket, boolean doJitter) throws Exception
  {
    // The raw data is cut to its valid length before parsing, and a packet that fails to parse is
    // ignored.
    RTPPacket _packet = RTPPacket.parseBytes(java.util.Arrays.copyOf(rtpRawPacket.getData(), rtpRawPacket.getLength()));
    if (_packet != null)
    {

      processJitterBuffer(_packet);

    }
  }

  /**
   * Only VP8 and H264 can be recognized as key frames. Any other encoding is never reported as
   * one, so getDelayDecode stays true for it while the delay option is set.
   */
  private boolean isKeyFrame(String encodingName, byte[] data)
  {
    if (Global.equals(StringExtensions.toLower(encodingName), StringExtensions.toLower(VideoStream.getVp8EncodingName())) && Vp8Padep.isKeyFrame(data))
    {
      return true;
    }
    else if (Global.equals(StringExtensions.toLower(encodingName), StringExtensions.toLower(VideoStream.getH264EncodingName())) && H264Padep.isKeyFrame(data))
    {
      return true;
    }
    return false;
  }

  private void onLinkReceiveRTCP(LinkReceiveRTCPArgs args)
  {
    try
    {
      // Codecs get RTCP only while unmuted. The render provider receives the packets even while
      // muted.
      if (Global.equals(args.getStream().getType(), StreamType.Video))
      {
        if (!super.getIsMuted())
        {
          VideoCodec[] _codecs = getCodecs();
          for (VideoCodec codec : _codecs)
          {
            codec.processRTCP(args.getPackets());
          }
        }

        if (getRenderProvider() != null)
        {
          getRenderProvider().enqueueRtcpPackets(args.getPackets());
        }
      }
    }
    catch (Exception ex)
    {
      Log.error("Could not capture remote video RTCP frame.", ex);
    }
  }

  private void onLinkReceiveRTP(LinkReceiveRTPArgs args) throws Exception
  {
    // check if packet should be dropped.
    if (getDropPacketProbability() == 0 || super.shouldDropPacket(getDropPacketProbability()) == false)
    {
      // One timestamp serves both to schedule a new delay and to test which delayed packets are
      // ready.
      final long ticksNow = DateExtensions.getTicks(DateExtensions.getUtcNow());
      if (getDelayPacketProbability() != 0 && super.shouldDelayPacket(getDelayPacketProbability()))
      {
        // The delay in milliseconds becomes ticks at 10,000 per millisecond. A 50 ms delay is
        // ready at ticksNow + 500,000.
        _delayedReceives.add(new RemoteCaptureDelayedReceiveArgs(args, ticksNow + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
      }
      else
      {
        receive(args);
      }

      // process delayed receives.
      for (int i = 0; i < ArrayListExtensions.getCount(_delayedReceives); i++)
      {
        RemoteCaptureDelayedReceiveArgs _delayedReceive = ArrayListExtensions.getItem(_delayedReceives).get(i);
        if (_delayedReceive.isReady(ticksNow))
        {
          ArrayListExtensions.removeAt(_delayedReceives, i);
          i--;

          receive(_delayedReceive.getReceiveArgs());
        }
      }
    }
  }

  private void processFec(RTPPacket packet) throws Exception
  {
    if (packet.getPayloadType() == _redPayloadType)
    {
      try
      {
        byte[] packetBytes = packet.getBytes();

        // The header length passed is the total length minus the payload length, so a 1200-byte
        // packet with a 1188-byte payload gives 12.
        if (!_fecReceiver.addReceivedRedPacket(ArrayExtensions.getLength(packetBytes) - ArrayExtensions.getLength(packet.getPayload()), packet.getSequenceNumber(), packetBytes, ArrayExtensions.getLength(packetBytes), _fecPayloadType))
        {
          Log.warn("Could not add received RED packet for video stream.");
        }
        else
        {
          if (_fecReceiver.getLastPacketReceivedSoloFec())
          {
            processJitterBuffer(packet);
          }

          // Exceptions in this branch are caught, so a bad RED packet is logged and the NACK drain
          // loop that called this goes on.
          if (!_fecReceiver.processReceivedFec())
          {
            Log.warn("Could not process received FEC for video stream.");
          }
        }

      }
      catch (Exception ex)
      {
        Log.error("An exception occurred while processing a RED packet.", ex);
      }
    }
    else
    {
      processJitterBuffer(packet);
    }
  }

  private void processJitterBuffer(RTPPacket packet) throws Exception
  {
    // With the jitter buffer disabled, packets go straight to decoding in arrival order.
    if (getDisableJitterBuffer())
    {
      receivePacket(packet);
    }
    else
    {
      // A rejected late packet still lets pull run, so packets already due are released.
      if (!_jitterBuffer.push(packet))
      {
        if (Log.getIsDebugEnabled())
        {
          Log.debug("Jitter buffer is discarding late packet for video stream.");
        }
      }

      RTPPacket[] _packets = _jitterBuffer.pull();
      for (RTPPacket _packet : _packets)
      {
        receivePacket(_packet);
      }
    }
  }

  private void processNackBuffer(RTPPacket packet, double roundTripTime) throws Exception
  {
    // With the NACK buffer disabled there is no timeout update and no NACK is ever sent.
    if (getDisableNackBuffer())
    {
      processFec(packet);
      return;
    }

    // calculate jitter.
    if (_smoothedVarianceEstimator == -1)
    {
      // The first round-trip sample seeds the smoothed variance at half its value.
      _smoothedVarianceEstimator = roundTripTime / 2;
    }
    else
    {
      _varianceEstimator = MathAssistant.abs(roundTripTime - _lastRoundTripTime);

      // sv[i] = (1 - beta) * sv[i-1] + beta * v[i]
      _smoothedVarianceEstimator = (double)((1 - _smoothedVarianceEstimatorBetaValue) * _smoothedVarianceEstimator) + (double)(_smoothedVarianceEstimatorBetaValue * _varianceEstimator);
    }

    _lastRoundTripTime = roundTripTime;

    // RTO = RTT + 4 * smoothedVariance
    double _retransmissionTimeout = roundTripTime + (_smoothedVarianceEstimator * 4);

    _nackBuffer.setRetransmissionTimeout((int)(_retransmissionTimeout * 1000));

    if (_nextNackBufferSequenceNumber == -1)
    {
      _nextNackBufferSequenceNumber = packet.getSequenceNumber();
    }

    // If the packet is further ahead than the configured length, every buffered packet in between
    // is flushed in order, and the missing ones are no longer waited for. With length 100, next 10
    // and packet 250, sequence numbers 10..249 are read with timestamp -1.
    int _sequenceDifference = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _nextNackBufferSequenceNumber);

    // check for large deltas and dump if necessary
    if (_sequenceDifference > getNackBufferLength())
    {
      // The step wraps modulo 65536, so next 65530 and packet 5 visit 65530..65535 and then 0..4.
      for (int i = _nextNackBufferSequenceNumber; i != packet.getSequenceNumber(); i = (i + 1) % (65536))
      {
        Holder<RTCPGenericNackPacket> _genericNack = new Holder<RTCPGenericNackPacket>(null);
        RTPPacket packetToDump = _nackBuffer.read(i, -1, _genericNack);

        if (packetToDump != null)
        {
          processFec(packetToDump);
        }
      }

      _nextNackBufferSequenceNumber = packet.getSequenceNumber();
    }

    // write packet to the nack buffer.
    if (!_nackBuffer.write(packet))
    {
      if (Log.getIsDebugEnabled())
      {
        Log.debug("NACK buffer is discarding stale/duplicate packet for video stream.");
      }
    }

    RTCPGenericNackPacket pendingGenericNack = null;
    while (true)
    {
      // read packet from nack buffer.
      Holder<RTCPGenericNackPacket> _genericNack = new Holder<RTCPGenericNackPacket>(pendingGenericNack);
      RTPPacket packetToProcess = _nackBuffer.read(_nextNackBufferSequenceNumber, packet.getTimestamp(), _genericNack);
      pendingGenericNack = _genericNack.getValue();

      // if no packet, we are done!
      if (packetToProcess == null)
      {
        // send pending generic NACK.
        if (pendingGenericNack != null)
        {
          // At most one generic NACK is sent per incoming packet, after the drain ends.
          getLink().sendRTCP(getStream(), pendingGenericNack);

          if (Log.getIsDebugEnabled())
          {
            // The counters advance only when debug logging is on. Ticks divided by 10,000 give
            // milliseconds, and a report fires once more than 1000 ms have passed.
            _nacksSentDuringInterval++;
            if (_lastNackReportTicks == -1)
            {
              _lastNackReportTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
            }
            long _nowTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
            long _ticksDifference = (_nowTicks - _lastNackReportTicks) / 10000;
            if (_ticksDifference > _nackReportingInterval)
            {
              Log.debugFormat("Sent {0} generic NACKs in the last {1}ms.", new String[] { IntegerExtensions.toString(_nacksSentDuringInterval), LongExtensions.toString(_ticksDifference) });
              _nacksSentDuringInterval = 0;
              _lastNackReportTicks = _nowTicks;
            }
          }
        }

        return;
      }

      // update the next sequence number.
      _nextNackBufferSequenceNumber = (packetToProcess.getSequenceNumber() + 1) % (65536);

      // process packet.
      processFec(packetToProcess);
    }
  }

  private void receive(LinkReceiveRTPArgs args) throws Exception
  {
    try
    {
      // While muted, packets never reach the NACK buffer, so sequence and timeout state do not
      // change. The round-trip array is indexed by the packet's media index.
      if (!super.getIsMuted() && Global.equals(args.getStream().getType(), StreamType.Video) && args.getStreamIndex() == getStreamIndex())
      {
        processNackBuffer(args.getPacket(), args.getLink().getRoundTripTime()[args.getMediaIndex()]);
      }
    }
    catch (Exception ex)
    {
      Log.error("Could not capture remote video frame.", ex);
    }
  }

  private void receiveKeyFrame()
  {
    // The PLI timer resets so that the next request after a key frame goes out at once.
    _keyFrameReceived = true;
    _lastPLITimestamp = -1;
  }

  private void receivePacket(RTPPacket packet) throws Exception
  {
    // check for packet loss.
    int _packetGap = updateSequenceNumber(packet);
    // Any gap requests a key frame unless PLI is disabled. Last 100 then 103 gives a gap of 2.
    if (_packetGap > 0 && getDisablePLI() == false)
    {
      sendPLI("Packet sequence violated.");
    }

    // get codec.
    Holder<VideoCodec> _codec = new Holder<VideoCodec>(null);
    // A payload type with no codec is dropped without logging.
    boolean _hasCodec = HashMapExtensions.tryGetValue(_codecHash, ByteExtensions.toString(packet.getPayloadType()), _codec);
    VideoCodec _codecValue = _codec.getValue();

    if (_hasCodec)
    {
      byte[] data = _codecValue.depacketize(packet);

      if (data != null)
      {
        // While waiting, a key frame clears the wait and a non-key frame asks again
        // (rate-limited). getDelayDecode is checked again below, so the key frame itself is
        // decoded.
        if (getDelayDecode())
        {
          if (isKeyFrame(_codecValue.getEncodingName(), data))
          {
            receiveKeyFrame();
          }
          else
          {
            sendPLI("Pending keyframe required.");
          }
        }

        if (getBypassDecode())
        {
          // Encoded frames carry a 0x0 size and are raised even while a key frame is pending.
          VideoBuffer frame = new VideoBuffer(0, 0, new VideoPlane(data));
          frame.setPresentationTimestamp(packet.getTimestamp());
          frame.setEncoded(true);
          super.raiseFrame(frame);
        }
        else if (!getDelayDecode())
        {
          VideoBuffer frame = _codecValue.decodeInternal(data);

          if (frame != null)
          {
            frame.setPresentationTimestamp(packet.getTimestamp());

            // Frames the decoder held back are raised before the current one, keeping their order.
            VideoBuffer[] previousBuffers = frame.getPreviousBuffers();
            if (previousBuffers != null)
            {
              for (VideoBuffer previousBuffer : previousBuffers)
              {
                super.raiseFrame(previousBuffer);
              }
            }

            super.raiseFrame(frame);
          }

          if (_codecValue.decoderNeedsKeyFrame())
          {
            sendPLI("Decoder needs keyframe.");
          }
        }
      }
    }
  }

  /**
   * 10*1000*1000 ticks is one second at 10,000 ticks per millisecond, so at most one PLI is sent
   * per second. _keyFrameReceived is cleared even when the PLI is skipped, so delayed decoding
   * waits for the next key frame.
   */
  void sendPLI(String reason) throws Exception
  {
    long ticksNow = DateExtensions.getTicks(DateExtensions.getUtcNow());

    long ticksLast = _lastPLITimestamp;
    if (ticksLast == -1 || ticksNow - ticksLast > 10 * 1000 * 1000)
    {
      Log.infoFormat("Sending PLI for video stream. {0}", new String[] { reason });

      RTCPPliPacket pliPacket = new RTCPPliPacket();
      getLink().sendRTCP(getStream(), pliPacket);
      _lastPLITimestamp = ticksNow;
    }

    _keyFrameReceived = false;
  }

  /**
   * A repeated sequence number gives 0 and leaves the state unchanged. The first packet only
   * records its number.
   */
  private int updateSequenceNumber(RTPPacket packet)
  {
    int _packetGap = 0;

    if (_lastSequenceNumber != packet.getSequenceNumber())
    {
      if (_lastSequenceNumber > -1)
      {
        _packetGap = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber) - 1;
      }

      _lastSequenceNumber = packet.getSequenceNumber();
    }

    return _packetGap;
  }

  /**
   * A remote source has no preview control and no front or rear device.
   */
  @Override
  public Object getPreviewControl()
  {
    return null;
  }

  @Override
  public int getFrontDeviceNumber()
  {
    return 0;
  }

  @Override
  public int getRearDeviceNumber()
  {
    return 0;
  }

  @Override
  public boolean start()
  {
    // Removing first keeps repeated start calls from adding the handlers twice.
    getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
    getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
    getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    return true;
  }

  @Override
  public void stop()
  {
    // Buffers and sequence state are kept, so a later start continues from them.
    getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
    getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
  }

  /**
   * There is nothing to initialize, since frames come from link events.
   */
  @Override
  public void initialize(VideoCaptureInitializeArgs args)
  {
  }
}
