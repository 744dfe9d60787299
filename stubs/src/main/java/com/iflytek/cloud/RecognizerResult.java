/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
