/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves
 * and whose store is a cloud: objects are files under a local folder, the system property
 * "padbot.oss.dir" (default: <java.io.tmpdir>/padbot-oss), as <folder>/<bucket>/<objectKey>.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Copies an uploaded file into the store folder on a worker thread; the callbacks come from it, as with the SDK. */
public class OSSClient implements OSS {
    public static final String PROPERTY = "padbot.oss.dir";

    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;

    /**
     * The context, endpoint and credential provider are only stored; nothing is signed or sent,
     * whereas the SDK client uses them to authenticate its HTTP requests to the endpoint.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
    }

    /** The folder that holds the objects of a bucket. */
    public static File bucketFolder(String bucket) {
        String root = System.getProperty(PROPERTY, new File(System.getProperty("java.io.tmpdir"), "padbot-oss").getPath());
        return new File(root, bucket == null ? "" : bucket);
    }

    /**
     * Unlike the SDK, whose asyncPutObject returns a task that can be cancelled or waited on, this
     * returns nothing, and a failure comes only as a ClientException with a null ServiceException,
     * never as an error reported by the server.
     */
    @Override
    public void asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File source = new File(request.getUploadFilePath());
                if (!source.isFile()) {
                    completedCallback.onFailure(request, new ClientException("file not found: " + source, null), null);
                    return;
                }
                File target = new File(bucketFolder(request.getBucketName()), request.getObjectKey());
                try {
                    String eTag = copy(source, target, request);
                    completedCallback.onSuccess(request, new PutObjectResult(eTag));
                } catch (IOException e) {
                    completedCallback.onFailure(request, new ClientException(e.getMessage(), e), null);
                }
            }
        });
    }

    private static String copy(File source, File target, PutObjectRequest request) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        long total = source.length();
        long done = 0;
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        File partial = new File(target.getPath() + ".part");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                done += n;
                if (progress != null) {
                    progress.onProgress(request, done, total);
                }
            }
        }
        if (!partial.renameTo(target)) {
            target.delete();
            if (!partial.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
        }
        StringBuilder eTag = new StringBuilder();
        for (byte b : md5.digest()) {
            eTag.append(String.format("%02X", b));
        }
        return eTag.toString();
    }
}
