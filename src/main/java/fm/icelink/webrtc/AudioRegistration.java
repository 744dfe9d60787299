/*
 * Describes one registered audio encoding and builds codecs for it: createCodec calls the factory
 * callback and initializes the new codec with this registration's name, clock rate and channel
 * count.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.IntegerExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;

class AudioRegistration extends Registration {
    public AudioRegistration() {

    }

    public AudioCodec createCodec(CodecUsage usage, Conference conference, Link link, String encodingId, Object state) throws Exception {
        // A null callback, or a null codec from it, throws here.
        AudioCodec codec = this.getCreateCodecCallback().invoke();
        codec.initialize(usage, conference, link, encodingId, state, super.getEncodingName(), super.getClockRate(), getChannels());
        return codec;
    }

    public int getChannels() {
        return _channels;
    }

    private int _channels;

    public EmptyFunction<AudioCodec> getCreateCodecCallback() {
        return _createCodecCallback;
    }

    private EmptyFunction<AudioCodec> _createCodecCallback;

    public String getEncodingParameters() {
        String encodingParameters = null;

        // Mono gives null, so only multi-channel encodings carry a parameter; 2 channels give "2".
        if (getChannels() > 1) {
            encodingParameters = IntegerExtensions.toString(getChannels());
        }

        return encodingParameters;
    }

    public String getKey() {
        // Same key format as AudioCodec.getKey, so a registration and its codecs produce matching
        // keys.
        return AudioCodec.createKey(super.getEncodingName(), super.getClockRate(), getChannels());
    }

    public void setChannels(int value) {
        _channels = value;
    }

    public void setCreateCodecCallback(EmptyFunction<AudioCodec> value) {
        _createCodecCallback = value;
    }

    public String toString() {
        return getKey();
    }
}
