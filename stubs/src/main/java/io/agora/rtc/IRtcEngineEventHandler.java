/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), which no registry serves for the JVM (its engine is
 * native, with a cloud): the engines of this JVM meet in an in-memory registry of channels (see
 * RtcEngine); video views are plain SurfaceViews.
 */
package io.agora.rtc;

/** The engine's events; each comes on the main thread. */
public abstract class IRtcEngineEventHandler {
    public void onLocalUserRegistered(int uid, String userAccount) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }
}
