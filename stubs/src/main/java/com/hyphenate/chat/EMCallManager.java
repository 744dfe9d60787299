/*
 * Stand-in for the EaseMob/Hyphenate IM and call SDK (com.hyphenate), which no registry serves and
 * whose engine is native with a cloud: the clients of this JVM reach each other through an
 * in-memory server (see EMClient); video views are plain SurfaceViews.
 */
package com.hyphenate.chat;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video call between two clients of this JVM. The caller's makeVideoCall(username) rings the
 * client logged in as username (both sides: CONNECTING, CONNECTED); the callee's answerCall()
 * accepts it (both: ACCEPTED); endCall() on either side ends it (both: DISCONNECTED); pausing or
 * resuming video/voice is told to the other side (VIDEO_PAUSE ...).
 */
public class EMCallManager {
    private static final int ERROR_NOT_IN_CALL = 803;

    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<EMCallStateChangeListener>();
    private final EMCallOptions callOptions = new EMCallOptions();
    private EMCallSurfaceView localSurface;
    private EMCallSurfaceView oppositeSurface;
    private int cameraFacing = 1;
    private EMCallManager peer;
    private boolean caller;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    EMClient client() {
        return client;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void setSurfaceView(EMCallSurfaceView local, EMCallSurfaceView opposite) {
        localSurface = local;
        oppositeSurface = opposite;
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    /** Flips between the front (1) and back (0) camera. */
    public void switchCamera() {
        cameraFacing = cameraFacing == 1 ? 0 : 1;
    }

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    /** The other party's entry: calls the client logged in as username. */
    public void makeVideoCall(String username) throws HyphenateException {
        EMClient callee = EMClient.loggedIn(username);
        synchronized (EMCallManager.class) {
            if (peer != null) {
                throw new HyphenateException(ERROR_NOT_IN_CALL + 1, "already in a call");
            }
            if (callee == null || !client.isConnected()) {
                throw new HyphenateException(ERROR_NOT_IN_CALL, "user not online: " + username);
            }
            EMCallManager other = callee.callManager();
            if (other.peer != null) {
                client.post(this, CallState.DISCONNECTED, CallError.ERROR_BUSY);
                return;
            }
            peer = other;
            other.peer = this;
            caller = true;
            other.caller = false;
        }
        client.post(this, CallState.CONNECTING, CallError.ERROR_NONE);
        client.post(peer, CallState.CONNECTING, CallError.ERROR_NONE);
        client.post(this, CallState.CONNECTED, CallError.ERROR_NONE);
        client.post(peer, CallState.CONNECTED, CallError.ERROR_NONE);
    }

    /** The callee accepts the ringing call. */
    public void answerCall() throws HyphenateException {
        EMCallManager other = requirePeer();
        if (caller) {
            throw new HyphenateException(ERROR_NOT_IN_CALL, "the caller cannot answer");
        }
        client.post(this, CallState.ACCEPTED, CallError.ERROR_NONE);
        client.post(other, CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public void endCall() throws HyphenateException {
        EMCallManager other;
        synchronized (EMCallManager.class) {
            other = requirePeer();
            other.peer = null;
            peer = null;
        }
        client.post(this, CallState.DISCONNECTED, CallError.ERROR_NONE);
        client.post(other, CallState.DISCONNECTED, CallError.ERROR_NONE);
    }

    public void pauseVideoTransfer() throws HyphenateException {
        client.post(requirePeer(), CallState.VIDEO_PAUSE, CallError.ERROR_NONE);
    }

    public void resumeVideoTransfer() throws HyphenateException {
        client.post(requirePeer(), CallState.VIDEO_RESUME, CallError.ERROR_NONE);
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        client.post(requirePeer(), CallState.VOICE_PAUSE, CallError.ERROR_NONE);
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        client.post(requirePeer(), CallState.VOICE_RESUME, CallError.ERROR_NONE);
    }

    /** Ends a call when this client logs out: the other side is cut off. */
    void hangUpOnLogout() {
        EMCallManager other;
        synchronized (EMCallManager.class) {
            other = peer;
            if (other == null) {
                return;
            }
            other.peer = null;
            peer = null;
        }
        client.post(other, CallState.DISCONNECTED, CallError.ERROR_TRANSPORT);
    }

    void fire(CallState state, CallError error) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }

    private EMCallManager requirePeer() throws HyphenateException {
        synchronized (EMCallManager.class) {
            if (peer == null) {
                throw new HyphenateException(ERROR_NOT_IN_CALL, "not in a call");
            }
            return peer;
        }
    }
}
