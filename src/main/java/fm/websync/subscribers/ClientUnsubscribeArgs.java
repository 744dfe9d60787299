package fm.websync.subscribers;

import fm.websync.BaseSuccessArgs;
import fm.websync.SubscribedClient;

/// <summary>
/// Contains data for a standard WebSync client unsubscribe operation.
/// </summary>
public class ClientUnsubscribeArgs extends BaseSuccessArgs
{
	String __channel;
	SubscribedClient __unsubscribedClient;
	
	public ClientUnsubscribeArgs(String channel, SubscribedClient unsubscribedClient)
	{
		__channel = channel;
		__unsubscribedClient = unsubscribedClient;
	}
	
	public String getChannel()
	{
		return __channel;
	}

	/// <summary>
	/// Gets the subscribed client that the subscriber change represents.
	/// </summary>
	public SubscribedClient getUnsubscribedClient()
	{
		return __unsubscribedClient;
	}
}
