/*
 * Stand-in for the AnyChat video SDK (com.bairuitech.anychat), which no registry serves and whose
 * engine is native with a cloud server: the clients of this JVM meet in an in-memory server
 * (rooms, users, text, files, camera and microphone states); video surfaces stay plain.
 */
package com.bairuitech.anychat;

public interface AnyChatTransDataEvent {
    void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId);

    void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen);

    void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wParam, int lParam, int dwTaskId);

    void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen);
}
