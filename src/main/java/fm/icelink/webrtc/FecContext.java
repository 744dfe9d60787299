/*
 * Packet masks for ULP FEC (RFC 5109): which of up to 48 media packets each FEC packet
 * protects. Random masks interleave (FEC packet i protects media packets i, i+m, i+2m, ...), so
 * a burst of losses hits different FEC packets; bursty masks give each FEC packet one run of
 * consecutive media packets.
 */
package fm.icelink.webrtc;

public class FecContext
{
    public static final int MaxMediaPackets = 48;

    public FecContext()
    {
    }

    /**
     * One mask per FEC packet; bit 47 (the most significant of 48) stands for the first media
     * packet, as in the FEC level header.
     */
    public long[] getPacketMasks(int mediaCount, int fecCount, FecMaskType maskType)
    {
        long[] masks = new long[fecCount];
        for (int j = 0; j < mediaCount; j++)
        {
            int i;
            if (maskType == FecMaskType.Bursty)
            {
                i = (int)((long)j * fecCount / mediaCount);
            }
            else
            {
                i = j % fecCount;
            }
            masks[i] |= 1L << (47 - j);
        }
        return masks;
    }
}
