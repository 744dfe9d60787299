/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
