package fm.websync;

import fm.NullableBoolean;
import fm.SingleAction;
import fm.StringExtensions;

/**
* Represents a request to subscribe to a channel on the server and supports assigning callbacks.
*
*/
public class SubscribeArgs extends BaseInputArgs
{
	String[] __channels;
	private NullableBoolean _autoResubscribe = new NullableBoolean();
	private boolean _isResubscribe;
	private SingleAction<SubscribeCompleteArgs> _onComplete;
	private SingleAction<SubscribeFailureArgs> _onFailure;
	private SingleAction<SubscribeReceiveArgs> _onReceive;
	private SingleAction<SubscribeSuccessArgs> _onSuccess;
	/**
	* Gets or sets whether the client should attempt to auto-resubscribe if the subscribe request fails due to reconnecting.  By default this value is <tt>null</tt>, which means the client will automatically resubscribe.  Setting the value to <tt>false</tt> will not auto-resubscribe and setting it to <tt>true</tt> indicates to do a resubscribe attempt every time.
	*/
	public NullableBoolean getAutoResubscribe()
	{
		return _autoResubscribe;
	}

	/**
	* Gets the channel to which the user will subscribe.  This channel's meaning is user-defined.  The client that is initiating this subscription would not handle receive events for this channel.  This value cannot be <tt>null</tt>.
	*/
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}

	/**
	* Gets the channels to which the client will subscribe.  These channels' meanings are user-defined.  The client that is initiating this subscription would not handle receive events for this channel.  These values cannot be <tt>null</tt>.
	*/
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}

	/**
	* Gets whether this method of operation is being invoked internally due to an automatic resubscribe.
	*/
	boolean getIsResubscribe()
	{
		return _isResubscribe;
	}

	/**
	* Gets or sets the callback that is raised when the client is no longer subscribed to this channel.
	*/
	public SingleAction<SubscribeCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	/**
	* Gets or sets the callback that is raised if the subscribe request fails.
	* <p>
	* It's generally a good idea for your <tt>failure</tt> callback to implement some sort of automatic retry logic so that the client will re-attempt to subscribe at some point if the subscribe request fails.
	* </p>
	*/
	public SingleAction<SubscribeFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	/**
	* Gets or sets the callback that is called when a message is received on the channel.
	*/
	public SingleAction<SubscribeReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}

	/**
	* Gets or sets the callback that is raised after the server receives the subscribe request and can either allow or deny the request.
	*/
	public SingleAction<SubscribeSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	* Gets or sets a tag, whose meaning is user-defined, that can be associated with a subscribe or unsubscribe operation.
	*/
	public String getTag() throws Exception
	{
		return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))!=null ? fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
	}


	/**
	* Initializes a new instance of the {@link SubscribeArgs } class.  This is the constructor that should be used for implementing subscribes for a single channel.
	*/

	public SubscribeArgs(String channel) throws Exception
	{
		this.setChannel(channel);
	}
	/**
	* Initializes a new instance of the {@link SubscribeArgs } class.  This is the constructor that should be used for implementing subscribes for a single channel with an additional tag value.

	*/
	public SubscribeArgs(String channel, String tag) throws Exception
	{
		this.setChannel(channel);
		this.setTag(tag);
	}

	/**
	* Initializes a new instance of the {@link SubscribeArgs } class.  This is the constructor that should be used for implementing subscribes for multiple channels.
	*/
	public SubscribeArgs(String[] channels) throws Exception
	{
		this.setChannels(channels);
	}

	/**
	* Initializes a new instance of the {@link SubscribeArgs } class.  This is the constructor that should be used for implementing subscribes for multiple channels with an additional tag value.
	*/
	public SubscribeArgs(String[] channels, String tag) throws Exception
	{
		this.setChannels(channels);
		this.setTag(tag);
	}

	/**
	* Gets or sets whether the client should attempt to auto-resubscribe if the subscribe request fails due to reconnecting.  By default this value is <tt>null</tt>, which means the client will automatically resubscribe.  Setting the value to <tt>false</tt> will not auto-resubscribe and setting it to <tt>true</tt> indicates to do a resubscribe attempt every time.
	*/
	public void setAutoResubscribe(NullableBoolean value)
	{
		_autoResubscribe = value;
	}

	/**
	* Sets the channel to which the user will subscribe.  This channel's meaning is user-defined.  The client that is initiating this subscription would not handle receive events for this channel.  This value cannot be <tt>null</tt>.
	*/
	public void setChannel(String value) throws Exception
	{
		this.__channels = Extensible.sharedSetChannel(value);
	}

	/**
	* Sets the channels to which the client will subscribe.  These channels' meanings are user-defined.  The client that is initiating this subscription would not handle receive events for this channel.  These values cannot be <tt>null</tt>.
	*/
	public void setChannels(String[] value) throws Exception
	{
		this.__channels = Extensible.sharedSetChannels(value);
	}

	/**
	* Sets whether this method of operation is being invoked internally due to an automatic resubscribe.
	*/
	void setIsResubscribe(boolean value)
	{
		_isResubscribe = value;
	}

	/**
	* Sets the callback that is raised when the client is no longer subscribed to this channel.
	*/
	public void setOnComplete(SingleAction<SubscribeCompleteArgs> value)
	{
		this._onComplete = value;
	}

	/**
	* Sets the callback that is raised if the subscribe request fails.
	* <p>
	* It's generally a good idea for your <tt>failure</tt> callback to implement some sort of automatic retry logic so that the client will re-attempt to subscribe at some point if the subscribe request fails.
	* </p>
	*/
	public void setOnFailure(SingleAction<SubscribeFailureArgs> value)
	{
		this._onFailure = value;
	}

	/**
	* Sets the callback that is called when a message is received on the channel.
	*/
	public void setOnReceive(SingleAction<SubscribeReceiveArgs> value)
	{
		this._onReceive = value;
	}

	/**
	* Sets the callback that is raised after the server receives the subscribe request and can either allow or deny the request.
	*/
	public void setOnSuccess(SingleAction<SubscribeSuccessArgs> value)
	{
		this._onSuccess = value;
	}

	/**
	* Sets a tag, whose meaning is user-defined, that can be associated with a subscribe or unsubscribe operation.
	*/
	public void setTag(String value) throws Exception
	{
		super.setExtensionValueJson("fm.tag", fm.Serializer.serializeString(value == null ? StringExtensions.empty : value), false);
	}
}
