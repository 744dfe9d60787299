/*
 * Stand-in for the AnyChat video SDK (com.bairuitech.anychat), which no registry serves and whose
 * engine is native with a cloud server: the clients of this JVM meet in an in-memory server
 * (rooms, users, text, files, camera and microphone states); video surfaces stay plain.
 */
package com.bairuitech.anychat;

public class AnyChatOutParam {
    private int intValue;

    public int GetIntValue() {
        return intValue;
    }

    public void SetIntValue(int value) {
        intValue = value;
    }
}
