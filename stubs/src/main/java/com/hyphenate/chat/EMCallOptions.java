/*
 * Stand-in for the EaseMob/Hyphenate IM and call SDK (com.hyphenate), which no registry serves and
 * whose engine is native with a cloud: the clients of this JVM reach each other through an
 * in-memory server (see EMClient); video views are plain SurfaceViews.
 */
package com.hyphenate.chat;

public class EMCallOptions {
    private int videoWidth = 320;
    private int videoHeight = 240;
    private int rotation;
    private int minVideoKbps;
    private int maxVideoKbps;
    private int maxVideoFrameRate;

    public void setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setMinVideoKbps(int kbps) {
        minVideoKbps = kbps;
    }

    public void setMaxVideoKbps(int kbps) {
        maxVideoKbps = kbps;
    }

    public void setMaxVideoFrameRate(int frameRate) {
        maxVideoFrameRate = frameRate;
    }
}
