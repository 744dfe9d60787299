package fm.icelink.webrtc;

import fm.AsyncException;
import fm.Delegate;
import fm.Guid;
import fm.SingleAction;
import fm.icelink.Link;
import fm.icelink.UnhandledExceptionArgs;

/** 
 * Represents a reliable data channel between peers.
 */
public class ReliableDataChannel
{
    private String _identifier;
    String getIdentifier()
    {
        return _identifier;
    }
    
    /** 
     * The label of the channel.
     */
    private String _label;
    public String getLabel()
    {
        return _label;
    }

    public void setLabel(String value)
    {
        _label = value;
    }

    private SingleAction<ReliableDataReceiveArgs> _onReceive;
    /** 
     * An event that is raised when data is received on the channel.
     */
    public SingleAction<ReliableDataReceiveArgs> getOnReceive()
    {
        return _onReceive;
    }

    public void setOnReceive(SingleAction<ReliableDataReceiveArgs> value)
    {
        _onReceive = value;
    }

    /** 
     * An event that is raised when an exception occurs in the channels callbacks.
     */
    private SingleAction<UnhandledExceptionArgs> _onUnhandledException;

    public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
    {
        _onUnhandledException = Delegate.<UnhandledExceptionArgs>combine(_onUnhandledException, value);
        return value;
    }

    public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
    {
        _onUnhandledException = Delegate.<UnhandledExceptionArgs>remove(_onUnhandledException, value);
    }

    /** 
     * The reliable data subprotocol to use for the data channel.
     */
    private String _subprotocol;
    public String getSubprotocol()
    {
        return _subprotocol;
    }

    public void setSubprotocol(String value)
    {
        _subprotocol = value;
    }

    private boolean _unordered;
    /** 
     * The unordered option of the data channel.
     */
    public boolean getUnordered()
    {
        return _unordered;
    }

    public void setUnordered(boolean value)
    {
        _unordered = value;
    }

    void raiseOnReceiveBytes(Link link, byte[] bytes) throws Exception
    {
        SingleAction<ReliableDataReceiveArgs> onReceive = getOnReceive();
        if (onReceive != null)
        {
            try
            {
                ReliableDataReceiveArgs args = new ReliableDataReceiveArgs();
                args.setLink(link);
                args.setConference(link.getConference());
                args.setChannel(this);
                args.setDataBytes(bytes);
                args.setDynamicProperties(link.getDynamicProperties());
                onReceive.invoke(args);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "ReliableDataChannel -> OnReceiveBytes");
                }
            }
        }
    }

    void raiseOnReceiveString(Link link, String dataString) throws Exception
    {
        SingleAction<ReliableDataReceiveArgs> onReceive = getOnReceive();
        if (onReceive != null)
        {
            try
            {
                ReliableDataReceiveArgs args = new ReliableDataReceiveArgs();
                args.setLink(link);
                args.setConference(link.getConference());
                args.setChannel(this);
                args.setDataString(dataString);
                args.setDynamicProperties(link.getDynamicProperties());
                onReceive.invoke(args);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "ReliableDataChannel -> OnReceiveString");
                }
            }
        }
    }

    private boolean raiseUnhandledException(Exception ex) throws Exception
    {
        SingleAction<UnhandledExceptionArgs> onUnhandledException = _onUnhandledException;
        if (onUnhandledException != null)
        {
            UnhandledExceptionArgs args = new UnhandledExceptionArgs();
            args.setException(ex);
            try
            {
                onUnhandledException.invoke(args);
            }
            catch (Exception ex2)
            {
                AsyncException.asyncThrow(ex2, "ReliableDataChannel -> OnUnhandledException");
            }
            return args.getHandled();
        }
        return false;
    }

    /** 
     * Create a reliable data channel.
     * @param label The label of the data channel.
     */
    public ReliableDataChannel(String label)
    {
        this(false, label);
    }

    private ReliableDataChannel()
    {
        setIdentifier(Guid.newGuid().toString());
    }

    /** 
     * Create a reliable data channel.
     * @param unordered The unordered option of the data channel.
     * @param label The label of the data channel.
     * @param subprotocol The reliable data subprotocol to use for the data channel.
     */
    public ReliableDataChannel(boolean unordered, String label, String subprotocol)
    {
        this();

        setUnordered(unordered);
        setLabel(label);
        setSubprotocol(subprotocol);
    }

    /** 
     * Create a reliable data channel.
     * @param unordered The unordered option of the data channel.
     * @param label The label of the data channel.
     */
    public ReliableDataChannel(boolean unordered, String label)
    {
        this(unordered, label, "");
    }

    /** 
     * Returns the ReliableDataChannel object represented by the input JSON string.
     * @param rdc The serialized object.
     */
    public static ReliableDataChannel fromJson(String rdc) throws Exception
    {
        return Serializer.deserializeReliableDataChannel(rdc);
    }

    /** 
     * Returns the ReliableDataChannels object represented by the input JSON string.
     * @param rdcs The serialized object.
     */
    public static ReliableDataChannel[] fromJsonMultiple(String rdcs) throws Exception
    {
        return Serializer.deserializeReliableDataChannelArray(rdcs);
    }

    void setIdentifier(String value)
    {
        _identifier = value;
    }

    /** 
     * Returns the JSON representation of a ReliableDataChannel object.
     * @param rdc The object of which to create a JSON representation.
     */
    public static String toJson(ReliableDataChannel rdc)
    {
        return Serializer.serializeReliableDataChannel(rdc);
    }

    /** 
     * Returns the JSON representation of this ReliableDataChannel object.
     */
    public String toJson()
    {
        return toJson(this);
    }

    /** 
     * Returns the JSON representation of a ReliableDataChannel object.
     * @param rdcs The object(s) of which to create a JSON representation.
     */
    public static String toJsonMultiple(ReliableDataChannel[] rdcs)
    {
        return Serializer.serializeReliableDataChannelArray(rdcs);
    }

}
