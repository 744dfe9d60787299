/*
 * Turns a video buffer into an Android bitmap for image views.
 */
package fm.icelink.webrtc;

import android.graphics.Bitmap;

class AndroidImageUtility
{
    public static Bitmap bufferToBitmap(VideoBuffer buffer)
    {
        int[] pixels = ImageUtility.bufferToArgb(buffer);
        return Bitmap.createBitmap(pixels, buffer.getWidth(), buffer.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
