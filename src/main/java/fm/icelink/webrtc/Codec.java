/*
 * Base for encoders and decoders. It holds the settings a codec is bound to (usage, conference,
 * link, peer, encoding name, clock rate and RTP payload type) and coordinates shutdown with work
 * in progress. initializeBase fills the settings once. destroyInternal sets a flag, waits for the
 * encoding and decoding flags to clear, and then calls the subclass's destroy. The three volatile
 * flags are package-visible, so other classes in the package can set and read them.
 */
package fm.icelink.webrtc;

import fm.ManagedThread;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;

/**
 * Represents the base class for an encoder or decoder.
 */
public abstract class Codec
{
  /**
   * Destroys this codec, freeing associated resources.
   */
  public abstract void destroy();

  void destroyInternal()
  {
    // Raised before the wait, so it is already visible to anything that checks it while
    // in-progress work finishes.
    __destroying = true;

    // Wait for any encode or decode in progress to finish.
    while(__encoding || __decoding)
    {
      try
      {
        // Polls every millisecond; an exception from the sleep is ignored and the loop keeps
        // waiting.
        ManagedThread.sleep(1);
      }
      catch(Exception __ex)
      {
      }
    }

    // Reached only after both flags are false, so destroy does not overlap work that had set them.
    destroy();
  }

  /**
   * Processes several RTCP packets.
   *
   * @param rtcpPackets The RTCP packets.
   */
  public abstract void processRTCP(RTCPPacket[] rtcpPackets);

  /**
   * Gets the clock rate (Hz).
   */
  public int getClockRate()
  {
    return _clockRate;
  }
  private int _clockRate;

  /**
   * Gets the conference in which this codec is being used.
   */
  public Conference getConference()
  {
    return _conference;
  }
  private Conference _conference;

  /**
   * Gets the encoding name.
   */
  public String getEncodingName()
  {
    return _encodingName;
  }
  private String _encodingName;

  /**
   * True once initializeBase has run, even if that call then threw on invalid arguments.
   */
  public boolean getInitialized()
  {
    return _initialized;
  }
  private boolean _initialized;

  /**
   * Gets the link this codec is attached to.
   */
  public Link getLink()
  {
    return _link;
  }
  private Link _link;

  /**
   * Gets the payload type (RTP).
   */
  public int getPayloadType()
  {
    return _payloadType;
  }
  private int _payloadType;

  /**
   * Gets the peer this codec is being used with.
   */
  public String getPeerId()
  {
    return _peerId;
  }
  private String _peerId;

  /**
   * Gets the peer state object.
   */
  public Object getPeerState()
  {
    return _peerState;
  }
  private Object _peerState;

  /**
   * Gets the usage of this codec.
   */
  public CodecUsage getUsage()
  {
    return _usage;
  }
  private CodecUsage _usage;

  /**
   * Volatile so that a write on one thread is seen by the polling loop in destroyInternal on
   * another.
   */
  volatile boolean __destroying = false;
  volatile boolean __encoding = false;
  volatile boolean __decoding = false;

  /**
   * Fills the settings once: a second call returns false and changes nothing. The flag is set
   * before validation, so an empty encoding name or a clock rate of zero or less throws and leaves
   * the codec marked initialized with its settings unset.
   */
  boolean initializeBase(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName, int clockRate) throws Exception
  {
    if (this.getInitialized())
    {
      return false;
    }
    else
    {
      this.setInitialized(true);

      if (StringExtensions.isNullOrEmpty(encodingName))
        throw new Exception("Invalid encoding name.");

      if (clockRate <= 0)
        throw new Exception("Invalid clock rate.");

      this.setUsage(usage);
      this.setConference(conference);
      this.setLink(link);
      this.setPeerId(peerId);
      this.setPeerState(peerState);
      this.setEncodingName(encodingName);
      this.setClockRate(clockRate);
      return true;
    }
  }

  private void setClockRate(int clockRate)
  {
    _clockRate = clockRate;
  }

  private void setConference(Conference conference)
  {
    _conference = conference;
  }

  private void setEncodingName(String encodingName)
  {
    _encodingName = encodingName;
  }

  private void setInitialized(boolean initialized)
  {
    _initialized = initialized;
  }

  private void setLink(Link link)
  {
    _link = link;
  }

  /**
   * Sets the payload type (RTP).
   *
   * @param payloadType The payload type (RTP).
   */
  public void setPayloadType(int payloadType)
  {
    // Public, unlike the other setters, and not covered by initializeBase, so it can be set at any
    // time; it is 0 until then.
    _payloadType = payloadType;
  }

  private void setPeerId(String peerId)
  {
    _peerId = peerId;
  }

  private void setPeerState(Object peerState)
  {
    _peerState = peerState;
  }

  private void setUsage(CodecUsage value)
  {
    _usage = value;
  }

  /**
   * Initializes a new instance of Codec.
   */
  protected Codec()
  {
  }
}
