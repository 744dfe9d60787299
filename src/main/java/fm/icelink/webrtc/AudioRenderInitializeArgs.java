/*
 * Settings passed to an audio renderer when it starts: channel count, clock rate, and the local
 * and remote media streams. JSON conversion in both directions goes through Serializer.
 */
package fm.icelink.webrtc;

import fm.Serializable;

public class AudioRenderInitializeArgs extends Serializable {
    public static AudioRenderInitializeArgs fromJson(String value) throws Exception {
        return Serializer.deserializeAudioRenderInitializeArgs(value);
    }

    private int _channels;
    public int getChannels() {
        return _channels;
    }

    private int _clockRate;
    public int getClockRate() {
        return _clockRate;
    }

    private LocalMediaStream _localStream;
    public LocalMediaStream getLocalStream() {
        return _localStream;
    }

    private MediaStream _remoteStream;
    public MediaStream getRemoteStream() {
        return _remoteStream;
    }

    public void setChannels(int value) {
        _channels = value;
    }

    public void setClockRate(int value) {
        _clockRate = value;
    }

    public void setLocalStream(LocalMediaStream value) {
        _localStream = value;
    }

    public void setRemoteStream(MediaStream value) {
        _remoteStream = value;
    }

    public String toJson() {
        // Instance form of the static toJson below, so both paths use the same serializer.
        return AudioRenderInitializeArgs.toJson(this);
    }

    public static String toJson(AudioRenderInitializeArgs value) {
        return Serializer.serializeAudioRenderInitializeArgs(value);
    }
}
