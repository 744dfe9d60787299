package fm.websync;

import fm.HashMapExtensions;
import fm.Holder;
import fm.NullableGuid;
import fm.Serializable;

import java.util.HashMap;

/**
* Represents information related to a publishing client.
*
*/
public class PublishingClient extends fm.Serializable
{
	private HashMap<String, Record> _boundRecords;
	/**
	* Gets the publishing client's properties.
	*/
	public HashMap<String, Record> getBoundRecords()
	{
		return _boundRecords;
	}
	/**
	* Gets the JSON value of the bound record that matches the specified key.
	*/
	public String getBoundRecordValueJson(String key)
	{
		if (this.getBoundRecords() != null)
		{
			Holder<Record> value = new Holder<Record>(null);

			boolean tryGetValue = fm.HashMapExtensions.tryGetValue(this.getBoundRecords(), key, value);
			Record e = value.getValue();

			if (!tryGetValue)
			{
				return null;
			}
			else
			{
				return e.getValueJson();
			}
		}
		else
		{
			return null;
		}
	}
	private NullableGuid _clientId;
	/**
	* Gets the publishing client's identifier.
	*/
	public NullableGuid getClientId()
	{
		return _clientId;
	}
	/**
	* Initializes a new instance of the {@link PublishingClient } class.
	*/
	public PublishingClient()
	{
		_clientId = new NullableGuid();
		this.setBoundRecords(new HashMap<String, Record>());
	}
	/**
	* Initializes a new instance of the {@link PublishingClient } class.
	*/
	public PublishingClient(NullableGuid clientId, HashMap<String, Record> boundRecords)
	{
		this.setClientId(clientId);
		this.setBoundRecords(boundRecords);
	}
	/**
	* Deserializes a {@link PublishingClient } object from the given JSON string.

	*/
	public static PublishingClient fromJson(String json) throws Exception{return Serializer.deserializePublishingClient(json);}
	/**
	* Sets the publishing client's properties.
	*/
	public void setBoundRecords(HashMap<String, Record> value)
	{
		_boundRecords = value;
	}
	/**
	* Sets the publishing client's identifier.
	*/
	public void setClientId(NullableGuid value)
	{
		_clientId = value;
	}
	/**
	* Serializes the current {@link PublishingClient } object to a JSON string.

	*/
	public String toJson()
	{
		return PublishingClient.toJson(this);
	}

	/**
	* Serializes a {@link PublishingClient } object to a JSON string.

	*/
	public static String toJson(PublishingClient record)
	{
		return Serializer.serializePublishingClient(record);
	}

}
