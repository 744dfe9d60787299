package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Encoding;
import fm.Global;
import fm.IntegerExtensions;
import fm.StringExtensions;
import fm.icelink.Link;

import java.util.HashMap;

/**
 * Extension methods for Link.
 */
public abstract class LinkExtensions {

    private static String _dataChannelSsrcMapKey = "fm.icelink.webrtc.dataChannelSsrcMap";
    private static String _localAudioRenderKey = "fm.icelink.webrtc.localAudioRender";
    private static String _localVideoRenderKey = "fm.icelink.webrtc.localVideoRender";
    private static String _reliableDataManagerKey = "fm.icelink.webrtc.reliableDataManager";
    private static String _remoteAudioRenderKey = "fm.icelink.webrtc.remoteAudioRender";
    private static String _remoteDataChannelCaptureKey = "fm.icelink.webrtc.remoteDataChannelCapture";
    private static String _remoteDataChannelRenderKey = "fm.icelink.webrtc.remoteDataChannelRender";
    private static String _remoteStreamKey = "fm.icelink.webrtc.remoteStream";
    private static String _remoteVideoRenderKey = "fm.icelink.webrtc.remoteVideoRender";

    static HashMap<String, String> getDataChannelSsrcMap(Link adapter) {
        return Global.tryCast(adapter.getDynamicValue(_dataChannelSsrcMapKey), HashMap.class);
    }

    static MediaStream getDeleteRemoteStream(Link adapter) {
        synchronized (adapter) {

            MediaStream mediaStream = getRemoteStream(adapter);
            unsetRemoteStream(adapter);
            return mediaStream;
        }

    }

    static MediaStream getInsertRemoteStream(Link adapter) {
        synchronized (adapter) {

            MediaStream mediaStream = getRemoteStream(adapter);
            if (mediaStream == null) {
                mediaStream = new MediaStream(adapter.getPeerId(), adapter.getPeerState());
                setRemoteStream(adapter, mediaStream);
            }
            return mediaStream;
        }

    }

    /**
     * Gets the audio render provider for rendering captured audio.
     *
     * @param adapter The adapter.
     * @return The audio render provider for rendering captured audio.
     */
    public static AudioRenderProvider getLocalAudioRenderProvider(Link adapter, int mediaStreamIndex) {
        return Global.tryCast(adapter.getDynamicValue(StringExtensions.concat(_localAudioRenderKey, IntegerExtensions.toString(mediaStreamIndex))), AudioRenderProvider.class);
    }

    /**
     * Gets the audio render provider for rendering captured audio.
     *
     * @param adapter The adapter.
     * @return The audio render provider for rendering captured audio.
     */
    public static AudioRenderProvider getLocalAudioRenderProvider(Link adapter) {
        return getLocalAudioRenderProvider(adapter, 0);
    }

    /**
     * Gets the video render provider for rendering captured video.
     *
     * @param adapter The adapter.
     * @return The video render provider for rendering captured video.
     */
    public static VideoRenderProvider getLocalVideoRenderProvider(Link adapter, int mediaStreamIndex) {
        return Global.tryCast(adapter.getDynamicValue(StringExtensions.concat(_localVideoRenderKey, IntegerExtensions.toString(mediaStreamIndex))), VideoRenderProvider.class);
    }

    /**
     * Gets the video render provider for rendering captured video.
     *
     * @param adapter The adapter.
     * @return The video render provider for rendering captured video.
     */
    public static VideoRenderProvider getLocalVideoRenderProvider(Link adapter) {
        return getLocalVideoRenderProvider(adapter, 0);
    }

    static ReliableDataManager getReliableDataManager(Link adapter) {
        return Global.tryCast(adapter.getDynamicValue(_reliableDataManagerKey), ReliableDataManager.class);
    }

    static RemoteAudioRenderProvider getRemoteAudioRenderProvider(Link adapter, int mediaStreamIndex) {
        return Global.tryCast(adapter.getDynamicValue(StringExtensions.concat(_remoteAudioRenderKey, IntegerExtensions.toString(mediaStreamIndex))), RemoteAudioRenderProvider.class);
    }

    /**
     * Gets the remote volume level from 0 to 1.
     *
     * @param adapter The adapter.
     * @return The remote volume level from 0 to 1.
     */
    public static float getRemoteAudioVolume(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return 1;
        }
        else {
            return mediaStream.getAudioVolume();
        }

    }

    static RemoteDataChannelCaptureProvider getRemoteDataChannelCaptureProvider(Link adapter) {
        return Global.tryCast(adapter.getDynamicValue(_remoteDataChannelCaptureKey), RemoteDataChannelCaptureProvider.class);
    }

    static RemoteDataChannelRenderProvider getRemoteDataChannelRenderProvider(Link adapter) {
        return Global.tryCast(adapter.getDynamicValue(_remoteDataChannelRenderKey), RemoteDataChannelRenderProvider.class);
    }

    /**
     * Gets the remote media stream.
     *
     * @return The remote media stream.
     */
    public static MediaStream getRemoteStream(Link adapter) {
        return Global.tryCast(adapter.getDynamicValue(_remoteStreamKey), MediaStream.class);
    }

    /**
     * Gets a control which renders remotely captured video.
     *
     * @param adapter The adapter.
     * @return A control which renders remotely captured video.
     */
    public static Object getRemoteVideoControl(Link adapter, int mediaStreamIndex) {
        VideoRenderProvider renderProvider = getLocalVideoRenderProvider(adapter, mediaStreamIndex);
        if (renderProvider == null) {
            return null;
        }

        return renderProvider.getControl();
    }

    /**
     * Gets a control which renders remotely captured video.
     *
     * @param adapter The adapter.
     * @return A control which renders remotely captured video.
     */
    public static Object getRemoteVideoControl(Link adapter) {
        return getRemoteVideoControl(adapter, 0);
    }

    /**
     * Gets the remote video height.
     *
     * @param adapter The adapter.
     * @return The remote video height.
     */
    public static int getRemoteVideoHeight(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return 0;
        }
        else {
            return mediaStream.getVideoHeight();
        }

    }

    static RemoteVideoRenderProvider getRemoteVideoRenderProvider(Link adapter, int mediaStreamIndex) {
        return Global.tryCast(adapter.getDynamicValue(StringExtensions.concat(_remoteVideoRenderKey, IntegerExtensions.toString(mediaStreamIndex))), RemoteVideoRenderProvider.class);
    }

    /**
     * Gets the remote video width.
     *
     * @param adapter The adapter.
     * @return The remote video width.
     */
    public static int getRemoteVideoWidth(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return 0;
        }
        else {
            return mediaStream.getVideoWidth();
        }

    }

    /**
     * Mute remotely captured audio.
     *
     * @param adapter The adapter.
     * @return A value indicating whether audio was muted.
     */
    public static boolean muteRemoteAudio(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return false;
        }
        else {
            return mediaStream.muteAudio();
        }

    }

    /**
     * Mute remotely captured video.
     *
     * @param adapter The adapter.
     * @return A value indicating whether video was muted.
     */
    public static boolean muteRemoteVideo(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return false;
        }
        else {
            return mediaStream.muteVideo();
        }

    }

    /**
     * Gets a value indicating whether remotely captured audio is muted.
     *
     * @param adapter The adapter.
     * @return A value indicating whether remotely captured audio is muted.
     */
    public static boolean remoteAudioIsMuted(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return false;
        }
        else {
            return mediaStream.getAudioIsMuted();
        }

    }

    /**
     * Gets a value indicating whether remotely captured video is muted.
     *
     * @param adapter The adapter.
     * @return A value indicating whether remotely captured video is muted.
     */
    public static boolean remoteVideoIsMuted(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return false;
        }
        else {
            return mediaStream.getVideoIsMuted();
        }

    }

    /**
     * Render remotely captured audio to the remote media stream.
     *
     * @param adapter The adapter.
     * @param audioBuffer The remotely captured audio buffer.
     */
    public static void renderRemoteAudio(Link adapter, AudioBuffer audioBuffer) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream != null) {
            mediaStream.renderAudio(audioBuffer);
        }

    }

    /**
     * Render remotely captured video to the remote media stream.
     *
     * @param adapter The adapter.
     * @param videoBuffer The remotely captured video buffer.
     */
    public static void renderRemoteVideo(Link adapter, VideoBuffer videoBuffer) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream != null) {
            mediaStream.renderVideo(videoBuffer);
        }

    }

    /**
     * Sends data to remote data channel render provider from local data channel
     * capture.
     *
     * @param adapter The adapter.
     * @param dataChannel The data channel information, used to get source ID.
     * @param value The data to send.
     * @return The render result, or -1 if there is no render provider.
     */
    public static int sendData(Link adapter, DataChannelInfo dataChannel, String value) {
        RemoteDataChannelRenderProvider renderProvider = getRemoteDataChannelRenderProvider(adapter);

        if (renderProvider != null) {
            return renderProvider.render(new DataChannelBuffer(value, dataChannel.getSynchronizationSource()));
        }

        return -1;
    }

    /**
     * Sends reliable data on the specified channel.
     *
     * @param adapter The adapter.
     * @param dataChannel The reliable data channel.
     * @param value The data to send.
     * @return A value indicating whether data was sent.
     */
    public static boolean sendReliableBytes(Link adapter, ReliableDataChannel dataChannel, byte[] value) throws Exception {
        // empty payloads use a separate message type
        long messageType = (value == null || ArrayExtensions.getLength(value) == 0) ? 57L : 53L;
        ReliableDataManager dataManager = getReliableDataManager(adapter);

        if (dataManager != null) {
            dataManager.sendData(dataChannel, value, messageType);
            return true;
        }
        return false;
    }

    /**
     * Sends reliable data on the specified channel.
     *
     * @param adapter The adapter.
     * @param dataChannel The reliable data channel.
     * @param value The data to send.
     * @return A value indicating whether data was sent.
     */
    public static boolean sendReliableString(Link adapter, ReliableDataChannel dataChannel, String value) throws Exception {
        // empty strings use a separate message type
        long messageType = (value == null || StringExtensions.getLength(value) == 0) ? 56L : 51L;
        ReliableDataManager dataManager = getReliableDataManager(adapter);

        if (dataManager != null) {
            dataManager.sendData(dataChannel, Encoding.getUTF8().getBytes(value), messageType);
            return true;
        }
        return false;
    }

    static void setDataChannelSsrcMap(Link adapter, HashMap<String, String> value) {
        adapter.setDynamicValue(_dataChannelSsrcMapKey, value);
    }

    /**
     * Sets the forward error-correction parameters used with remote video
     * delta frames.
     *
     * @param adapter The adapter.
     * @param mediaStreamIndex The media stream index.
     */
    public static void setDeltaFecParameters(Link adapter, int mediaStreamIndex, FecProtectionParameters value) {
        RemoteVideoRenderProvider renderProvider = getRemoteVideoRenderProvider(adapter, mediaStreamIndex);
        if (renderProvider != null) {
            renderProvider.setDeltaFecParameters(value);
        }
    }

    /**
     * Sets the forward error-correction parameters used with remote video
     * delta frames.
     *
     * @param adapter The adapter.
     */
    public static void setDeltaFecParameters(Link adapter, FecProtectionParameters value) {
        setDeltaFecParameters(adapter, 0, value);
    }

    /**
     * Sets the forward error-correction parameters used with remote video
     * key frames.
     *
     * @param adapter The adapter.
     * @param mediaStreamIndex The media stream index.
     */
    public static void setKeyFecParameters(Link adapter, int mediaStreamIndex, FecProtectionParameters value) {
        RemoteVideoRenderProvider renderProvider = getRemoteVideoRenderProvider(adapter, mediaStreamIndex);
        if (renderProvider != null) {
            renderProvider.setKeyFecParameters(value);
        }
    }

    /**
     * Sets the forward error-correction parameters used with remote video
     * key frames.
     *
     * @param adapter The adapter.
     */
    public static void setKeyFecParameters(Link adapter, FecProtectionParameters value) {
        setKeyFecParameters(adapter, 0, value);
    }

    static void setLocalAudioRenderProvider(Link adapter, AudioRenderProvider value, int mediaStreamIndex) {
        adapter.setDynamicValue(StringExtensions.concat(_localAudioRenderKey, IntegerExtensions.toString(mediaStreamIndex)), value);
    }

    static void setLocalVideoRenderProvider(Link adapter, VideoRenderProvider value, int mediaStreamIndex) {
        adapter.setDynamicValue(StringExtensions.concat(_localVideoRenderKey, IntegerExtensions.toString(mediaStreamIndex)), value);
    }

    static void setReliableDataManager(Link adapter, ReliableDataManager value) {
        adapter.setDynamicValue(_reliableDataManagerKey, value);
    }

    static void setRemoteAudioRenderProvider(Link adapter, RemoteAudioRenderProvider value, int mediaStreamIndex) {
        adapter.setDynamicValue(StringExtensions.concat(_remoteAudioRenderKey, IntegerExtensions.toString(mediaStreamIndex)), value);
    }

    /**
     * Sets the remote volume level from 0 to 1.
     *
     * @param adapter The adapter.
     * @param volume The volume level from 0 to 1.
     * @return A value indicating whether the volume level was set on the remote
     * stream.
     */
    public static boolean setRemoteAudioVolume(Link adapter, float volume) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return false;
        }
        else {
            mediaStream.setAudioVolume(volume);
            return true;
        }

    }

    static void setRemoteDataChannelCaptureProvider(Link adapter, RemoteDataChannelCaptureProvider value) {
        adapter.setDynamicValue(_remoteDataChannelCaptureKey, value);
    }

    static void setRemoteDataChannelRenderProvider(Link adapter, RemoteDataChannelRenderProvider value) {
        adapter.setDynamicValue(_remoteDataChannelRenderKey, value);
    }

    static void setRemoteStream(Link adapter, MediaStream value) {
        synchronized (adapter) {
            adapter.setDynamicValue(_remoteStreamKey, value);
        }

    }

    static void setRemoteVideoRenderProvider(Link adapter, RemoteVideoRenderProvider value, int mediaStreamIndex) {
        adapter.setDynamicValue(StringExtensions.concat(_remoteVideoRenderKey, IntegerExtensions.toString(mediaStreamIndex)), value);
    }

    /**
     * Toggles remotely captured audio mute.
     *
     * @param adapter The adapter.
     * @return The result of the mute or unmute call.
     */
    public static boolean toggleRemoteAudioMute(Link adapter) {
        if (remoteAudioIsMuted(adapter)) {
            return unmuteRemoteAudio(adapter);
        }
        else {
            return muteRemoteAudio(adapter);
        }

    }

    /**
     * Toggles remotely captured video mute.
     *
     * @param adapter The adapter.
     * @return The result of the mute or unmute call.
     */
    public static boolean toggleRemoteVideoMute(Link adapter) {
        if (remoteVideoIsMuted(adapter)) {
            return unmuteRemoteVideo(adapter);
        }
        else {
            return muteRemoteVideo(adapter);
        }

    }

    /**
     * Unmute remotely captured audio.
     *
     * @param adapter The adapter.
     * @return A value indicating whether audio was unmuted.
     */
    public static boolean unmuteRemoteAudio(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return false;
        }
        else {
            return mediaStream.unmuteAudio();
        }

    }

    /**
     * Unmute remotely captured video.
     *
     * @param adapter The adapter.
     * @return A value indicating whether video was unmuted.
     */
    public static boolean unmuteRemoteVideo(Link adapter) {
        MediaStream mediaStream = getRemoteStream(adapter);
        if (mediaStream == null) {
            return false;
        }
        else {
            return mediaStream.unmuteVideo();
        }

    }

    static boolean unsetDataChannelSsrcMap(Link adapter) {
        return adapter.unsetDynamicValue(_dataChannelSsrcMapKey);
    }

    static boolean unsetLocalAudioRenderProvider(Link adapter, int mediaStreamIndex) {
        return adapter.unsetDynamicValue(StringExtensions.concat(_localAudioRenderKey, IntegerExtensions.toString(mediaStreamIndex)));
    }

    static boolean unsetLocalVideoRenderProvider(Link adapter, int mediaStreamIndex) {
        return adapter.unsetDynamicValue(StringExtensions.concat(_localVideoRenderKey, IntegerExtensions.toString(mediaStreamIndex)));
    }

    static boolean unsetReliableDataManager(Link adapter) {
        return adapter.unsetDynamicValue(_reliableDataManagerKey);
    }

    static boolean unsetRemoteAudioRenderProvider(Link adapter, int mediaStreamIndex) {
        return adapter.unsetDynamicValue(StringExtensions.concat(_remoteAudioRenderKey, IntegerExtensions.toString(mediaStreamIndex)));
    }

    static boolean unsetRemoteDataChannelCaptureProvider(Link adapter) {
        return adapter.unsetDynamicValue(_remoteDataChannelCaptureKey);
    }

    static boolean unsetRemoteDataChannelRenderProvider(Link adapter) {
        return adapter.unsetDynamicValue(_remoteDataChannelRenderKey);
    }

    static void unsetRemoteStream(Link adapter) {
        synchronized (adapter) {
            adapter.unsetDynamicValue(_remoteStreamKey);
        }

    }

    static boolean unsetRemoteVideoRenderProvider(Link adapter, int mediaStreamIndex) {
        return adapter.unsetDynamicValue(StringExtensions.concat(_remoteVideoRenderKey, IntegerExtensions.toString(mediaStreamIndex)));
    }

}
