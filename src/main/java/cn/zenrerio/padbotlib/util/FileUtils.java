/*
 * Small file helpers that find an app-owned storage directory and close streams without passing
 * errors on.
 */
package cn.zenrerio.padbotlib.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 应用在外部存储上的文件目录，不可用时使用内部文件目录
     */
    public static String getExternalDirPath(Context context) {
        // A null type asks for the root of app-specific external storage, which is null when that
        // storage is unavailable, hence the fallback to internal files.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the path is returned even if creation fails.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 关闭流，关闭时的异常只打印
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted and ignored, so callers can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
