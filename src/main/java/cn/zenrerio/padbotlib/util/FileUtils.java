package cn.zenrerio.padbotlib.util;

import android.content.Context;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 应用在外部存储上的文件目录，不可用时使用内部文件目录
     */
    public static String getExternalDirPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
