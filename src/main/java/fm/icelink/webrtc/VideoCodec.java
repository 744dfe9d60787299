/*
 * Base class for video codecs that encode raw VideoBuffer frames to bytes and decode them back,
 * and packetize or depacketize RTP, with the actual work left to subclasses. The initialize
 * overloads all funnel into initializeBase, supplying 90000 as the clock rate when none is given
 * and nulls when no conference context is given. encodeInternal and decodeInternal wrap the
 * abstract encode and decode with the __destroying, __encoding and __decoding flags and turn
 * exceptions into a logged null result.
 */
package fm.icelink.webrtc;

import fm.IntegerExtensions;
import fm.Log;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

/**
 * Represents an video codec.
 *
 */
public abstract class VideoCodec extends Codec {
    /**
     * Standard video clock rate returned by getCaptureClockRate; the initialize overloads pass the
     * same 90000 as a literal.
     */
    private static int __captureClockRate = 90000;

    /**
     * Creates a key to identify a video codec based on the encoding name and clock rate.
     *
     * @param encodingName The encoding name.
     * @param clockRate The clock rate.
     * @return The key.
     */
    public static String createKey(String encodingName, int clockRate) {
        // Upper-cases the encoding name so lookups are case-insensitive. Example: createKey("vp8",
        // 90000) gives "VP8:90000".
        return StringExtensions.format("{0}:{1}", StringExtensions.toUpper(encodingName), IntegerExtensions.toString(clockRate));
    }

    /**
     * Decodes the specified video frame.
     *
     * @param frame The video frame to decode.
     * @return The decoded video frame.
     */
    public abstract VideoBuffer decode(byte[] frame);

    /**
     * Value indicating whether this decoder needs key frames.
     *
     * @return Whether key frames are needed.
     */
    public abstract boolean decoderNeedsKeyFrame();

    /**
     * Depacketizes the specified RTP packet into a video frame.
     *
     * @param packet The RTP packet to depacketize.
     * @return The video frame.
     */
    public abstract byte[] depacketize(RTPPacket packet);

    /**
     * Encodes the specified video frame.
     *
     * @param frame The video frame to encode.
     * @return The encoded video frame.
     */
    public abstract byte[] encode(VideoBuffer frame);

    /**
     * Packetizes the specified video frame into RTP packets.
     *
     * @param frame The video frame to packetize.
     * @return The RTP packets.
     */
    public abstract RTPPacket[] packetize(byte[] frame);

    /**
     * Gets the standard video capture clock rate.
     *
     */
    public static int getCaptureClockRate() {
        return __captureClockRate;
    }

    public String getKey() {
        // Built from the encoding name and clock rate stored by initializeBase, so it matches
        // createKey for the same pair and is used in the error logs below.
        return VideoCodec.createKey(super.getEncodingName(), super.getClockRate());
    }

    /**
     * Initializes the video codec.
     *
     * @param usage The codec usage.
     * @param encodingName The encoding name.
     * @param clockRate The clock rate to use for media processing.
     * @return The result of the initialization.
     */
    public boolean initialize(CodecUsage usage, String encodingName, int clockRate) throws Exception {
        // No conference, link, path or tag is given, so those are passed as null.
        return initialize(usage, null, null, null, null, encodingName, clockRate);
    }

    /**
     * Initializes the video codec.
     *
     * @param usage The codec usage.
     * @param encodingName The encoding name.
     * @return The result of the initialization.
     */
    public boolean initialize(CodecUsage usage, String encodingName) throws Exception {
        // Defaults the clock rate to 90000.
        return initialize(usage, encodingName, 90000);
    }

    /**
     * Initializes the video codec to encode or decode media.
     *
     * @param usage the codec usage.
     * @param conference The conference.
     * @param link The link.
     * @param path The path used to identify the codec and flowgraph in the conference.
     * @param tag A tag value.
     * @param encodingName The encoding name.
     * @param clockRate The clock rate to use for media processing.
     * @return The result of the initialization.
     */
    public boolean initialize(CodecUsage usage, Conference conference, Link link, String path, Object tag, String encodingName, int clockRate) throws Exception {
        return super.initializeBase(usage, conference, link, path, tag, encodingName, clockRate);
    }

    /**
     * Initializes the video codec to encode or decode media.
     *
     * @param usage the codec usage.
     * @param conference The conference.
     * @param link The link.
     * @param path The path used to identify the codec and flowgraph in the conference.
     * @param tag A tag value.
     * @param encodingName The encoding name.
     * @return The result of the initialization.
     */
    public boolean initialize(CodecUsage usage, Conference conference, Link link, String path, Object tag, String encodingName) throws Exception {
        // Same as the full overload with the clock rate fixed at 90000.
        return initialize(usage, conference, link, path, tag, encodingName, 90000);
    }

    @Override
    public String toString() {
        // Example: an encoding name VP8 at 90000 gives "VP8, 90000Hz".
        return StringExtensions.format("{0}, {1}Hz", super.getEncodingName(), IntegerExtensions.toString(super.getClockRate()));
    }

    protected VideoCodec() {
    }

    /**
     * __destroying is checked again after __decoding is set, so a change between the first check
     * and raising the flag still stops the decode. The finally block clears __decoding on every
     * path, including early returns and exceptions.
     */
    VideoBuffer decodeInternal(byte[] data) {
        if (__destroying)
            return null;
        __decoding = true;
        try {
            if (__destroying)
                return null;
            return decode(data);
        }
        catch (Exception ex) {
            // Decoding failures are logged with the codec key and reported as null, so callers
            // must treat null as no frame.
            Log.error(StringExtensions.format("Could not decode video frame ({0}).", getKey()), ex);
            return null;
        }
        finally {
            __decoding = false;
        }
    }

    /**
     * Follows the same pattern as decodeInternal using __encoding; a null result means destroying
     * or a failed encode.
     */
    byte[] encodeInternal(VideoBuffer buffer) {
        if (__destroying)
            return null;
        __encoding = true;
        try {
            if (__destroying)
                return null;
            return encode(buffer);
        }
        catch (Exception ex) {
            Log.error(StringExtensions.format("Could not encode video frame ({0}).", getKey()), ex);
            return null;
        }
        finally {
            __encoding = false;
        }
    }
}
