/*
 * Stand-in for the Android HTTP download manager library (com.coolerfall.download), which no
 * registry serves: downloads a URL to a file for real over the OkHttpClient the caller gives.
 */
package com.coolerfall.download;

public class DownloadCallback {
    public void onStart(int downloadId, long totalBytes) {
    }

    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
