/*
 * Stand-in for the AnyChat video SDK (com.bairuitech.anychat), which no registry serves and whose
 * engine is native with a cloud server: the clients of this JVM meet in an in-memory server
 * (rooms, users, text, files, camera and microphone states); video surfaces stay plain.
 */
package com.bairuitech.anychat;

import android.content.Context;
import android.view.SurfaceHolder;

/** The local camera's preview surface: which camera is chosen and whether the surface exists. */
public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    private Context context;
    private int cameraIndex;
    private SurfaceHolder holder;

    public void SetContext(Context context) {
        this.context = context;
    }

    public void SelectVideoCapture(int index) {
        cameraIndex = index;
    }

    public void setCameraDisplayOrientation() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.holder == holder) {
            this.holder = null;
        }
    }
}
