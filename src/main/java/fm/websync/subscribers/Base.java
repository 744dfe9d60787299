package fm.websync.subscribers;

import fm.websync.Extensible;
import fm.websync.SubscribedClient;

import java.util.HashMap;

/// <summary>
/// A base class for WebSync subscribers.
/// </summary>
public abstract class Base
{
	/// <summary>
	/// The channel prefix of all subscribers channels. This should match the value in the Subscribers extension.
	/// </summary>
	public static String _subscribersChannelPrefix = "/fm/subscribers";
	/// <summary>
	/// The name of the Subscribers extension. This should match the value in the Subscribers extension.
	/// </summary>
	public static String _subscribersExtensionName = "fm.subscribers";
	
	/// <summary>
	/// Gets an object that maps subscribed channels to the clients that are subscribed.
	/// </summary>
	public static HashMap<String, SubscribedClient[]> getSubscribedClients(Extensible extensible) throws Exception
	{
		HashMap<String, SubscribedClient[]> value = Serializer.deserializeSubscribedClients(extensible.getExtensionValueJson("fm.subscribers"));
		
		if (value == null)
		{
			throw new Exception("Subscribed clients could not be parsed. Is the server missing a reference to the Subscribers extension?");
		}
		
		return value;
	}
	
	/// <summary>
	/// Sets an object that maps subscribed channels to the clients that are subscribed.
	/// </summary>
	public static void setSubscribedClients(Extensible extensible, HashMap<String, SubscribedClient[]> value) throws Exception
	{
		extensible.setExtensionValueJson("fm.subscribers", Serializer.serializeSubscribedClients(value));
	}
}
