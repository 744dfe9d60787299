/*
 * Turns a File into a Uri for sharing: on Android 7.0 (API 24) and up a content Uri from
 * FileProvider, and below that a plain file Uri.
 */
package cn.zenrerio.padbotlib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 文件Uri工具类：7.0及以上通过FileProvider（授权为"包名.fileprovider"，路径见xml/provider_paths）共享文件
 */
public class UriUtils {

    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider declared for this package; FileProvider throws
            // IllegalArgumentException for a file outside its configured paths.
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
