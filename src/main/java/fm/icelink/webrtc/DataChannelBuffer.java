/*
 * Holds a data-channel payload as a string together with its synchronization source; the
 * constructor goes through the public setters, and both values can be changed later.
 */
package fm.icelink.webrtc;

import fm.Dynamic;

public class DataChannelBuffer extends Dynamic
{
    private String _data;
    private long _synchronizationSource;

    public DataChannelBuffer(String data, long synchronizationSource)
    {
        setData(data);
        setSynchronizationSource(synchronizationSource);
    }

    public String getData()
    {
        return _data;
    }
    public long getSynchronizationSource()
    {
        return _synchronizationSource;
    }
    public void setData(String value)
    {
        _data = value;
    }
    public void setSynchronizationSource(long value)
    {
        _synchronizationSource = value;
    }
}
