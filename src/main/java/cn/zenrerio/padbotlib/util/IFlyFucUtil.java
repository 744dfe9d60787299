/*
 * Reads an asset file fully into memory and decodes it with the given charset, returning an empty
 * string when reading fails.
 */
package cn.zenrerio.padbotlib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 语音识别的辅助工具
 */
public class IFlyFucUtil {

    /**
     * 读取assets下的文件内容（如语法文件）
     *
     * @return 文件内容，读取失败返回空字符串
     */
    public static String readFile(Context context, String fileName, String encoding) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1, so any file length works, and the whole
            // content is held in memory.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // An unknown encoding name throws UnsupportedEncodingException, which is an
            // IOException, so that case also ends in the empty-string return.
            return new String(out.toByteArray(), encoding);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on both success and failure; an error on close is only printed
            // and does not change the returned value.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
