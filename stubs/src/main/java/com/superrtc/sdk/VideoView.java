/*
 * Stand-in for the EaseMob video renderer (com.superrtc.sdk), which no registry serves and which
 * draws natively: a plain SurfaceView that keeps its scale mode.
 */
package com.superrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
    public enum EMCallViewScaleMode {
        EMCallViewScaleModeAspectFit, EMCallViewScaleModeAspectFill
    }

    private EMCallViewScaleMode scaleMode = EMCallViewScaleMode.EMCallViewScaleModeAspectFit;
    private final Renderer renderer = new Renderer();

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleMode(EMCallViewScaleMode mode) {
        scaleMode = mode;
        requestLayout();
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /** What draws the frames into the view; disposing it lets the surface go. */
    public static class Renderer {
        private boolean disposed;

        public void dispose() {
            disposed = true;
        }
    }
}
