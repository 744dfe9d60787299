/*
 * Stand-in for the Android HTTP download manager library (com.coolerfall.download), which no
 * registry serves: downloads a URL to a file for real over the OkHttpClient the caller gives.
 */
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

/**
 * Holds the settings a download is built from: the builder fills them in, and a missing callback
 * is replaced by a DownloadCallback whose methods do nothing.
 */
public final class DownloadRequest {
    final String url;
    final DownloadCallback downloadCallback;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final int allowedNetworkTypes;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        downloadCallback = builder.downloadCallback == null ? new DownloadCallback() : builder.downloadCallback;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        allowedNetworkTypes = builder.allowedNetworkTypes;
    }

    public static final class Builder {
        private String url;
        private DownloadCallback downloadCallback;
        private long retryIntervalMillis = 3000;
        private long progressIntervalMillis = 100;
        private int allowedNetworkTypes;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder allowedNetworkTypes(int allowedNetworkTypes) {
            this.allowedNetworkTypes = allowedNetworkTypes;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
