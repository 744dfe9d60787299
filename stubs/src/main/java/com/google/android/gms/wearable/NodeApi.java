/*
 * Stand-in for Google Play services (com.google.android.gms: common API client and Wearable), whose
 * client talks to the Play services app, which is not here. The Wearable API connects, but no
 * watch is near: the node list is empty and nothing arrives from one.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public interface NodeApi {
    interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener);

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);
}
