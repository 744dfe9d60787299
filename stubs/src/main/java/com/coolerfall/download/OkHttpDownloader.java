/*
 * Stand-in for the Android HTTP download manager library (com.coolerfall.download), which no
 * registry serves: downloads a URL to a file for real over the OkHttpClient the caller gives.
 */
package com.coolerfall.download;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDownloader {
    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    Response start(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
