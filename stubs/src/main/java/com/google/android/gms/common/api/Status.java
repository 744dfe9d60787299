/*
 * Stand-in for Google Play services (com.google.android.gms: common API client and Wearable), whose
 * client talks to the Play services app, which is not here. The Wearable API connects, but no
 * watch is near: the node list is empty and nothing arrives from one.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
