/*
 * Stand-in for Google Play services (com.google.android.gms: common API client and Wearable), whose
 * client talks to the Play services app, which is not here. The Wearable API connects, but no
 * watch is near: the node list is empty and nothing arrives from one.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers each Wearable call at once with a finished PendingResult. Adding a listener needs a
 * connected client and puts it in one shared list, which this class never calls back. Removing a
 * listener succeeds whether or not the client is connected.
 */
public final class Wearable {
    private static final int SUCCESS = 0;
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;
    private static final int NOT_CONNECTED = 4;

    public static final Api API = new Api("Wearable.API");

    private static final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    private static PendingResult<Status> add(GoogleApiClient client, Object listener) {
        if (!client.isConnected()) {
            return new PendingResult<Status>(new Status(NOT_CONNECTED));
        }
        listeners.add(listener);
        return new PendingResult<Status>(new Status(SUCCESS));
    }

    private static PendingResult<Status> remove(Object listener) {
        listeners.remove(listener);
        return new PendingResult<Status>(new Status(SUCCESS));
    }

    public static final DataApi DataApi = new DataApi() {
        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            return add(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            return remove(listener);
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        private int nextRequest = 1;

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            return add(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
            return remove(listener);
        }

        @Override
        public synchronized PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            // Request ids count up from 1 and are shared by every client, and the status is a
            // failure code even when the client is connected.
            final int requestId = nextRequest++;
            // no node is connected, so no message can reach one
            final Status status = new Status(client.isConnected() ? TARGET_NODE_NOT_CONNECTED : NOT_CONNECTED);
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public int getRequestId() {
                    return requestId;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
            return add(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
            return remove(listener);
        }

        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final Status status = new Status(client.isConnected() ? SUCCESS : NOT_CONNECTED);
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return Collections.emptyList();
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    private Wearable() {
    }
}
