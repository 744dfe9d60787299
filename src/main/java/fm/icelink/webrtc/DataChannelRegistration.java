/*
 * Registers a data-channel codec type by encoding name and clock rate and builds initialized codec
 * instances from a factory callback.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.icelink.Conference;
import fm.icelink.Link;

class DataChannelRegistration extends Registration
{
    private EmptyFunction<DataChannelCodec> _createCodecCallback;

    public DataChannelCodec createCodec(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState) throws Exception {
        // The factory callback must be set before this call; each call yields a new codec
        // initialized with this registration's name and clock rate.
        DataChannelCodec codec = this.getCreateCodecCallback().invoke();
        codec.initialize(usage, conference, link, peerId, peerState, super.getEncodingName(), super.getClockRate());
        return codec;
    }

    public DataChannelRegistration() { }

    public EmptyFunction<DataChannelCodec> getCreateCodecCallback() {
        return _createCodecCallback;
    }

    public String getKey() {
        // Uses the same key format as DataChannelCodec.getKey, so a registration and the codecs it
        // creates share a key.
        return DataChannelCodec.createKey(super.getEncodingName(), super.getClockRate());
    }

    public void setCreateCodecCallback(EmptyFunction<DataChannelCodec> value) {
        _createCodecCallback = value;
    }

    public String toString() {
        return getKey();
    }
    
    public String getEncodingParameters() {
        return null;
    }
}
