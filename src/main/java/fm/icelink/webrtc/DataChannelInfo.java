/*
 * Describes one data channel: a label, a random CNAME and synchronization source, and the handlers
 * for received data. Package code calls raiseOnReceive with the link and payload. It wraps them in
 * receive args for the onReceive handler and passes any exception that handler throws to the
 * unhandled-exception handlers, which may mark it handled. JSON conversion is delegated to
 * Serializer.
 */
package fm.icelink.webrtc;

import fm.AsyncException;
import fm.Delegate;
import fm.IntegerExtensions;
import fm.LockedRandomizer;
import fm.ParseAssistant;
import fm.SingleAction;
import fm.icelink.Link;
import fm.icelink.UnhandledExceptionArgs;

public class DataChannelInfo
{
    private String _cname;
    private String _label;
    /**
     * Holds one handler: setOnReceive replaces it, unlike the unhandled-exception handlers, which
     * are combined.
     */
    private SingleAction<DataChannelReceiveArgs> _onReceive;
    private SingleAction<UnhandledExceptionArgs> _onUnhandledException;
    public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value) {
        _onUnhandledException = Delegate.combine(_onUnhandledException, value);
        return value;
    }

    private long _synchronizationSource;

    public DataChannelInfo(String label) throws Exception {
        // The package constructor runs first, so the label is set on top of a random source and
        // CNAME.
        this();
        this.setLabel(label);
    }

    DataChannelInfo() throws Exception {
          // The four random parts fill the four bytes of a 32-bit value, with the top one limited
          // below 128. Assuming next(n) returns values below n, the sum is at most 127*0x1000000 +
          // 255*0x10000 + 255*0x100 + 255 = 0x7FFFFFFF, which stays a non-negative int. The string
          // round trip turns it into a long.
          this.setSynchronizationSource(ParseAssistant.parseLongValue(IntegerExtensions.toString((LockedRandomizer.next(128) * 0x1000000) + (LockedRandomizer.next(256) * 0x10000) + (LockedRandomizer.next(256) * 0x100) + LockedRandomizer.next(256))));
          // Each instance gets a fresh random 16-character CNAME.
          this.setCname(LockedRandomizer.randomString(16));
    }

    public static DataChannelInfo fromJson(String json) throws Exception {
      return Serializer.deserializeDataChannelInfo(json);
    }

    public static DataChannelInfo[] fromJsonMultiple(String json) throws Exception {
      return Serializer.deserializeDataChannelInfoArray(json);
    }

    public String getCname()
    {
      return _cname;
    }
    public String getLabel()
    {
      return _label;
    }
    public SingleAction<DataChannelReceiveArgs> getOnReceive()
    {
      return _onReceive;
    }
    public long getSynchronizationSource()
    {
      return _synchronizationSource;
    }
    void raiseOnReceive(Link link, String data) throws Exception {
      SingleAction<DataChannelReceiveArgs> onReceive = this.getOnReceive();

      // If we have handler.
      if (onReceive != null)
      {
        try
        {
          DataChannelReceiveArgs args = new DataChannelReceiveArgs();
          args.setLink(link);
          args.setConference(link.getConference());
          args.setChannelInfo(this);
          args.setData(data);
          // The link's dynamic properties are passed on, so handlers see the same per-link values.
          args.setDynamicProperties(link.getDynamicProperties());
          onReceive.invoke(args);
        }
        catch (Exception ex)
        {
          // If no handler marks the exception handled, it is rethrown asynchronously instead of
          // reaching the caller.
          if (!this.raiseUnhandledException(ex))
          {
            AsyncException.asyncThrow(ex, "DataChannelInfo -> OnReceive");
          }
        }
      }
    }
    private boolean raiseUnhandledException(Exception exception) throws Exception {
        boolean handled = false;
      SingleAction<UnhandledExceptionArgs> onUnhandledException = _onUnhandledException;

      // if we have a handler.
      if (onUnhandledException != null)
      {
        UnhandledExceptionArgs args = new UnhandledExceptionArgs();
        args.setException(exception);
        try
        {
          onUnhandledException.invoke(args);
        }
        catch (Exception ex2)
        {
          // A throwing handler is reported asynchronously, but the handled flag it may have set on
          // args is still read.
          AsyncException.asyncThrow(ex2, "DataChannelInfo -> OnUnhandledException");
        }
        handled = args.getHandled();
      }

      // False when no handler is registered.
      return handled;
    }
    public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value) {
        _onUnhandledException = Delegate.remove(_onUnhandledException, value);
    }

    /**
    * Sets the name of the data channel.
    */
    public void setCname(String value)
    {
      _cname = value;
    }
      
    /**
    * Sets the label of the data channel.
    */
    public void setLabel(String value)
    {
      _label = value;
    }
    public void setOnReceive(SingleAction<DataChannelReceiveArgs> value)
    {
      _onReceive = value;
    }
      
    /**
    * Sets the synchronization source of the data channel.
    */
    public void setSynchronizationSource(long value)
    {
      _synchronizationSource = value;
    }

    public String toJson() {
      return toJson(this);
    }

    public static String toJson(DataChannelInfo instance) {
      return Serializer.serializeDataChannelInfo(instance);
    }

    public static String toJsonMultiple(DataChannelInfo[] instance) {
      return Serializer.serializeDataChannelInfoArray(instance);
    }
}
