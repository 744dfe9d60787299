/*
 * Stand-in for the AnyChat video SDK (com.bairuitech.anychat), which no registry serves and whose
 * engine is native with a cloud server: the clients of this JVM meet in an in-memory server
 * (rooms, users, text, files, camera and microphone states); video surfaces stay plain.
 */
package com.bairuitech.anychat;

public interface AnyChatBaseEvent {
    void OnAnyChatConnectMessage(boolean bSuccess);

    void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

    void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);

    void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId);

    void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter);

    void OnAnyChatLinkCloseMessage(int dwErrorCode);
}
