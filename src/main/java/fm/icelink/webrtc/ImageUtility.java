/*
 * Converts video buffers to and from pixels: any buffer format the providers produce (packed
 * RGB variants, NV12/NV21, I420/YV12 in one or three planes) to ARGB ints, and desktop
 * BufferedImages to and from BGR buffers.
 */
package fm.icelink.webrtc;

import java.awt.image.BufferedImage;

class ImageUtility
{
    /**
     * Pixels of the buffer as 0xAARRGGBB, row by row. Buffers of a custom format are read as
     * RGBA when they hold four bytes per pixel and as BGR otherwise.
     */
    public static int[] bufferToArgb(VideoBuffer buffer)
    {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        int[] pixels = new int[width * height];
        VideoPlane[] planes = buffer.getPlanes();
        VideoFormat format = buffer.getFormat();
        // Packed formats are read only from the first plane; the YUV formats fetch their other
        // planes in yuvToArgb.
        VideoPlane plane = planes[0];
        byte[] data = plane.getData();
        int index = plane.getIndex();

        if (format == VideoFormat.Custom)
        {
            // A Custom buffer counts as RGBA when its plane holds at least four bytes per pixel.
            // For example, 640x480 needs 1,228,800 bytes; anything less is read as BGR.
            format = (plane.getLength() >= width * height * 4) ? VideoFormat.RGBA : VideoFormat.BGR;
        }

        switch (format)
        {
            case NV12: case NV21: case I420: case YV12:
                yuvToArgb(buffer, format, pixels);
                break;
            default:
                // RGB and BGR take 3 bytes per pixel and every other packed format takes 4. A
                // stride of zero or less means tightly packed rows.
                int bpp = (format == VideoFormat.RGB || format == VideoFormat.BGR) ? 3 : 4;
                int stride = plane.getStride() > 0 ? plane.getStride() : width * bpp;
                for (int y = 0; y < height; y++)
                {
                    for (int x = 0; x < width; x++)
                    {
                        // For example, with index 0 and stride 1920 (640 x 3), pixel x=10, y=2
                        // starts at byte 3870.
                        int at = index + y * stride + x * bpp;
                        int r, g, b, a = 255;
                        switch (format)
                        {
                            case RGB: r = data[at]; g = data[at + 1]; b = data[at + 2]; break;
                            case ARGB: a = data[at]; r = data[at + 1]; g = data[at + 2]; b = data[at + 3]; break;
                            case ABGR: a = data[at]; b = data[at + 1]; g = data[at + 2]; r = data[at + 3]; break;
                            case RGBA: r = data[at]; g = data[at + 1]; b = data[at + 2]; a = data[at + 3]; break;
                            case BGRA: b = data[at]; g = data[at + 1]; r = data[at + 2]; a = data[at + 3]; break;
                            // BGR, and any other format that reaches this point, is read as B, G,
                            // R with alpha 255.
                            default: b = data[at]; g = data[at + 1]; r = data[at + 2]; break;
                        }
                        // Masking with 0xFF turns Java's signed bytes into 0..255 before shifting.
                        pixels[y * width + x] = ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
                    }
                }
                break;
        }
        return pixels;
    }

    private static void yuvToArgb(VideoBuffer buffer, VideoFormat format, int[] pixels)
    {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        VideoPlane[] planes = buffer.getPlanes();
        // Chroma is halved in each direction, rounding up, so a width of 5 gives 3 chroma columns.
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;

        byte[] yData = planes[0].getData();
        int yIndex = planes[0].getIndex();
        int yStride = planes[0].getStride() > 0 ? planes[0].getStride() : width;

        // Chroma planes: separate planes when given, otherwise they follow the luma plane.
        byte[] uData, vData;
        int uIndex, vIndex, uStride, vStride, uStep, vStep;
        boolean semiPlanar = (format == VideoFormat.NV12 || format == VideoFormat.NV21);
        if (semiPlanar)
        {
            byte[] cData = planes.length > 1 ? planes[1].getData() : yData;
            // Without a second plane, the interleaved chroma starts right after the luma rows.
            // NV12 puts U first and NV21 puts V first, with a step of 2 bytes between samples.
            int cIndex = planes.length > 1 ? planes[1].getIndex() : yIndex + yStride * height;
            int cStride = (planes.length > 1 && planes[1].getStride() > 0) ? planes[1].getStride() : yStride;
            uData = cData;
            vData = cData;
            uStride = cStride;
            vStride = cStride;
            uStep = 2;
            vStep = 2;
            uIndex = (format == VideoFormat.NV12) ? cIndex : cIndex + 1;
            vIndex = (format == VideoFormat.NV12) ? cIndex + 1 : cIndex;
        }
        else
        {
            uStep = 1;
            vStep = 1;
            if (planes.length > 2)
            {
                // I420 stores U before V, and YV12 stores V before U.
                VideoPlane u = (format == VideoFormat.I420) ? planes[1] : planes[2];
                VideoPlane v = (format == VideoFormat.I420) ? planes[2] : planes[1];
                uData = u.getData();
                vData = v.getData();
                uIndex = u.getIndex();
                vIndex = v.getIndex();
                uStride = u.getStride() > 0 ? u.getStride() : chromaWidth;
                vStride = v.getStride() > 0 ? v.getStride() : chromaWidth;
            }
            else
            {
                // In a single buffer, the two chroma planes follow the luma plane, each tightly
                // packed at chromaWidth x chromaHeight. For 4x4 I420 at index 0, U starts at 16
                // and V at 20.
                int first = yIndex + yStride * height;
                int second = first + chromaWidth * chromaHeight;
                uData = yData;
                vData = yData;
                uIndex = (format == VideoFormat.I420) ? first : second;
                vIndex = (format == VideoFormat.I420) ? second : first;
                uStride = chromaWidth;
                vStride = chromaWidth;
            }
        }

        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // Luma has offset 16 and chroma 128. Y below 16 is clamped to 0. Each chroma
                // sample is shared by a 2x2 block of pixels.
                int Y = (yData[yIndex + y * yStride + x] & 0xFF) - 16;
                int U = (uData[uIndex + (y / 2) * uStride + (x / 2) * uStep] & 0xFF) - 128;
                int V = (vData[vIndex + (y / 2) * vStride + (x / 2) * vStep] & 0xFF) - 128;
                if (Y < 0)
                {
                    Y = 0;
                }
                // ITU-R BT.601 limited range to RGB.
                int r = (298 * Y + 409 * V + 128) >> 8;
                // For example, Y=235 with U=V=128 gives Y'=219, so r = (298*219 + 128) >> 8 = 255,
                // and likewise g and b, which is white.
                int g = (298 * Y - 100 * U - 208 * V + 128) >> 8;
                int b = (298 * Y + 516 * U + 128) >> 8;
                // The results are clamped to 0..255 because the integer coefficients can overshoot
                // at the extremes.
                r = r < 0 ? 0 : (r > 255 ? 255 : r);
                g = g < 0 ? 0 : (g > 255 ? 255 : g);
                b = b < 0 ? 0 : (b > 255 ? 255 : b);
                pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    public static BufferedImage bufferToBufferedImage(VideoBuffer buffer)
    {
        // TYPE_INT_RGB drops the alpha that bufferToArgb produced.
        BufferedImage image = new BufferedImage(buffer.getWidth(), buffer.getHeight(), BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, buffer.getWidth(), buffer.getHeight(), bufferToArgb(buffer), 0, buffer.getWidth());
        return image;
    }

    public static VideoBuffer bufferedImageToBuffer(BufferedImage image)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        // getRGB returns the pixels as ARGB ints in the default RGB colour model.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        byte[] data = new byte[width * height * 3];
        for (int i = 0, at = 0; i < pixels.length; i++, at += 3)
        {
            // The low byte is blue, then green, then red, which matches the BGR format. Alpha is
            // dropped.
            data[at] = (byte)pixels[i];
            data[at + 1] = (byte)(pixels[i] >> 8);
            data[at + 2] = (byte)(pixels[i] >> 16);
        }
        // Rows are tightly packed, so the stride is width x 3.
        return new VideoBuffer(width, height, new VideoPlane(data, width * 3), VideoFormat.BGR);
    }
}
