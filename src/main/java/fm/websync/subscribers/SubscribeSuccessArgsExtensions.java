package fm.websync.subscribers;

import fm.websync.SubscribeSuccessArgs;
import fm.websync.SubscribedClient;

import java.util.HashMap;

/// <summary>
/// Contains extensions for successful SubscribeSuccessArgs responses/requests.
/// </summary>
public abstract class SubscribeSuccessArgsExtensions
{
	/// <summary>
	/// Gets an object that maps subscribed channels to the clients that are subscribed.
	/// </summary>
	public static HashMap<String, SubscribedClient[]> getSubscribedClients(SubscribeSuccessArgs args) throws Exception
	{
		return Base.getSubscribedClients(args);
	}
	
}
