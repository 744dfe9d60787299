package fm.websync;

import fm.Guid;
import fm.Holder;

import java.util.HashMap;

/**
* Represents a client subscribed to a channel.
*/

public class SubscribedClient extends fm.Serializable {
 /**
 * Deserializes SubscribedClient from JSON text.
 * @param json The JSON text to deserialize.
 * @return the SubscribedClient deserialized from JSON text.
    */
   public static SubscribedClient fromJson(String json) throws Exception {
   return Serializer.deserializeSubscribedClient(json);
 }
   /**
 * Deserializes SubscribedClient[] from JSON text.
 * @param json The JSON text to deserialize.
 * @return SubscribedClient[] deserialized from JSON text.
    */
   public static SubscribedClient[] fromJsonMultiple(String json) throws Exception {
   return Serializer.deserializeSubscribedClientArray(json);
 }
   private HashMap<String, Record> _boundRecords;

   public  HashMap<String, Record> getBoundRecords() { return _boundRecords; }

   /**
 * Retrieves information about specific bound values.
    */
   public String getBoundRecordValueJson(String boundRecordKey)
 {
   if (this.getBoundRecords() == null)
   {
     return null;
   }

   Holder<Record> r = new Holder<Record>(null);
   if (!fm.HashMapExtensions.tryGetValue(this.getBoundRecords(), boundRecordKey, r))
   {
     return null;
   }

   return r.getValue().getValueJson();
 }
   private Guid _clientId;

   /**
 * Gets the ID that uniquely identifies the client.
    */
   public  Guid getClientId() { return _clientId; }
   /**
 * Sets the values for the specified bound records.
    */
   public void setBoundRecords(HashMap<String, Record> value) { _boundRecords = value; }

   public void setClientId(Guid value) { _clientId = value; }

   public SubscribedClient(Guid clientId, HashMap<String, Record> boundRecords) {
     setClientId(clientId);
     setBoundRecords(boundRecords);
   }
   public SubscribedClient() {
     setBoundRecords(new HashMap<String, Record>());
   }
   public static String toJson(SubscribedClient obj) {
   return Serializer.serializeSubscribedClient(obj);
 }
   /**
 * Serializes 'this' to JSON text.
    */
   public String toJson()
 {
   return SubscribedClient.toJson(this);
 }
   public static String toJsonMultiple(SubscribedClient[] obj) {
   return Serializer.serializeSubscribedClientArray(obj);
 }
   
 }
