/*
 * Stand-in for the Android HTTP download manager library (com.coolerfall.download), which no
 * registry serves: downloads a URL to a file for real over the OkHttpClient the caller gives.
 */
package com.coolerfall.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * Runs each added request on a thread of its pool; callbacks come on the main thread.
 * The file goes to the context's external cache directory (or its cache directory) under the
 * URL's last path segment. A failed transfer is retried up to three times.
 */
public final class DownloadManager {
    private static final int MAX_RETRY = 3;
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Context context;
    private final OkHttpDownloader downloader;
    private final ExecutorService executor;
    private final Logger logger;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Builder builder) {
        context = builder.context;
        downloader = builder.downloader;
        executor = Executors.newFixedThreadPool(builder.threadPoolSize);
        logger = builder.logger != null ? builder.logger : new Logger() {
            @Override
            public void log(String message) {
            }
        };
    }

    public int add(final DownloadRequest request) {
        final int downloadId = NEXT_ID.getAndIncrement();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(downloadId, request);
            }
        });
        return downloadId;
    }

    private void download(final int id, DownloadRequest request) {
        final DownloadCallback callback = request.downloadCallback;
        File target = destination(request);
        int statusCode = 0;
        String error = null;
        for (int attempt = 0; attempt <= MAX_RETRY; attempt++) {
            if (attempt > 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRetry(id);
                    }
                });
                try {
                    Thread.sleep(request.retryIntervalMillis);
                } catch (InterruptedException e) {
                    return;
                }
            }
            logger.log("download " + id + ": " + request.url + " -> " + target);
            try (Response response = downloader.start(request.url)) {
                statusCode = response.code();
                if (!response.isSuccessful()) {
                    error = "HTTP " + statusCode + " " + response.message();
                    continue;
                }
                final long total = response.body().contentLength();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(id, total);
                    }
                });
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long written = 0;
                long lastProgress = 0;
                // Every attempt rewrites the target from its first byte and keeps no partial file
                // to resume from, unlike the library, which supports breakpoint downloads.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        long now = System.currentTimeMillis();
                        if (now - lastProgress >= request.progressIntervalMillis) {
                            lastProgress = now;
                            final long bytes = written;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(id, bytes, total > 0 ? total : bytes);
                                }
                            });
                        }
                    }
                }
                final long bytes = written;
                final String path = target.getAbsolutePath();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(id, bytes, total > 0 ? total : bytes);
                        callback.onSuccess(id, path);
                    }
                });
                return;
            } catch (IOException e) {
                error = e.toString();
            }
        }
        final int code = statusCode;
        final String message = error;
        logger.log("download " + id + " failed: " + message);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(id, code, message);
            }
        });
    }

    private File destination(DownloadRequest request) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        String name = Uri.parse(request.url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "download_" + System.currentTimeMillis();
        }
        return new File(dir, name);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static final class Builder {
        private Context context;
        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;
        private Logger logger;

        public Builder context(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
