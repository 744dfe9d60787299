/*
 * Stand-in for the EaseMob/Hyphenate IM and call SDK (com.hyphenate), which no registry serves and
 * whose engine is native with a cloud: the clients of this JVM reach each other through an
 * in-memory server (see EMClient); video views are plain SurfaceViews.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends messages to the client logged in as the message's receiver; its listeners get them. */
public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
    private final List<EMMessage> conversation = new ArrayList<EMMessage>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The messages of this login are kept in memory; there is nothing older to load. */
    public void loadAllConversations() {
    }

    public void sendMessage(final EMMessage message) {
        final EMCallBack callback = message.getMessageStatusCallback();
        message.setFrom(client.getCurrentUser());
        final EMClient target = client.isConnected() ? EMClient.loggedIn(message.getTo()) : null;
        client.runAsync(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    if (callback != null) {
                        // 500: the receiver is not online (or we are not logged in)
                        callback.onError(500, "user not online: " + message.getTo());
                    }
                    return;
                }
                synchronized (conversation) {
                    conversation.add(message);
                }
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        target.chatManager().receive(message);
                    }
                });
                if (callback != null) {
                    callback.onProgress(100, "sent");
                    callback.onSuccess();
                }
            }
        });
    }

    void receive(EMMessage message) {
        synchronized (conversation) {
            conversation.add(message);
        }
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            if (message.getType() == EMMessage.Type.CMD) {
                listener.onCmdMessageReceived(messages);
            } else {
                listener.onMessageReceived(messages);
            }
        }
    }
}
