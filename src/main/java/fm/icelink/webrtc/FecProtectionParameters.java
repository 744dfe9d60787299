/*
 * How much ULP FEC (RFC 5109) to send: the protection rate (FEC packets per media packet, in
 * 1/256 units), how many frames one group of FEC packets covers, and the kind of packet masks.
 */
package fm.icelink.webrtc;

public class FecProtectionParameters
{
    private int _fecRate = 64;
    private int _maxFecFrames = 1;
    private FecMaskType _fecMaskType = FecMaskType.Random;

    /**
     * Gets the protection rate: 0 sends no FEC, 256 one FEC packet per media packet. The default
     * 64 sends one FEC packet for every four media packets.
     */
    public int getFecRate()
    {
        return _fecRate;
    }
    public void setFecRate(int value)
    {
        _fecRate = value;
    }

    public int getMaxFecFrames()
    {
        return _maxFecFrames;
    }
    public void setMaxFecFrames(int value)
    {
        _maxFecFrames = value;
    }

    public FecMaskType getFecMaskType()
    {
        return _fecMaskType;
    }
    public void setFecMaskType(FecMaskType value)
    {
        _fecMaskType = value;
    }
}
