/*
 * Implements VideoCodec for JPEG. encode and decode convert between VideoBuffer and JPEG bytes,
 * using Android graphics classes when Platform.isAndroid() and javax.imageio otherwise. packetize
 * and depacketize hand off to one JpegPadep per instance, which splits frames into RTP packets and
 * joins them again. Every frame stands alone, so the codec never asks for key frames and ignores
 * RTCP. Encode and decode failures are logged and return null; they do not throw.
 */
package fm.icelink.webrtc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import fm.Log;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * A provider that encodes and decodes JPEG video.
 */
public class JpegCodec extends VideoCodec
{
    /**
     * Holds partly received frames between depacketize calls, so one instance serves one incoming
     * stream.
     */
    private JpegPadep padep = null;

    /**
     * Constructor
     */
    public JpegCodec()
    {        
        padep = new JpegPadep();
    }

    /**
     * Encode the specified frame.
     * @param frame Frame buffer.
     * @return Encoded frame.
     */
    public byte[] encode(VideoBuffer frame)
    {
        try
        {
            if (Platform.isAndroid())
            {
                byte[] encodable = frame.getPlane().getData();
                YuvImage image = new YuvImage(encodable, ImageFormat.NV21, frame.getWidth(), frame.getHeight(), null);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Compresses the whole frame at JPEG quality 50 out of 100.
                image.compressToJpeg(new Rect(0, 0, frame.getWidth(), frame.getHeight()), 50, os);
                byte[] compressedJpegBytes = os.toByteArray();
                os.close();
                return compressedJpegBytes;
            }

            BufferedImage image = ImageUtility.bufferToBufferedImage(frame);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The desktop path uses ImageIO's default JPEG quality.
            ImageIO.write(image, "jpg", os);
            os.flush();
            byte[] compressedJpegBytes = os.toByteArray();
            os.close();
            return compressedJpegBytes;
        }
        catch (Exception ex)
        {
            Log.error("Could not encode frame.", ex);
            return null;
        }
    }

    /**
     * Decode the specified frame.
     * @param payload Encoded frame.
     * @return Frame buffer.
     */
    public VideoBuffer decode(byte[] payload)
    {
        try
        {
            if (Platform.isAndroid())
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks for 32-bit ARGB output without dithering.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inDither = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(payload, 0, payload.length, options);
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
                bitmap.copyPixelsToBuffer(buffer);
                
                return new VideoBuffer(bitmap.getWidth(), bitmap.getHeight(), new VideoPlane(buffer.array()));
            }

            return ImageUtility.bufferedImageToBuffer(ImageIO.read(new ByteArrayInputStream(payload)));
        }
        catch (Exception ex)
        {
            Log.error("Could not decode frame.", ex);
            return null;
        }
    }

    /**
     * Packetize an encoded frame.
     * @param payload Encoded frame.
     * @return Packets.
     */
    public RTPPacket[] packetize(byte[] payload)
    {
        // The clock rate lets the padep give every packet of a frame one RTP timestamp.
        return padep.packetize(payload, this.getClockRate());
    }

    /**
     * Depacketize packets into an encoded frame.
     * @param packet Packet.
     * @return Encoded frame.
     */
    public byte[] depacketize(RTPPacket packet)
    {
        // Returns null until the packet carrying the marker bit completes a frame.
        return padep.depacketize(packet);
    }

    /**
     * Get whether the decoder needs a key frame.
     * @return whether the decoder needs a key frame.
     */
    public boolean decoderNeedsKeyFrame()
    {
        // JPEG frames do not depend on one another, so no key frame is ever requested.
        return false;
    }

    /**
     * Process incoming RTCP packets.
     * @param packets Packets.
     */
    public void processRTCP(RTCPPacket[] packets)
    {
        // RTCP feedback has no effect on this codec.
        return;
    }

    /**
     * Releases the object resources.
     */
    public void destroy()
    {
    }

    /**
     * Gets The video codec name (e.g. "VP8" or "H264").
     * @return The video codec name (e.g. "VP8" or "H264").
     */
    public String getName()
    {
        return "JPEG";
    }
}
