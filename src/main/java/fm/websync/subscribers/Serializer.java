/*
 * Converts subscriber data to and from JSON by handing fm.Serializer's generic object helpers a
 * factory for the empty target and a callback for each key. It handles two shapes. One is a map
 * from channel name to an array of SubscribedClient, which Base reads and writes as the
 * "fm.subscribers" extension value. The other is a SubscriberChange with a "client" key and a
 * "type" key. The change type is written as the JSON string "subscribe" or "unsubscribe", and the
 * matching pair of methods reads it back the same way.
 */
package fm.websync.subscribers;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.SerializeCallback;
import fm.websync.SubscribedClient;

import java.util.HashMap;

class Serializer
{
	static HashMap<String, SubscribedClient[]> createSubscribedClients()
	{
		return new HashMap<String, SubscribedClient[]>();
	}

	static SubscriberChange createSubscriberChange()
	{
		return new SubscriberChange();
	}

	/**
	 * The factory supplies an empty map, and each key/value pair is passed to the callback, which
	 * fills that map. Base.getSubscribedClients treats a null result as a parse failure.
	 */
	public static HashMap<String, SubscribedClient[]> deserializeSubscribedClients(String value) throws Exception
	{
		return fm.Serializer.deserializeObject(value, 
			new EmptyFunction<HashMap<String, SubscribedClient[]>>()
			{
				@Override
				public HashMap<String, SubscribedClient[]> invoke()
				{
					try
					{
						return Serializer.createSubscribedClients();
					}
					catch (Exception ex)
					{
						return null;
					}
				}
			},
			new DeserializeCallback<HashMap<String, SubscribedClient[]>>()
			{
				@Override
				public void invoke(HashMap<String, SubscribedClient[]> obj, String key,	String value)
				{
					try
					{
						// If one entry fails to parse, the exception is caught here; because the
						// put happens only after parsing succeeds, that channel is left out of the
						// map and the other channels are kept.
						Serializer.deserializeSubscribedClientsCallback(obj, key, value);
					}
					catch (Exception ex) { }
				}
			});
	}

	static void deserializeSubscribedClientsCallback(HashMap<String, SubscribedClient[]> obj, String key, String value) throws Exception
	{
		// The key is the channel name and the value is a JSON array that becomes the
		// SubscribedClient[] for that channel.
		HashMapExtensions.getItem(obj).put(key, SubscribedClient.fromJsonMultiple(value));
	}
	
	/**
	 * Uses the fast object path; only the "client" and "type" keys are mapped onto the new
	 * SubscriberChange.
	 */
	public static SubscriberChange deserializeSubscriberChange(String value) throws Exception
	{
		return fm.Serializer.deserializeObjectFast(value, 
			new EmptyFunction<SubscriberChange>()
			{
				@Override
				public SubscriberChange invoke()
				{
					try
					{
						return Serializer.createSubscriberChange();
					}
					catch (Exception ex)
					{
						return null;
					}
				}
			},
			new DeserializeCallback<SubscriberChange>()
			{
				@Override
				public void invoke(SubscriberChange obj, String key,	String value)
				{
					try
					{
						Serializer.deserializeSubscriberChangeCallback(obj, key, value);
					}
					catch (Exception ex) { }
				}
			});
	}

	static void deserializeSubscriberChangeCallback(SubscriberChange obj, String key, String value) throws Exception
	{
		// Null keys and keys other than "client" and "type" are skipped, so those fields stay
		// unset.
		if (key != null)
		{
			if (Global.equals(key, "client"))
			{
				obj.setClient(SubscribedClient.fromJson(value));
			}
			else if (Global.equals(key, "type"))
			{
				obj.setType(deserializeSubscriberChangeType(value));
			}
		}
	}

	/**
	 * The raw value is a JSON string, so it is unquoted first; for example "\"unsubscribe\""
	 * becomes "unsubscribe" and then Unsubscribe. Any other text throws, and the callback wrapper
	 * catches it, which leaves the type unset.
	 */
	public static SubscriberChangeType deserializeSubscriberChangeType(String value) throws Exception
	{
		String enumValue = fm.Serializer.deserializeString(value);
		if (enumValue.equals("subscribe"))
		{
			return SubscriberChangeType.Subscribe;
		}
		else if (enumValue.equals("unsubscribe"))
		{
			return SubscriberChangeType.Unsubscribe;
		}
		else
		{
			throw new Exception("Unknown subscriber change type.");
		}
	}
	
	public Serializer() { }

	/**
	 * Every key of the map is written as one property whose value is that channel's clients as a
	 * JSON array.
	 */
	public static String serializeSubscribedClients(HashMap<String, SubscribedClient[]> obj)
	{
		return fm.Serializer.serializeObject(obj, 
			new SerializeCallback<HashMap<String, SubscribedClient[]>>() {
				@Override
				public void invoke(HashMap<String, SubscribedClient[]> obj, HashMap<String, String> result)
				{
					try
					{
						Serializer.serializeSubscribedClientsCallback(obj, result);
					}
					catch (Exception ex) { }
				}
			});
	}

	static void serializeSubscribedClientsCallback(HashMap<String, SubscribedClient[]> obj, HashMap<String, String> result)
	{
		for (String key : HashMapExtensions.getKeys(obj))
		{
			HashMapExtensions.getItem(result).put(key, SubscribedClient.toJsonMultiple(HashMapExtensions.getItem(obj).get(key)));
		}
	}
	
	public static String serializeSubscriberChange(SubscriberChange obj) throws Exception
	{
		return fm.Serializer.serializeObjectFast(obj, new SerializeCallback<SubscriberChange>()
		{
			@Override
			public void invoke(SubscriberChange obj, HashMap<String, String> result)
			{
				try
				{
					Serializer.serializeSubscriberChangeCallback(obj, result);
				}
				catch (Exception ex) { }
			}
		});
	}

	static void serializeSubscriberChangeCallback(SubscriberChange obj, HashMap<String, String> result) throws Exception
	{
		// The client property is written only when a client is set; the type property is always
		// attempted.
		if (obj.getClient() != null)
		{
			HashMapExtensions.getItem(result).put("client", SubscribedClient.toJson(obj.getClient()));
		}
		
		HashMapExtensions.getItem(result).put("type", serializeSubscriberChangeType(obj.getType()));
	}

	/**
	 * Mirrors deserializeSubscriberChangeType: Subscribe becomes "subscribe" and Unsubscribe
	 * becomes "unsubscribe", and any other value, null included, throws.
	 */
	public static String serializeSubscriberChangeType(SubscriberChangeType value) throws Exception
	{
		String stringEnumValue;
		
		if (value == SubscriberChangeType.Subscribe)
			stringEnumValue = "subscribe";
		else if (value == SubscriberChangeType.Unsubscribe)
			stringEnumValue = "unsubscribe";
		else
			throw new Exception("Unknown subscriber change type.");
		
		return fm.Serializer.serializeString(stringEnumValue);
	}
}
