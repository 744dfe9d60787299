/*
 * Stand-in for the Android HTTP download manager library (com.coolerfall.download), which no
 * registry serves: downloads a URL to a file for real over the OkHttpClient the caller gives.
 */
package com.coolerfall.download;

public interface Logger {
    void log(String message);
}
