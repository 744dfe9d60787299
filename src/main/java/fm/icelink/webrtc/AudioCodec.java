/*
 * Base for audio codecs. It cuts captured audio into fixed-size packets, converts each packet to
 * the codec's clock rate and channel count, and passes it to a subclass's encode; decoding goes
 * straight to the subclass. Capture is fixed at 48000 Hz and 2 channels, and the constructor works
 * out the packet byte size from those values, the packet time and the bytes per sample.
 * encodeInternal keeps leftover bytes between calls in an overflow buffer, so one packet can span
 * several input buffers. initialize must run before encoding, because encodeInternal2 and getKey
 * use the clock rate and channels it sets.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

public abstract class AudioCodec extends Codec {
    /**
     * Capture format shared by every audio codec; packet sizes and resampling all start from these
     * values.
     */
    private static int __captureChannels = 2;
    private static int __captureClockRate = 48000;
    private static int _millisecondsPerSecond = 1000;

    /**
     * Created on the first encoded packet when the codec clock rate differs from the capture rate;
     * stays null when they match.
     */
    private Resampler __resampler;

    public AudioCodec(int packetTime, int bytesPerSample) {
        setPacketTime(packetTime);
        setBytesPerSample(bytesPerSample);

        if (getPacketTime() > 0 && getBytesPerSample() > 0) {
            // Bytes in one packet of capture audio; 20 ms at 2 bytes per sample gives 48000 * 2 *
            // 2 * 20 / 1000 = 3840. A zero or negative packet time or sample size leaves this 0,
            // and then encodeInternal encodes each input buffer whole.
            setPacketSize(getCaptureClockRate() * getCaptureChannels() * getBytesPerSample() * getPacketTime() / _millisecondsPerSecond);
            _packetOverflow = new byte[getPacketSize()];
        } else {
            setPacketSize(0);
        }
    }

    public AudioCodec(int packetTime) {
        this(packetTime, 2);
    }

    /**
     * Holds capture bytes that have not yet filled a whole packet; _packetOverflowLength counts
     * the valid bytes at its start and stays below the packet size.
     */
    private byte[] _packetOverflow = null;
    private int _packetOverflowLength = 0;

    public static String createKey(String encodingName, int clockRate, int channels) {
        // Builds the lookup key shared with AudioRegistration: "opus", 48000, 2 gives
        // "OPUS:48000:2". The name is upper-cased, so its case does not change the key.
        return StringExtensions.format("{0}:{1}:{2}", StringExtensions.toUpper(encodingName), IntegerExtensions.toString(clockRate), IntegerExtensions.toString(channels));
    }

    public abstract RTPPacket[] packetize(byte[] data);

    public abstract byte[] encode(AudioBuffer buffer);

    public abstract byte[] depacketize(RTPPacket packet);

    public abstract AudioBuffer decode(byte[] data);

    AudioBuffer decodeInternal(byte[] data) {
        if (__destroying) return null;

        __decoding = true;
        try {
            // The destroy flag is checked again after __decoding is raised, so a destroy that
            // starts between the two checks still makes this return null.
            if (__destroying) return null;
            return this.decode(data);
        } catch(Exception ex) {
            Log.error(StringExtensions.format("Could not decode audio frame ({0}).", getKey()), ex);
            return null;
        } finally {
            __decoding = false;
        }
    }

    /**
     * Returns the encoded packets this buffer completes, or null when no packet is complete yet,
     * when destroying, or when encoding fails. Example with 3840-byte packets: 1000 bytes left
     * over plus 7000 new gives floor(8000 / 3840) = 2 packets. The first packet takes the 1000 old
     * and 2840 new bytes, the loop builds the second from the next 3840, and the last 320 bytes
     * are kept for the next call.
     */
    byte[][] encodeInternal(AudioBuffer buffer) throws Exception {
        if (__destroying) return null;

        __encoding = true;
        try {
            if (__destroying) return null;

            int packetSize = getPacketSize();

            if (packetSize == 0) {
                return new byte[][] { this.encodeInternal2(buffer) };
            }

            int packetIndex = 0;
            byte[] data = buffer.getData();
            int index = buffer.getIndex();
            int length = buffer.getLength();

            // Not enough for a whole packet yet, so the bytes are only stored and nothing is
            // encoded.
            if (_packetOverflowLength + length < packetSize) {
                BitAssistant.copy(data, index, _packetOverflow, _packetOverflowLength, length);
                _packetOverflowLength += length;
                return null;
            }

            // Sized from the total bytes on hand, so it holds exactly the packets the steps below
            // fill.
            byte[][] packets = new byte[(int) MathAssistant.floor((float)(_packetOverflowLength + length) / (float)getPacketSize())][];
            if (_packetOverflowLength > 0) {
                int offset = _packetOverflowLength;
                int newOffset = packetSize - offset;
                int newSize = getPacketSize();
                byte[] newBuffer = new byte[newSize];

                // First put the overflow data back into the new buffer
                BitAssistant.copy(_packetOverflow, 0, newBuffer, 0, offset);
                // Now fill the rest of the permitted buffer length with data from the input buffer
                BitAssistant.copy(data, index, newBuffer, offset, newOffset);

                packets[0] = this.encodeInternal2(buffer.clone(newBuffer, 0, newBuffer.length));

                // Move the input buffer pointer past the bytes consumed to complete the packet
                index += newOffset;
                length -= newOffset;
                // No more overflow data
                _packetOverflowLength = 0;
                packetIndex = 1;
            }

            while (length >= packetSize) {
                packets[packetIndex] = this.encodeInternal2(buffer.clone(data, index, packetSize));
                index += packetSize;
                length -= packetSize;
                packetIndex++;
            }

            if (length > 0) {
                // The remainder is shorter than a packet, so it fits in the overflow buffer;
                // writing from offset 0 is correct because any earlier overflow was used up above.
                BitAssistant.copy(data, index, _packetOverflow, 0, length);
                _packetOverflowLength = length;
            }

            return packets;
        } catch(Exception ex) {
            Log.error(StringExtensions.format("Could not encode audio frame ({0}).", getKey()), ex);
            return null;
        } finally {
            __encoding = false;
        }
    }

    byte[] encodeInternal2(AudioBuffer buffer) throws Exception {
        // The resampler is made on first use because the codec clock rate is set by initialize,
        // not by the constructor.
        if (get_Resampler() == null && super.getClockRate() != getCaptureClockRate()) {
            Log.info(StringExtensions.format("Captured audio will be resampled from {0}Hz to {1}Hz for {2}.", IntegerExtensions.toString(getCaptureClockRate()), IntegerExtensions.toString(super.getClockRate()), getKey()));
            set_Resampler(new Resampler(getCaptureClockRate(), super.getClockRate()));
        }

        // Converts the buffer from the capture rate and channel count to the codec's before
        // encode; a false result becomes an exception that encodeInternal logs.
        if (!Resampler.resampleAndConvert(buffer, get_Resampler(), getCaptureChannels(), getChannels())) {
            throw new Exception("Could not resample/convert captured audio.");
        }
        return this.encode(buffer);
    }

    Resampler get_Resampler() {
        return __resampler;
    }

    public int getBytesPerSample() {
        return _bytesPerSample;
    }

    private int _bytesPerSample;

    public static int getCaptureChannels() {
        return __captureChannels;
    }

    public static int getCaptureClockRate() {
        return __captureClockRate;
    }

    public int getChannels() {
        return _channels;
    }

    private int _channels;

    public String getKey() {
        return createKey(super.getEncodingName(), super.getClockRate(), getChannels());
    }

    public int getPacketSize() {
        return _packetSize;
    }

    private int _packetSize;

    public int getPacketTime() {
        return _packetTime;
    }

    private int _packetTime;

    public boolean getResetTimestamp() {
        return _resetTimestamp;
    }

    /**
     * Returns false without setting channels when base initialization declines; a non-positive
     * channel count throws after base initialization has already run.
     */
    public boolean initialize(CodecUsage usage, Conference conference, Link link, String sessionId, Object state, String encodingName, int clockRate, int channels) throws Exception {
        if (super.initializeBase(usage, conference, link, sessionId, state, encodingName, clockRate)) {
            if (channels > 0) {
                setChannels(channels);
            } else {
                throw new Exception("Invalid channel count.");
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean initialize(CodecUsage usage, String encodingName, int clockRate, int channels) throws Exception {
        // Overload for use with no conference, link, session id or state.
        return initialize(usage, null, null, null, null, encodingName, clockRate, channels);
    }

    private void set_Resampler(Resampler value) {
        __resampler = value;
    }

    private void setBytesPerSample(int value) {
        _bytesPerSample = value;
    }

    private void setChannels(int value) {
        _channels = value;
    }

    private void setPacketSize(int value) {
        _packetSize = value;
    }

    private void setPacketTime(int value) {
        _packetTime = value;
    }

    public void setResetTimestamp(boolean value) {
        _resetTimestamp = value;
    }

    private boolean _resetTimestamp;

    public String toString() {
        return StringExtensions.format("{0}, {1}Hz, {2}-channel", super.getEncodingName(), IntegerExtensions.toString(super.getClockRate()), IntegerExtensions.toString(getChannels()));
    }
}
