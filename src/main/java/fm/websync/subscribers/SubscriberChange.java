package fm.websync.subscribers;

import fm.Serializable;
import fm.websync.SubscribedClient;

/// <summary>
/// Contains information about a change to the subscribers of a channel.
/// </summary>
public class SubscriberChange extends Serializable
{
	public static SubscriberChange fromJson(String value) throws Exception
	{
		return Serializer.deserializeSubscriberChange(value);
	}
	
	private SubscribedClient __client;
	
	/// <summary>
	/// Gets the subscribed client that the subscriber change represents.
	/// </summary>
	public SubscribedClient getClient()
	{
		return __client;
	}
	
	private SubscriberChangeType __type;
	
	/// <summary>
	/// Gets the type of subscriber change that occurred.
	/// </summary>
	public SubscriberChangeType getType()
	{
		return __type;
	}
	
	/// <summary>
	/// Sets the subscribed client that the subscriber change represents.
	/// </summary>
	public void setClient(SubscribedClient value)
	{
		super.setIsDirty(true);
		__client = value;
	}
	
	/// <summary>
	/// Sets the type of subscriber change that occurred.
	/// </summary>
	public void setType(SubscriberChangeType value)
	{
		super.setIsDirty(true);
		__type = value;
	}
	
	public String toJson() throws Exception
	{
		return toJson(this);
	}
	
	public static String toJson(SubscriberChange value) throws Exception
	{
		return Serializer.serializeSubscriberChange(value);
	}
}
