package fm.icelink.webrtc;

class DataChannelRenderInitializeArgs
{
    private DataChannelInfo[] _channels;

    public DataChannelRenderInitializeArgs() { }
        
    /**
    * Gets the data channels of the data-channel render.
    */
    public DataChannelInfo[] getChannels()
    {
        return _channels;
    }
    public void setChannels(DataChannelInfo[] value)
    {
        _channels = value;
    }
}
