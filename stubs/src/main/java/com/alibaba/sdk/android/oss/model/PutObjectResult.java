/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves
 * and whose store is a cloud: objects are files under a local folder, the system property
 * "padbot.oss.dir" (default: <java.io.tmpdir>/padbot-oss), as <folder>/<bucket>/<objectKey>.
 */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }
}
