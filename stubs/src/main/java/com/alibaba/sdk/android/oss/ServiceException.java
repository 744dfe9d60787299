/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves
 * and whose store is a cloud: objects are files under a local folder, the system property
 * "padbot.oss.dir" (default: <java.io.tmpdir>/padbot-oss), as <folder>/<bucket>/<objectKey>.
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final int statusCode;

    public ServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
