/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves (and whose cloud is
 * out of reach). Messages come from the stand-in cloud server through PushManager.deliver.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
