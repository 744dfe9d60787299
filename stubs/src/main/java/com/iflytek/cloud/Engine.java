/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Runs an engine's callbacks on the main thread at their time, and cancels a session's callbacks. */
class Engine {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object session = new Object();

    synchronized Object newSession() {
        handler.removeCallbacksAndMessages(session);
        session = new Object();
        return session;
    }

    synchronized void cancel() {
        handler.removeCallbacksAndMessages(session);
        session = new Object();
    }

    /** Runs once on the main thread; not part of a session, so cancel() leaves it. */
    void post(Runnable runnable) {
        handler.post(runnable);
    }

    void at(Object token, long delayMillis, Runnable runnable) {
        handler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis);
    }
}
