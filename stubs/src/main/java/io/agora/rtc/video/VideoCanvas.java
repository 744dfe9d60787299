/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc), which no registry serves for the JVM (its engine is
 * native, with a cloud): the engines of this JVM meet in an in-memory registry of channels (see
 * RtcEngine); video views are plain SurfaceViews.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
