/*
 * Describes the client that sent a notification: an optional client ID plus a map of that client's
 * bound records keyed by record name. It can be converted to and from JSON through the websync
 * Serializer.
 */
package fm.websync;

import fm.HashMapExtensions;
import fm.Holder;
import fm.NullableGuid;
import fm.Serializable;

import java.util.HashMap;

public class NotifyingClient extends Serializable
{
  private HashMap<String, Record> _boundRecords;
  /**
   * Starts as an empty NullableGuid rather than null, though the two-argument constructor replaces
   * it with whatever value is passed.
   */
  private NullableGuid _clientId = new NullableGuid();
  
  public NotifyingClient()
  {
    // The no-argument form starts with an empty map; the other constructor stores the given map as
    // is, possibly null.
    this.setBoundRecords(new HashMap<String, Record>());
  }
  
  public NotifyingClient(NullableGuid clientId, HashMap<String, Record> boundRecords)
  {
    this.setClientId(clientId);
    this.setBoundRecords(boundRecords);
  }
  
  public static NotifyingClient fromJson(String json) throws Exception
  {
    return Serializer.deserializeNotifyingClient(json);
  }
  public HashMap<String, Record> getBoundRecords()
  {
    return this._boundRecords;
  }
  public String getBoundRecordValueJson(String recordName)
  {
    // Returns null both when the map is null and when the name is absent; only a found record
    // yields its JSON value.
    if (this.getBoundRecords() == null)
    {
      return null;
    }
    Holder<Record> recordHolder = new Holder<Record>(null);
    boolean result = HashMapExtensions.tryGetValue(this.getBoundRecords(), recordName, recordHolder);
    Record record = recordHolder.getValue();
    if (!result)
    {
      return null;
    }
    return record.getValueJson();
  }
  public NullableGuid getClientId()
  {
    return this._clientId;
  }
  public void setBoundRecords(HashMap<String, Record> value)
  {
    this._boundRecords = value;
  }
  public void setClientId(NullableGuid value)
  {
    this._clientId = value;
  }
  
  public String toJson()
  {
    return NotifyingClient.toJson(this);
  }
  
  public static String toJson(NotifyingClient notifyingClient)
  {
    return Serializer.serializeNotifyingClient(notifyingClient);
  }
}
