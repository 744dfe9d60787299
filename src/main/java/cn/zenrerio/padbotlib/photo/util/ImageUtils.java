/*
 * Static bitmap helpers that scale a resource or bitmap to an exact pixel size, decode a file from
 * a path, and blur a bitmap into an ImageView. The blur copies the pixels into an int array and
 * runs three rounds of a horizontal then a vertical box average over it. Each channel, alpha
 * included, is averaged separately.
 */
package cn.zenrerio.padbotlib.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片工具类：缩放、读取本地图片、模糊
 */
public class ImageUtils {

    /**
     * 读取资源图片并缩放到指定宽高（像素）
     */
    public static Drawable getScaleDrawable(Context context, int resId, int width, int height) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        if (source == null) {
            return null;
        }
        // Aspect ratio is not kept: the decoded bitmap is stretched to exactly width by height.
        Bitmap scaled = getScaleBitmap(context, source, width, height);
        return new BitmapDrawable(context.getResources(), scaled);
    }

    /**
     * 将图片缩放到指定宽高（像素）
     */
    public static Bitmap getScaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        // Invalid target sizes, and a bitmap that already matches, return the input itself, so
        // callers may get the same object back rather than a copy.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 读取本地图片文件，不存在或无法解码时返回null
     */
    public static Bitmap GetLocalBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 把图片模糊后显示在ImageView上
     *
     * @param radius 模糊半径（像素）
     */
    public static void blurImageView(Context context, Bitmap bitmap, ImageView imageView, float radius) {
        if (bitmap == null || imageView == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is rounded and forced to at least 1, so 0.3 becomes 1 and every call blurs.
        int r = Math.max(1, Math.round(radius));
        // 三次盒式模糊近似高斯模糊
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlurHorizontal(pixels, width, height, r);
            pixels = boxBlurVertical(pixels, width, height, r);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), blurred));
    }

    private static int[] boxBlurHorizontal(int[] in, int width, int height, int r) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                // The window is clipped at the edges, so edge pixels average fewer neighbours:
                // with width 5 and r 2, x 0 averages indices 0..2 and x 2 averages 0..4.
                int from = Math.max(0, x - r);
                int to = Math.min(width - 1, x + r);
                out[row + x] = average(in, row + from, row + to, 1);
            }
        }
        return out;
    }

    private static int[] boxBlurVertical(int[] in, int width, int height, int r) {
        int[] out = new int[in.length];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int from = Math.max(0, y - r);
                int to = Math.min(height - 1, y + r);
                // Indices step by width so the window walks down a single column.
                out[y * width + x] = average(in, from * width + x, to * width + x, width);
            }
        }
        return out;
    }

    /**
     * Every caller passes from ≤ to, so count is at least 1 and the divisions are defined.
     */
    private static int average(int[] pixels, int from, int to, int step) {
        long a = 0, red = 0, green = 0, blue = 0;
        int count = 0;
        for (int i = from; i <= to; i += step) {
            int p = pixels[i];
            // The unsigned shift keeps alpha from sign-extending, and the mask keeps only the top
            // byte.
            a += (p >>> 24) & 0xff;
            red += (p >> 16) & 0xff;
            green += (p >> 8) & 0xff;
            blue += p & 0xff;
            count++;
        }
        return (int) ((a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count));
    }
}
