/*
 * Base for data-channel codecs: subclasses supply encode, decode, packetize and depacketize. The
 * package-level wrappers guard encode and decode against a codec that is being destroyed and turn
 * failures into a logged null. A codec is identified by a key built from its encoding name and
 * clock rate.
 */
package fm.icelink.webrtc;

import fm.IntegerExtensions;
import fm.Log;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

/**
 * Provides an interface that all data-channel codecs must implement.
 */
public abstract class DataChannelCodec extends Codec
{
    /**
     * Example: encoding "text" with clock rate 90000 yields "TEXT:90000"; the name is upper-cased,
     * so names that differ only in case give equal keys.
     */
    public static String createKey(String encodingName, int clockRate) {
        return StringExtensions.format("{0}:{1}", StringExtensions.toUpper(encodingName), IntegerExtensions.toString(clockRate));
    }

    protected DataChannelCodec() {}

    public abstract DataChannelBuffer decode(byte[] encodedData, RTPPacket rtpPacket);
    DataChannelBuffer decodeInternal(final byte[] encodedData, final RTPPacket rtpPacket) {
        if (!__destroying)
        {
            // The in-progress flag is set before the second destroying check and cleared in
            // finally, so it is false again after a return or an exception.
            __decoding = true;
          try
          {
              // Checked again in case destruction began between the first check and setting the
              // flag.
              if (!__destroying)
              {
                return this.decode(encodedData, rtpPacket);
              }
          }
          catch (Exception ex)
          {
            // Failures are logged with the codec key and fall through to return null, which is
            // also the result while the codec is being destroyed.
            Log.error(StringExtensions.format("Could not decode data-channel frame ({0}).", this.getKey()), ex);
          }
          finally
          {
            __decoding = false;
          }
        }
        return null;
    }

    public abstract byte[] encode(DataChannelBuffer buffer);
    byte[] encodeInternal(final DataChannelBuffer buffer) {
        if (!__destroying)
        {
            __encoding = true;
          try
          {
              if (!__destroying)
              {
                return this.encode(buffer);
              }
          }
          catch (Exception ex)
          {
            Log.error(StringExtensions.format("Could not encode data-channel frame ({0}).", this.getKey()), ex);
          }
          finally
          {
            __encoding = false;
          }
        }
        return null;
    }

     public String getKey()
    {
      return DataChannelCodec.createKey(super.getEncodingName(), super.getClockRate());
    }

    /**
    * Gets the number of extra bytes required.
    */
    public abstract int getExtraByteCount();

    public abstract RTPPacket[] packetize(byte[] encodedData, DataChannelBuffer buffer);

    public abstract byte[] depacketize(RTPPacket rtpPacket);

    public boolean initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName) throws Exception {
        // Defaults the clock rate to 90000.
        return initialize(usage, conference, link, peerId, peerState, encodingName, 90000);
    }

    public boolean initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName, int clockRate) throws Exception {
        return super.initializeBase(usage, conference, link, peerId, peerState, encodingName, clockRate);
    }

    public String toString() {
        // For example, "text" at 90000 prints "text, 90000Hz", keeping the name's case, unlike the
        // key.
        return StringExtensions.format("{0}, {1}Hz", super.getEncodingName(), IntegerExtensions.toString(super.getClockRate()));
    }
}
