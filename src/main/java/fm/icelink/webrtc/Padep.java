/*
 * Base of the packetizer/depacketizers: turns the RTP packets of one stream back into encoded
 * frames. The media-specific subclasses add packetize with the arguments their media needs.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

public abstract class Padep
{
    protected Padep()
    {
    }

    /**
     * Returns the encoded frame completed by this packet, or null while the frame is still
     * incomplete.
     */
    public abstract byte[] depacketize(RTPPacket packet);
}
