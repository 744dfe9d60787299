/*
 * Stand-in for the AnyChat video SDK (com.bairuitech.anychat), which no registry serves and whose
 * engine is native with a cloud server: the clients of this JVM meet in an in-memory server
 * (rooms, users, text, files, camera and microphone states); video surfaces stay plain.
 */
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {
    private Context context;

    public void InitSensor(Context context) {
        this.context = context;
    }

    public void DestroySensor() {
        context = null;
    }
}
