package fm.websync;

import fm.SingleAction;
import fm.StringExtensions;

/**
* Represents a request to unsubscribe from a channel on the server and supports assigning callbacks.
*
*/
public class UnsubscribeArgs extends BaseInputArgs
{
	String[] __channels;
	private SingleAction<UnsubscribeCompleteArgs> _onComplete;
	private SingleAction<UnsubscribeFailureArgs> _onFailure;
	private SingleAction<UnsubscribeSuccessArgs> _onSuccess;
	/**
	* Gets the channel to which the user will unsubscribe.  This channel's meaning is user-defined.  The client that is initiating this subscription would not handle receive events for this channel.  This value cannot be <tt>null</tt>.
	*/
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}

	/**
	* Gets the channels to which the client will unsubscribe.  These channels' meanings are user-defined.  The client that is initiating this subscription would not handle receive events for this channel.  These values cannot be <tt>null</tt>.
	*/
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}

	/**
	* Gets or sets the callback that is raised when the client is no longer subscribed to this channel.
	*/
	public SingleAction<UnsubscribeCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	/**
	* Gets or sets the callback that is raised if the unsubscribe request fails.
	* <p>
	* It's generally a good idea for your <tt>failure</tt> callback to implement some sort of automatic retry logic so that the client will re-attempt to subscribe at some point if the unsubscribe request fails.
	* </p>
	*/
	public SingleAction<UnsubscribeFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	/**
	* Gets or sets the callback that is raised after the server receives the unsubscribe request and can either allow or deny the request.
	*/
	public SingleAction<UnsubscribeSuccessArgs> getOnSuccess()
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
	* Initializes a new instance of the {@link UnsubscribeArgs } class.  This is the constructor that should be used for implementing unsubscribes for a single channel.
	*/

	public UnsubscribeArgs(String channel) throws Exception
	{
		this.setChannel(channel);
	}
	/**
	* Initializes a new instance of the {@link UnsubscribeArgs } class.  This is the constructor that should be used for implementing unsubscribes for a single channel with an additional tag value.

	*/
	public UnsubscribeArgs(String channel, String tag) throws Exception
	{
		this.setChannel(channel);
		this.setTag(tag);
	}

	/**
	* Initializes a new instance of the {@link UnsubscribeArgs } class.  This is the constructor that should be used for implementing unsubscribes for multiple channels.
	*/
	public UnsubscribeArgs(String[] channels) throws Exception
	{
		this.setChannels(channels);
	}

	/**
	* Initializes a new instance of the {@link UnsubscribeArgs } class.  This is the constructor that should be used for implementing unsubscribes for multiple channels with an additional tag value.
	*/
	public UnsubscribeArgs(String[] channels, String tag) throws Exception
	{
		this.setChannels(channels);
		this.setTag(tag);
	}

	/**
	* Sets the channel to which the user will unsubscribe.  This channel's meaning is user-defined.  The client that is initiating this subscription would not handle receive events for this channel.  This value cannot be <tt>null</tt>.
	*/
	public void setChannel(String value) throws Exception
	{
		this.__channels = Extensible.sharedSetChannel(value);
	}

	/**
	* Sets the channels to which the client will unsubscribe.  These channels' meanings are user-defined.  The client that is initiating this subscription would not handle receive events for this channel.  These values cannot be <tt>null</tt>.
	*/
	public void setChannels(String[] value) throws Exception
	{
		this.__channels = Extensible.sharedSetChannels(value);
	}

	/**
	* Sets the callback that is raised when the client is no longer subscribed to this channel.
	*/
	public void setOnComplete(SingleAction<UnsubscribeCompleteArgs> value)
	{
		this._onComplete = value;
	}

	/**
	* Sets the callback that is raised if the unsubscribe request fails.
	* <p>
	* It's generally a good idea for your <tt>failure</tt> callback to implement some sort of automatic retry logic so that the client will re-attempt to subscribe at some point if the unsubscribe request fails.
	* </p>
	*/
	public void setOnFailure(SingleAction<UnsubscribeFailureArgs> value)
	{
		this._onFailure = value;
	}

	/**
	* Sets the callback that is raised after the server receives the unsubscribe request and can either allow or deny the request.
	*/
	public void setOnSuccess(SingleAction<UnsubscribeSuccessArgs> value)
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
