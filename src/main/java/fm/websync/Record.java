package fm.websync;

import fm.Dynamic;
import fm.Global;

/**
* Represents a shared record on the server.  The key is a unique identifier for the record on the server, and the valueJson contains the record's value.
*
*/
public class Record extends Dynamic
{
	private String __key;
	private boolean __priv;
	private String __valueJson;
	private boolean _validate;
	/**
	* Creates and returns a copy of this {@link Record } object.

	*/
	public Record duplicate() throws Exception
	{
		return new Record(this.getKey(), this.getValueJson(), this.getPrivate());
	}

	/**
	* Determines whether this {@link Record } object is equal to the specified {@link Object }.
	*/
	public boolean equals(Object obj)
	{
		Record target = (Record) Global.tryCast(obj, Record.class);
		return target != null && Global.equals(target.getKey(), this.getKey()) && Global.equals(target.getValueJson(), this.getValueJson()) && target.getPrivate() == this.getPrivate();
	}

	public static Record fromJson(String json) throws Exception{return Serializer.deserializeRecord(json);}
	public static Record[] fromJsonMultiple(String json) throws Exception{return Serializer.deserializeRecordArray(json);}
	/**
	* The key that uniquely identifies the record on the server.  This key must be unique per server.
	*/
	public String getKey()
	{
		return __key;
	}

	/**
	* Gets whether the record is private.  Private records are subject to the same access rights as the record's parent channel.
	*/
	public boolean getPrivate()
	{
		return __priv;
	}

	/**
	* Gets whether or not the {@link #getValueJson() } property should be validated as JSON.
	*/
	boolean getValidate()
	{
		return _validate;
	}

	/**
	* The record's value, as a JSON-formatted string.  This field is required when passing as an argument to a client-side function; however, the server will permit publication of records with <tt>null</tt> or empty values.
	*/
	public String getValueJson()
	{
		return __valueJson;
	}

	/**
	* Serves as a hash function for the current {@link Record } object.
	*/
	public int hashCode()
	{
		int hash;
		hash = 17;

		if (this.getKey() != null)
		{
			hash = hash * 23 + this.getKey().hashCode();
		}
		if (this.getValueJson() != null)
		{
			hash = hash * 23 + this.getValueJson().hashCode();
		}
		hash = hash * 23 + new Boolean(this.getPrivate()).hashCode();

		return hash;
	}

	public Record(String key, String valueJson, boolean priv) throws Exception
	{
		this();
		this.setKey(key);
		this.setValueJson(valueJson);
		this.setPrivate(priv);
	}
	public Record(String key, String valueJson) throws Exception
	{
		this(key, valueJson, false);
	}


	private Record()
	{
		this.setValidate(true);
	}

	/**
	* Initializes a new instance of the <tt>Record</tt> class.
	*/

	public Record(String key) throws Exception
	{
		this(key, null);
	}


	/**
	* The key that uniquely identifies the record on the server.  This key must be unique per server.
	*/
	public void setKey(String value) throws Exception
	{
		if (value == null)
		{
			throw new Exception("key cannot be null.");
		}
		__key = value;
		super.setIsDirty(true);
	}

	/**
	* Sets whether the record is private.  Private records are subject to the same access rights as the record's parent channel.
	*/
	public void setPrivate(boolean value)
	{
		__priv = value;
		super.setIsDirty(true);
	}

	/**
	* Sets whether or not the {@link #getValueJson() } property should be validated as JSON.
	*/
	void setValidate(boolean value)
	{
		_validate = value;
	}

	/**
	* Sets the record's value, as a JSON-formatted string.  This field is required when passing as an argument to a client-side function; however, the server will permit publication of records with <tt>null</tt> or empty values.
	*/
	public void setValueJson(String value) throws Exception
	{
		if (this.getValidate() && value != null && !fm.Serializer.isValidJson(value))
		{
			throw new Exception("value is not valid JSON.");
		}
		__valueJson = value;
		super.setIsDirty(true);
	}

	/**
	* Serializes the current {@link Record } object to a JSON string.

	*/
	public String toJson()
	{
		return Record.toJson(this);
	}

	/**
	* Serializes a {@link Record } object to a JSON string.

	*/
	public static String toJson(Record value)
	{
		return Serializer.serializeRecord(value);
	}

	public static String toJsonMultiple(Record[] value)
	{
		return Serializer.serializeRecordArray(value);
	}

	/**
	* Returns a string that represents the current object.
	*/
	public String toString()
	{
		return toJson();
	}
}
