/*
 * Stand-in for the EaseMob/Hyphenate IM and call SDK (com.hyphenate), which no registry serves and
 * whose engine is native with a cloud: the clients of this JVM reach each other through an
 * in-memory server (see EMClient); video views are plain SurfaceViews.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * getInstance() is the app's client. Another party in the same JVM (a robot or a test) makes its
 * own with new EMClient(), init()s it and logs in under another name; each login is listed in the
 * in-memory server, so messages (chatManager().sendMessage) and calls (callManager()) reach the
 * client logged in as the receiver. Login and sending answer on the SDK's own thread; message,
 * connection and call-state listeners are called on the main thread.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();
    private static final Map<String, EMClient> server = new HashMap<String, EMClient>();
    private static final ExecutorService sdkThread = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMCallManager callManager = new EMCallManager(this);
    private Context context;
    private EMOptions options;
    private boolean debugMode;
    private volatile String currentUser;

    public EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    static EMClient loggedIn(String username) {
        synchronized (server) {
            return username == null ? null : server.get(username);
        }
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void login(final String username, String password, final EMCallBack callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    callback.onError(1, "the SDK is not initialised");
                    return;
                }
                if (username == null || username.isEmpty()) {
                    callback.onError(101, "invalid user name");
                    return;
                }
                synchronized (server) {
                    if (currentUser != null) {
                        callback.onError(200, "user already login");
                        return;
                    }
                    EMClient previous = server.get(username);
                    if (previous != null && previous != EMClient.this) {
                        // the same account logs in elsewhere: the earlier client is put off
                        previous.kickedOff();
                    }
                    server.put(username, EMClient.this);
                    currentUser = username;
                }
                callback.onSuccess();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EMConnectionListener listener : connectionListeners) {
                            listener.onConnected();
                        }
                    }
                });
            }
        });
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                callManager.hangUpOnLogout();
                synchronized (server) {
                    if (currentUser != null && server.get(currentUser) == EMClient.this) {
                        server.remove(currentUser);
                    }
                    currentUser = null;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    private void kickedOff() {
        callManager.hangUpOnLogout();
        currentUser = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    // 206: USER_LOGIN_ANOTHER_DEVICE
                    listener.onDisconnected(206);
                }
            }
        });
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    void runAsync(Runnable runnable) {
        sdkThread.execute(runnable);
    }

    void post(final EMCallManager target, final CallState state, final CallError error) {
        target.client().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.fire(state, error);
            }
        });
    }
}
