package fm.websync.subscribers;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/// <summary>
/// The type of a subscriber change.
/// </summary>
public enum SubscriberChangeType 
{
	/// <summary>
	/// An indication that a client subscribed on the channel
	/// </summary>
	Subscribe(1),
	/// <summary>
	/// An indication that a client unsubscribed on the channel
	/// </summary>
	Unsubscribe (2);
	
	/**
	 * A lookup of enum value assigned to the values themselves.
	 */
	private static final Map<Integer, SubscriberChangeType> lookup = new HashMap<Integer, SubscriberChangeType>();
	
	/* Adds values to the lookup map. Values are mapped by their assigned value. For example:
	 * lookup.put(Subscribe.getAssignedValue(), Subscribe);
	 * ...
	 */
	static 
	{
	    for (SubscriberChangeType type : EnumSet.allOf(SubscriberChangeType.class))
		{
	        lookup.put(type.getAssignedValue(), type);
		}
	}
	
	private final int value;
	
	SubscriberChangeType(int value)
	{
		this.value = value;
	}
	
	public int getAssignedValue() 
	{ 
		return this.value; 
	}
	
	/**
	 * Gets the enum constant with the specified assigned value, or null if no such constant exists.
	 * @param i the assigned value of the enum constant to return
	 * @return the matching enum constant, or null
	 */
	public static SubscriberChangeType getByAssignedValue(int i) 
	{
		return lookup.get(i);
	}
}
