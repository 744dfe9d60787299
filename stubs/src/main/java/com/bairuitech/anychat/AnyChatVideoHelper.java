/*
 * Stand-in for the AnyChat video SDK (com.bairuitech.anychat), which no registry serves and whose
 * engine is native with a cloud server: the clients of this JVM meet in an in-memory server
 * (rooms, users, text, files, camera and microphone states); video surfaces stay plain.
 */
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Remote video surfaces bound for drawing, and which user each shows. */
public class AnyChatVideoHelper {
    private final List<SurfaceHolder> surfaces = new ArrayList<SurfaceHolder>();
    private final Map<Integer, Integer> users = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> rotations = new HashMap<Integer, Integer>();

    public synchronized int bindVideo(SurfaceHolder holder) {
        surfaces.add(holder);
        return surfaces.size() - 1;
    }

    public synchronized void SetVideoUser(int index, int userId) {
        users.put(index, userId);
    }

    public synchronized void setRocationIncrement(int userId, int increment) {
        rotations.put(userId, increment);
    }
}
