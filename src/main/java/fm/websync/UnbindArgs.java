package fm.websync;

import fm.SingleAction;

/**
* An object containing the arguments for a call to the unbind method of a client.
*/

public class UnbindArgs extends BaseInputArgs {
 /**
 * Gets the key for the single unbind value.
    */
   public  String getKey() { return Extensible.sharedGetKey(__records); }
   /**
 * Gets the key for each unbind value.
    */
   public  String[] getKeys() { return Extensible.sharedGetKeys(__records); }
   /**
 * Gets a callback to execute on complete.
    */
   public  SingleAction<UnbindCompleteArgs> getOnComplete() { return _onComplete; }
   private SingleAction<UnbindCompleteArgs> _onComplete;

   /**
 * Gets a callback to execute on failure.
    */
   public  SingleAction<UnbindFailureArgs> getOnFailure() { return _onFailure; }
   private SingleAction<UnbindFailureArgs> _onFailure;

   /**
 * Gets a callback to execute on success.
    */
   public  SingleAction<UnbindSuccessArgs> getOnSuccess() { return _onSuccess; }
   private SingleAction<UnbindSuccessArgs> _onSuccess;

   /**
 * Gets the single unbind value.
    */
   public  Record getRecord() { return Extensible.sharedGetRecord(__records); }
   /**
 * Gets each unbind value.
    */
   public  Record[] getRecords() { return Extensible.sharedGetRecords(__records); }
   Record[] __records;

   /**
 * Sets the key for the single unbind value.
    */
   public void setKey(String value) throws Exception { __records = Extensible.sharedSetKey(value); }

   /**
 * Sets the key for each unbind value.
    */
   public void setKeys(String[] value) throws Exception { __records = Extensible.sharedSetKeys(value); }

   /**
 * Sets a callback to execute on complete.
    */
   public void setOnComplete(SingleAction<UnbindCompleteArgs> value) { _onComplete = value; }

   /**
 * Sets a callback to execute on failure.
    */
   public void setOnFailure(SingleAction<UnbindFailureArgs> value) { _onFailure = value; }

   /**
 * Sets a callback to execute on success.
    */
   public void setOnSuccess(SingleAction<UnbindSuccessArgs> value) { _onSuccess = value; }

   /**
 * Sets the single unbind value.
    */
   public void setRecord(Record value) throws Exception { __records = Extensible.sharedSetRecord(value); }

   /**
 * Sets each unbind value.
    */
   public void setRecords(Record[] value) throws Exception { __records = Extensible.sharedSetRecords(value); }

   /**
 * Initializes a new instance of the UnbindArgs class using the specified key.
 * 
 * @param key The key for the single unbind value.
    */
   public UnbindArgs(String key) throws Exception {
     this.setKey(key);
   }

   /**
 * Initializes a new instance of the UnbindArgs class using the specified records.
 * 
 * @param records Each unbind value.
    */
   public UnbindArgs(Record[] records) throws Exception {
     this.setRecords(records);
   }

   /**
 * Initializes a new instance of the UnbindArgs class using the specified record.
 * 
 * @param record The single unbind value.
    */
   public UnbindArgs(Record record) throws Exception {
     this.setRecord(record);
   }

   /**
 * Initializes a new instance of the UnbindArgs class using the specified keys.
    */
   public UnbindArgs(String[] keys) throws Exception {
     this.setKeys(keys);
   }

   
 }
