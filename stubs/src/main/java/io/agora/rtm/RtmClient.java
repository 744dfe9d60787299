/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm), which no registry serves for the JVM (its engine is
 * native, with a cloud): the clients of this JVM reach each other through an in-memory registry of
 * logged-in users (see RtmClient).
 *
 * Each createInstance() gives one client (the app's, and another for a robot or a test). A client
 * logs in under a user id within its App ID; sendMessageToPeer hands the text to the client logged
 * in as the peer (its listener's onMessageReceived, with the sender's id). A peer that is offline
 * gets the message at its next login when offline messaging was asked for (the sender is told
 * "cached", error 4), else the sender is told the peer is unreachable (error 3). Logging in under
 * an id that another client holds puts that client off (state ABORTED, reason REMOTE_LOGIN).
 * Callbacks and listener events come on the main thread.
 */
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    private static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
    private static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    private static final int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;
    private static final int RENEW_TOKEN_ERR_USER_NOT_LOGGED_IN = 102;
    private static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
    private static final int PEER_MESSAGE_ERR_CACHED_BY_SERVER = 4;
    private static final int PEER_MESSAGE_ERR_INVALID_USERID = 6;
    private static final int PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;

    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTING = 2;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_STATE_ABORTED = 5;
    private static final int CONNECTION_CHANGE_REASON_LOGIN = 1;
    private static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    private static final int CONNECTION_CHANGE_REASON_LOGOUT = 6;
    private static final int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8;

    // the in-memory cloud, per App ID: who is logged in, and messages kept for offline users
    private static final Object cloud = new Object();
    private static final Map<String, Map<String, RtmClient>> online = new HashMap<String, Map<String, RtmClient>>();
    /**
     * Messages for an offline peer wait here with no limit of age or count, until that peer logs
     * in within this JVM; the SDK's server keeps cached offline messages only for a limited time.
     */
    private static final Map<String, Map<String, List<String[]>>> offline = new HashMap<String, Map<String, List<String[]>>>();

    private final String appId;
    private final RtmClientListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String userId;
    /**
     * Written by login and renewToken but never read, so no login fails for a wrong or expired
     * token and onTokenExpired is never called; the SDK's server checks the token and calls
     * onTokenExpired when it runs out.
     */
    private String token;

    private RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (context == null || appId == null || appId.trim().isEmpty()) {
            throw new IllegalArgumentException("Agora RTM: invalid App ID");
        }
        return new RtmClient(appId, listener);
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void login(String token, final String userId, final ResultCallback<Void> callback) {
        // Only empty, blank and over-long ids are refused here; the SDK also refuses characters
        // outside its allowed set and the literal id "null".
        if (userId == null || userId.trim().isEmpty() || userId.length() > 64) {
            fail(callback, LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
            return;
        }
        final RtmClient putOff;
        final List<String[]> kept;
        synchronized (cloud) {
            if (this.userId != null) {
                fail(callback, LOGIN_ERR_ALREADY_LOGIN, "already logged in");
                return;
            }
            Map<String, RtmClient> users = users(online, appId);
            putOff = users.get(userId);
            if (putOff != null) {
                putOff.userId = null;
            }
            users.put(userId, this);
            this.userId = userId;
            this.token = token;
            kept = users(offline, appId).remove(userId);
        }
        if (putOff != null) {
            putOff.post(new Runnable() {
                @Override
                public void run() {
                    putOff.listener.onConnectionStateChanged(CONNECTION_STATE_ABORTED, CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGE_REASON_LOGIN);
                listener.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
                if (callback != null) {
                    callback.onSuccess(null);
                }
                if (kept != null) {
                    for (String[] message : kept) {
                        listener.onMessageReceived(new RtmMessage(message[1]), message[0]);
                    }
                }
            }
        });
    }

    public void logout(final ResultCallback<Void> callback) {
        synchronized (cloud) {
            if (userId == null) {
                fail(callback, LOGOUT_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Map<String, RtmClient> users = users(online, appId);
            if (users.get(userId) == this) {
                users.remove(userId);
            }
            userId = null;
            token = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public void renewToken(String token, final ResultCallback<Void> callback) {
        synchronized (cloud) {
            if (userId == null) {
                fail(callback, RENEW_TOKEN_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            this.token = token;
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
    }

    /**
     * options.enableHistoricalMessaging is never read, so nothing is kept as message history even
     * when the sender asks for it, as the SDK would.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, final ResultCallback<Void> callback) {
        final RtmClient peer;
        final String from;
        final String text = message.getText();
        synchronized (cloud) {
            from = userId;
            if (from == null) {
                fail(callback, PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (peerId == null || peerId.trim().isEmpty()) {
                fail(callback, PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
                return;
            }
            peer = users(online, appId).get(peerId);
            if (peer == null) {
                if (options != null && options.enableOfflineMessaging) {
                    Map<String, List<String[]>> kept = users(offline, appId);
                    List<String[]> messages = kept.get(peerId);
                    if (messages == null) {
                        messages = new ArrayList<String[]>();
                        kept.put(peerId, messages);
                    }
                    messages.add(new String[]{from, text});
                    fail(callback, PEER_MESSAGE_ERR_CACHED_BY_SERVER, "peer offline: message cached");
                } else {
                    fail(callback, PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer unreachable");
                }
                return;
            }
        }
        peer.post(new Runnable() {
            @Override
            public void run() {
                peer.listener.onMessageReceived(new RtmMessage(text), from);
            }
        });
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
    }

    private static <T> Map<String, T> users(Map<String, Map<String, T>> byApp, String appId) {
        Map<String, T> users = byApp.get(appId);
        if (users == null) {
            users = new HashMap<String, T>();
            byApp.put(appId, users);
        }
        return users;
    }

    private void fail(final ResultCallback<Void> callback, final int code, final String description) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new ErrorInfo(code, description));
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
