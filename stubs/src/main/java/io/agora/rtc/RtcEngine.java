/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), which no registry serves for the JVM (its engine is
 * native, with a cloud): the engines of this JVM meet in an in-memory registry of channels (see
 * RtcEngine); video views are plain SurfaceViews.
 *
 * Each create() gives one engine, one party (the app's, and another for a robot or a test). Engines
 * of the same App ID that join the same channel meet: each gets onJoinChannelSuccess, and
 * onUserJoined for every other one in the channel; leaving gives the others onUserOffline. User
 * accounts map to uids per App ID (registerLocalUserAccount / joinChannelWithUserAccount).
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final int ERR_OK = 0;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;
    private static final int ERR_NOT_INITIALIZED = -7;

    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTING = 2;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    private static final int CONNECTION_CHANGED_CONNECTING = 0;
    private static final int USER_OFFLINE_QUIT = 0;

    // the in-memory cloud: per App ID, the uid of each user account and the members of each channel
    private static final Object cloud = new Object();
    private static final Map<String, Map<String, Integer>> accounts = new HashMap<String, Map<String, Integer>>();
    private static final Map<String, Map<String, List<RtcEngine>>> channels = new HashMap<String, Map<String, List<RtcEngine>>>();
    private static int nextUid = 1000;

    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String channel;
    private int uid;
    private long joinedAt;
    private boolean previewing;
    private boolean localVideoEnabled = true;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean frontCamera = true;
    private VideoEncoderConfiguration videoEncoderConfiguration;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<Integer, VideoCanvas>();
    private int localRenderMode = VideoCanvas.RENDER_MODE_HIDDEN;
    private final Map<Integer, Integer> remoteRenderModes = new HashMap<Integer, Integer>();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.trim().isEmpty()) {
            // as the SDK: no engine without a valid App ID (error 101)
            throw new RuntimeException("Agora engine: invalid App ID (error 101)");
        }
        return new RtcEngine(appId, handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int registerLocalUserAccount(String appId, final String userAccount) {
        if (!this.appId.equals(appId) || userAccount == null || userAccount.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        final int registered = uidOf(userAccount);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLocalUserRegistered(registered, userAccount);
            }
        });
        return ERR_OK;
    }

    /**
     * The token is ignored and every join is admitted, whereas the Agora SDK checks it when the
     * project requires tokens.
     */
    public int joinChannelWithUserAccount(String token, final String channelName, String userAccount) {
        if (channelName == null || channelName.isEmpty() || userAccount == null || userAccount.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        final List<RtcEngine> others;
        synchronized (cloud) {
            if (channel != null) {
                return ERR_REFUSED;
            }
            uid = uidOf(userAccount);
            channel = channelName;
            joinedAt = SystemClock.elapsedRealtime();
            List<RtcEngine> members = members(channelName);
            others = new ArrayList<RtcEngine>(members);
            members.add(this);
        }
        final int myUid = uid;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGED_CONNECTING);
                handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
                // Elapsed is fixed at 0 in this stub; the SDK reports the milliseconds from the
                // join call to this event.
                handler.onJoinChannelSuccess(channelName, myUid, 0);
            }
        });
        for (final RtcEngine other : others) {
            final int otherUid = other.uid;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onUserJoined(otherUid, 0);
                }
            });
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.handler.onUserJoined(myUid, other.elapsed());
                }
            });
        }
        return ERR_OK;
    }

    public int leaveChannel() {
        final List<RtcEngine> others;
        final int myUid;
        synchronized (cloud) {
            if (channel == null) {
                return ERR_OK;
            }
            List<RtcEngine> members = members(channel);
            members.remove(this);
            others = new ArrayList<RtcEngine>(members);
            channel = null;
            myUid = uid;
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL);
            }
        });
        for (final RtcEngine other : others) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.handler.onUserOffline(myUid, USER_OFFLINE_QUIT);
                }
            });
        }
        return ERR_OK;
    }

    /**
     * Only the flag is recorded here; no camera capture starts or stops, unlike the SDK, which
     * turns capture on or off.
     */
    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return ERR_OK;
    }

    public int startPreview() {
        if (localCanvas == null) {
            return ERR_NOT_INITIALIZED;
        }
        previewing = true;
        return ERR_OK;
    }

    public int stopPreview() {
        previewing = false;
        return ERR_OK;
    }

    /**
     * Only the flag is kept; no stream is sent or withheld in this stub, unlike the SDK, where
     * muting stops publishing the local stream to the channel.
     */
    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return ERR_OK;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return ERR_OK;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null || config.dimensions == null) {
            return ERR_INVALID_ARGUMENT;
        }
        videoEncoderConfiguration = config;
        return ERR_OK;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        if (canvas != null) {
            localRenderMode = canvas.renderMode;
        }
        return ERR_OK;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
            remoteRenderModes.put(canvas.uid, canvas.renderMode);
        }
        return ERR_OK;
    }

    /**
     * mirrorMode is ignored here, unlike the SDK, which applies it to the local view.
     */
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        localRenderMode = renderMode;
        return ERR_OK;
    }

    /**
     * mirrorMode is ignored here, unlike the SDK, which applies it to that user's view.
     */
    public int setRemoteRenderMode(int userId, int renderMode, int mirrorMode) {
        remoteRenderModes.put(userId, renderMode);
        return ERR_OK;
    }

    /**
     * Only a flag flips; no camera is switched in this stub, unlike the SDK.
     */
    public int switchCamera() {
        frontCamera = !frontCamera;
        return ERR_OK;
    }

    private int uidOf(String userAccount) {
        synchronized (cloud) {
            Map<String, Integer> byAccount = accounts.get(appId);
            if (byAccount == null) {
                byAccount = new HashMap<String, Integer>();
                accounts.put(appId, byAccount);
            }
            Integer id = byAccount.get(userAccount);
            if (id == null) {
                id = nextUid++;
                byAccount.put(userAccount, id);
            }
            return id;
        }
    }

    private List<RtcEngine> members(String channelName) {
        Map<String, List<RtcEngine>> byName = channels.get(appId);
        if (byName == null) {
            byName = new HashMap<String, List<RtcEngine>>();
            channels.put(appId, byName);
        }
        List<RtcEngine> members = byName.get(channelName);
        if (members == null) {
            members = new ArrayList<RtcEngine>();
            byName.put(channelName, members);
        }
        return members;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
