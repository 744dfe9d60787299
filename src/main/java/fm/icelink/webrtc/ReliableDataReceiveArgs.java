package fm.icelink.webrtc;

import fm.icelink.BaseLinkArgs;

/** 
 * Provides information about received data.
 */
public class ReliableDataReceiveArgs extends BaseLinkArgs
{
    private ReliableDataChannel _channel;
    /** 
     * The data channel the data was received on.
     */
    public ReliableDataChannel getChannel()
    {
        return _channel;
    }

    void setChannel(ReliableDataChannel value)
    {
        _channel = value;
    }

    private byte[] _dataBytes;
    /** 
     * The bytes received, or null if a string was received instead.
     */
    public byte[] getDataBytes()
    {
        return _dataBytes;
    }

    void setDataBytes(byte[] value)
    {
        _dataBytes = value;
    }

    private String _dataString;
    /** 
     * The string received, or null if bytes were received instead.
     */
    public String getDataString()
    {
        return _dataString;
    }

    void setDataString(String value)
    {
        _dataString = value;
    }

    /** 
     * The reliable data type received.
     */
    public ReliableDataType getDataType()
    {
        if (getDataString() != null)
        {
            return ReliableDataType.String;
        }
        return ReliableDataType.Binary;
    }

    /** 
     * Returns the ReliableDataReceiveArgs object represented by the input JSON string.
     * @param rdra The serialized object.
     */
    public static ReliableDataReceiveArgs fromJson(String rdra) throws Exception
    {
        return Serializer.deserializeReliableDataReceiveArgs(rdra);
    }

    /** 
     * Returns the JSON representation of a ReliableDataReceiveArgs object.
     * @param rdra The object of which to create a JSON representation.
     */
    public static String toJson(ReliableDataReceiveArgs rdra)
    {
        return Serializer.serializeReliableDataReceiveArgs(rdra);
    }

    /** 
     * Returns the JSON representation of this ReliableDataReceiveArgs object.
     */
    public String toJson()
    {
        return toJson(this);
    }

}
