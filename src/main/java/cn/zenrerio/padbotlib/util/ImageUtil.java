/*
 * Maps the result of an image-picking intent to a local file path, or null when none can be found.
 */
package cn.zenrerio.padbotlib.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片选择结果的工具类
 */
public class ImageUtil {

    /**
     * 取选中图片在本地的路径
     *
     * @param sourceIntent 发起选择的Intent
     * @param data         选择返回的Intent
     * @return 本地文件路径，取不到返回null
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
        Uri uri = null;
        // The result intent's data is tried first, and the launching intent's data is used only
        // when the result carries no URI.
        if (data != null) {
            uri = data.getData();
        }
        if (uri == null && sourceIntent != null) {
            uri = sourceIntent.getData();
        }
        if (uri == null) {
            return null;
        }
        // A file URI already carries the local path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // A content URI is resolved by reading the MediaStore DATA column of the first row; null
        // comes back when there is no cursor, no row or no such column, or when the query throws.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    // The cursor is closed on every path, including the early return inside the
                    // try.
                    cursor.close();
                }
            }
            return null;
        }
        // Other schemes, or a URI without a scheme, fall back to the URI's raw path component.
        return uri.getPath();
    }
}
