package fm.websync;

import fm.Global;

/**
* Represents the data for the <tt>subscribe-receive</tt> event.  This event is raised when a client publishes a message on the channel to which the user is subscribed.
*
*/
public class SubscribeReceiveArgs extends BaseReceiveArgs
{
	String __channel;
	/**
	* Gets the channel that received the publication.
	*/
	public String getChannel()
	{
		return __channel;
	}
	/**
	* Gets the publishing client, or <tt>null</tt> if extended details are disabled or unavailable.  The publishing client's ID can be used to differentiate between local and remote clients, and the bound records provide a way to track  state for the publishing client without having to maintain a separate connection to the server.
	*/
	public PublishingClient getPublishingClient() throws Exception
	{
		return PublishingClient.fromJson(super.getExtensionValueJson("fm.publishing"));
	}
	/**
	* Gets whether this message was sent by the local client.  This to tell whether the message was an echo of one that the local client sent.  This value will reflect <tt>false</tt> if the client's ID is unavailable or null.
	*/
	public boolean getWasSentByMe() throws Exception
	{
		return getPublishingClient() != null && super.getClient() != null && getPublishingClient().getClientId().getHasValue() && Global.equals(getPublishingClient().getClientId().getValue(), super.getClient().getClientId());
	}

	/**
	* Initializes a new instance of the {@link SubscribeReceiveArgs } class.

	*/
	public SubscribeReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int historyCount)
	{
		super(dataJson, dataBytes, connectionType, historyCount);
		__channel = channel;
	}
}
