/*
 * Converts between JPEG frames and RTP packets. packetize wraps each JpegPacket's bytes in an
 * RTPPacket, gives them all one timestamp and sets the marker bit only on the last one.
 * depacketize parses each incoming payload into the accumulator, which keeps its state between
 * calls. When a packet carrying the marker arrives, it joins what was collected and clears the
 * accumulator.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Log;
import fm.icelink.RTPPacket;

/**
 * A class that packetizes and depacketizes JPEG frames.
 */
public class JpegPadep extends VideoPadep
{
    private JpegAccumulator _accumulator;
    
    public JpegPadep()
    {
        super();
        
        _accumulator = new JpegAccumulator();
    }

    /**
     * Depacketize an encoded frame out of a packet.
     * @param packet Packet.
     * @return Encoded frame.
     */
    public byte[] depacketize(RTPPacket packet)
    {
        JpegPacket framePacket = JpegPacket.parse(packet.getPayload());
        if (framePacket == null)
        {
            return null;
        }
        // Fragments are added before the marker check, so the marked packet's own payload ends up
        // in the frame.
        _accumulator.add(framePacket);

        byte[] frame = null;

        // Without the marker, the frame stays pending and null is returned. With it, whatever was
        // collected is returned, even if earlier fragments were dropped.
        if (packet.getMarker())
        {
            frame = JpegPacket.depacketize(_accumulator.getPackets());
            _accumulator.reset();
        }

        return frame;
    }

    /**
     * Packetize an encoded frame.
     * @param frame Encoded frame.
     * @param clockRate Clock rate.
     * @return Packets.
     */
    public RTPPacket[] packetize(byte[] frame, int clockRate)
    {
        RTPPacket[] packets = null;
        try
        {
            JpegPacket[] frames = JpegPacket.packetize(frame);
            packets = new RTPPacket[ArrayExtensions.getLength(frames)];

            // The timestamp is taken once before the loop, so all fragments of the frame share it.
            long nextTimestamp = super.getNextTimestamp(clockRate);

            for (int n = 0; n < ArrayExtensions.getLength(frames); n++)
            {
                JpegPacket frameItem = frames[n];

                RTPPacket packet = new RTPPacket(frameItem.getBytes());
                packet.setMarker(n == ArrayExtensions.getLength(frames) - 1);
                packet.setTimestamp(nextTimestamp);

                packets[n] = packet;
            }
        }
        catch (Exception ex)
        {
            // Any failure returns null, never a partial array.
            Log.error("Could not packetize JPEG frame.", ex);
            return null;
        }

        return packets;
    }
}
