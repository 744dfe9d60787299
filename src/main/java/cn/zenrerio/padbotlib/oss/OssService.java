/*
 * Uploads a local file to a fixed OSS bucket through the Aliyun OSS SDK client and reports
 * progress, success and failure to one registered listener. The SDK callbacks are re-posted to the
 * main looper. The listener field is read only when each posted task runs, so a listener set or
 * cleared later still affects pending notifications. Access keys are read from the system
 * properties once, in the constructor, so they must be set before an instance is created.
 */
package cn.zenrerio.padbotlib.oss;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 通话中传送的图片保存在阿里云OSS：上传本地图片，结果在主线程通过IOssImageInterFace告知界面。
 * 访问密钥由系统属性 padbot.oss.accessKeyId、padbot.oss.accessKeySecret 设置。
 */
public class OssService {

    private static final String TAG = "OssService";

    private OSS oss;
    private String bucket;
    private IOssImageInterFace ossImageInterFace;
    /**
     * Main-looper handler that moves every SDK callback onto the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param endpoint OSS服务地址
     * @param bucket   存放图片的bucket
     */
    public OssService(Context context, String endpoint, String bucket) {
        this.bucket = bucket;
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                System.getProperty("padbot.oss.accessKeyId", ""),
                System.getProperty("padbot.oss.accessKeySecret", ""));
        this.oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider);
    }

    public void setOssImageInterFace(IOssImageInterFace ossImageInterFace) {
        this.ossImageInterFace = ossImageInterFace;
    }

    /**
     * 异步上传图片
     *
     * @param objectKey     图片在OSS上的名称
     * @param localFilePath 本地图片路径
     */
    public void asyncPutImage(String objectKey, String localFilePath) {
        // The upload runs asynchronously: this method returns at once, and results arrive only
        // through the listener.
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                handler.post(() -> {
                    // totalSize > 0 avoids division by zero. The percent uses long arithmetic, so
                    // 512 of 2048 bytes gives 51200/2048 = 25.
                    if (ossImageInterFace != null && totalSize > 0) {
                        ossImageInterFace.upLoadProgress((int) (currentSize * 100 / totalSize));
                    }
                });
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "upload success: " + request.getObjectKey());
                handler.post(() -> {
                    if (ossImageInterFace != null) {
                        ossImageInterFace.upLoadSuccess();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // The service error message is preferred over the client error message; with
                // neither, an empty string is passed on.
                String message = serviceException != null ? serviceException.getMessage()
                        : (clientException != null ? clientException.getMessage() : "");
                Log.e(TAG, "upload failed: " + message);
                handler.post(() -> {
                    if (ossImageInterFace != null) {
                        ossImageInterFace.upLoadFailed(message);
                    }
                });
            }
        });
    }

    /**
     * 图片上传、下载、删除结果的回调
     */
    public interface IOssImageInterFace {
        void upLoadSuccess();

        void upLoadProgress(int progress);

        void upLoadFailed(String msg);

        void deleteSucess();

        void deleteFailed(String msg);

        void downloadComplete(Bitmap bitmap);

        void downLoadProgress(int progress);

        void downloadFail(String msg);
    }
}
