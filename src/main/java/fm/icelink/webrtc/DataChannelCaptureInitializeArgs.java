package fm.icelink.webrtc;

public class DataChannelCaptureInitializeArgs
{
    private int _clockRate;
        
    /**
    * Gets the clock rate of the data-channel capture.
    */
    public int getClockRate()
    {
        return _clockRate;
    }
    public void setClockRate(int value)
    {
        _clockRate = value;
    }
}
