/*
 * Collects the JpegPacket fragments of one frame in arrival order until JpegPadep reads them and
 * calls reset.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;

import java.util.ArrayList;

/**
 * Accumulates incoming JPEG RTP packets.
 */
public class JpegAccumulator
{
    private ArrayList<JpegPacket> __packets;

    /**
     * Add a JPEG packet to the accumulator.
     * @param packet The packet to add.
     */
    public void add(JpegPacket packet)
    {
        // A frame can only begin with the fragment at offset 0. Later fragments that arrive while
        // nothing is collected are dropped, so a frame whose start was lost is never partly
        // assembled. The order of fragments is not checked.
        if (packet.getFragmentOffset() == 0 || ArrayListExtensions.getCount(__packets) > 0)
        {
            __packets.add(packet);
        }
    }

    /**
     * Gets the currently accumulated packets.
     * @return The currently accumulated packets.
     */
    public JpegPacket[] getPackets()
    {
        return __packets.toArray(new JpegPacket[] {  });
    }

    /**
     * Clear all current packets.
     */
    public void reset()
    {
        __packets = new ArrayList<JpegPacket>();
    }

    public JpegAccumulator()
    {
        __packets = new ArrayList<JpegPacket>();
    }
}
