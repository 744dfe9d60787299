package fm.websync.subscribers;

import fm.websync.BaseSuccessArgs;
import fm.websync.SubscribedClient;

/// <summary>
/// Contains data for a standard WebSync client subscribe operation.
/// </summary>
public class ClientSubscribeArgs extends BaseSuccessArgs
{
	String __channel;
	SubscribedClient __subscribedClient;
	
	public ClientSubscribeArgs(String channel, SubscribedClient subscribedClient)
	{
		__channel = channel;
		__subscribedClient = subscribedClient;
	}
	
	public String getChannel()
	{
		return __channel;
	}
	
	/// <summary>
	/// Gets the subscribed client that the subscriber change represents.
	/// </summary>
	public SubscribedClient getSubscribedClient()
	{
		return __subscribedClient;
	}
}
