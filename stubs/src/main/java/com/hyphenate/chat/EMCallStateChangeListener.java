/*
 * Stand-in for the EaseMob/Hyphenate IM and call SDK (com.hyphenate), which no registry serves and
 * whose engine is native with a cloud: the clients of this JVM reach each other through an
 * in-memory server (see EMClient); video views are plain SurfaceViews.
 */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState {
        IDLE, CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED,
        NETWORK_UNSTABLE, NETWORK_NORMAL, NETWORK_DISCONNECTED,
        VIDEO_PAUSE, VIDEO_RESUME, VOICE_PAUSE, VOICE_RESUME
    }

    enum CallError {
        ERROR_NONE, REJECTED, ERROR_UNAVAILABLE, ERROR_BUSY, ERROR_TRANSPORT
    }

    void onCallStateChanged(CallState callState, CallError error);
}
